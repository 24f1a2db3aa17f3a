/*
 * Shows a grayscale copy of a picture and lets the user paint the original colors back onto it
 * with a finger. initBitmaps must run before any touch: it builds the editable gray bitmap, the
 * paths and a brush whose shader samples the color bitmap. On layout, fitImageToView fits the
 * image into the view through imageMatrix and records its on-screen size, from which updateScale
 * derives the brush scale. Each touch either pans the matrix (touchMode 1 or 3) or builds a stroke
 * twice: in view coordinates, drawn live by onDraw, and in bitmap coordinates, drawn into the gray
 * bitmap when the finger lifts.
 */
package cah.photo.myphotowithgod;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class CustomColorSplashView extends ImageView {
    int viewWidth, viewHeight;
    /**
     * Screen pixels per bitmap pixel, set by updateScale; the down handler multiplies brushSize by
     * it so the live stroke matches the width later drawn into the bitmap.
     */
    static float scale;
    protected float imageWidth, imageHeight;
    boolean fitOnLayout = true;
    PointF touchPoint = new PointF();
    Bitmap originalBitmap, editedBitmap, previewBitmap;
    Canvas previewCanvas;
    Context context;
    Paint brushPaint, outlinePaint, whitePaint, maskPaint, copyPaint;
    Canvas editCanvas;
    Path cursorPath, brushPath, strokePath;
    BitmapShader shader;
    Rect previewRect;
    int unusedMode = 0;
    boolean drawing = false;
    PointF lastPoint = new PointF();
    /**
     * In modes 1 and 3 a one-finger drag pans the image; in mode 2 lifting a secondary finger
     * drops back to 0; in any other mode a touch starts a stroke.
     */
    int touchMode = 0;
    Matrix imageMatrix;
    float scrollX = 0, scrollY = 0;
    float touchImageX, touchImageY;
    boolean sizeLocked = false;
    int zoomLimit = 25;
    /**
     * Cached copy of imageMatrix, refreshed only by readMatrixValues, clampMatrix, fitImageToView
     * and the end of a pan, so during a drag it still holds the values from before the drag.
     */
    float[] matrixValues;
    int lastPointerCount = -1;
    int pointerCount = -1;
    float brushSize = 70;
    float zoom = 1;
    Paint redBrushPaint;
    PointF downPoint = new PointF();
    /**
     * Vertical shift applied to every touch, times three, so the brush lands above the finger
     * rather than under it.
     */
    int touchOffset = 0;
    boolean savedFlag = false;

    public CustomColorSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
        setDrawingCacheEnabled(true);
    }

    private void init(Context context) {
        super.setClickable(true);
        this.context = context;

        imageMatrix = new Matrix();
        matrixValues = new float[9];
        setImageMatrix(imageMatrix);
        setScaleType(ScaleType.MATRIX);

        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                pointerCount = event.getPointerCount();

                // With touchOffset 10 a touch at y 500 is treated as y 470.
                touchPoint = new PointF(event.getX(), event.getY() - touchOffset * 3f);
                // Maps the view point back into bitmap pixels through the cached matrix. With
                // translation (0, 530) and scale 0.54, view point (270, 800) maps to (500, 500).
                touchImageX = (touchPoint.x - matrixValues[Matrix.MTRANS_X]) / matrixValues[Matrix.MSCALE_X];
                touchImageY = (touchPoint.y - matrixValues[Matrix.MTRANS_Y]) / matrixValues[Matrix.MSCALE_Y];

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // The live stroke is drawn in view coordinates, so its width is scaled to
                        // the screen, and the color shader follows imageMatrix so the revealed
                        // pixels line up with the displayed image.
                        brushPaint.setStrokeWidth(brushSize * scale);
                        brushPaint.setMaskFilter(null);
                        brushPaint.getShader().setLocalMatrix(imageMatrix);

                        scrollX = 0;
                        scrollY = 0;
                        lastPoint.set(touchPoint);
                        downPoint.set(lastPoint);

                        // A touch that starts in a pan mode never becomes a stroke, even when the
                        // mode changes before the finger lifts.
                        if (touchMode != 1 && touchMode != 3) {
                            drawing = true;
                        }

                        cursorPath.reset();
                        cursorPath.moveTo(touchPoint.x, touchPoint.y);
                        cursorPath.addCircle(touchPoint.x, touchPoint.y, brushSize * scale / 2.0f, Path.Direction.CW);

                        // The same stroke is recorded twice: brushPath in bitmap pixels for the
                        // final commit, strokePath in view pixels for the live preview.
                        brushPath.moveTo(touchImageX, touchImageY);
                        strokePath.moveTo(touchPoint.x, touchPoint.y);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchMode == 1 || touchMode == 3 || !drawing) {
                            // The pan moves only when both this event and the previous one had a
                            // single pointer, so adding or lifting a second finger does not make
                            // the image jump.
                            if (lastPointerCount == 1 && pointerCount == 1) {
                                imageMatrix.postTranslate(touchPoint.x - lastPoint.x, touchPoint.y - lastPoint.y);
                            }
                            // Updated even when no pan happens, so the next one-finger move
                            // measures from the latest point.
                            lastPoint.set(touchPoint.x, touchPoint.y);

                        } else {
                            cursorPath.reset();
                            cursorPath.moveTo(touchPoint.x, touchPoint.y);
                            cursorPath.addCircle(touchPoint.x, touchPoint.y, brushSize * scale / 2.0f, Path.Direction.CW);

                            brushPath.lineTo(touchImageX, touchImageY);
                            strokePath.lineTo(touchPoint.x, touchPoint.y);

                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // After a pan in mode 1 or 3 the cached values are refreshed so the next
                        // mapping uses the new translation.
                        if (touchMode == 1 || touchMode == 3) {
                            imageMatrix.getValues(matrixValues);
                        }
                        int dy = (int) Math.abs(touchPoint.y - downPoint.y);
                        // A touch that barely moved counts as a click
                        if ((int) Math.abs(touchPoint.x - downPoint.x) < 3 && dy < 3) {
                            performClick();
                        }
                        // The commit draws in bitmap pixels, so the width goes back to the
                        // unscaled brushSize and the shader gets an identity matrix, so each pixel
                        // of editedBitmap takes the color at the same coordinates in
                        // originalBitmap.
                        if (drawing) {
                            brushPaint.setStrokeWidth(brushSize);
                            brushPaint.setMaskFilter(null);
                            brushPaint.getShader().setLocalMatrix(new Matrix());
                            editCanvas.drawPath(brushPath, brushPaint);

                        }
                        // Clearing all three paths leaves no stroke behind for the next
                        // ACTION_DOWN to extend.
                        cursorPath.reset();
                        brushPath.reset();
                        strokePath.reset();
                        drawing = false;

                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        if (touchMode == 2) {
                            touchMode = 0;
                        }
                        break;
                    default:
                        break;

                }
                // Saved for the single-pointer test on the next move.
                lastPointerCount = pointerCount;
                setImageMatrix(imageMatrix);
                invalidate();

                // Consuming every event keeps the move and up events coming after the down.
                return true;
            }
        });
    }

    // Returns the offset that moves the translation back into its allowed range
    float clampTranslation(float transl, float dimensionBig, float dimensionSmall) {
        // When the image is narrower than the view (view 1080, image 540) the allowed range is 0
        // to 540; when it is wider (image 2160) the range is -1080 to 0. A translation of -20 in
        // the first case gives 20, and 100 in the second gives -100.
        float tMin, tMax;
        if (dimensionSmall <= dimensionBig) {
            tMin = 0;
            tMax = dimensionBig - dimensionSmall;

        } else {
            tMin = dimensionBig - dimensionSmall;
            tMax = 0;
        }

        if (transl < tMin) {
            return -transl + tMin;
        } else if (transl > tMax) {
            return -transl + tMax;
        } else {
            return 0;
        }
    }

    void initBitmaps() {
        // Both bitmaps are mutable ARGB_8888 copies, so strokes drawn through editCanvas change
        // only editedBitmap and leave the screen's bitmaps untouched.
        originalBitmap = ColorSplashScreen.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        editedBitmap = Bitmap.createBitmap(ColorSplashScreen.grayBitmap).copy(Bitmap.Config.ARGB_8888, true);
        setImageBitmap(editedBitmap);

        editCanvas = new Canvas(editedBitmap);
        cursorPath = new Path();
        brushPath = new Path();
        strokePath = new Path();

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setColor(Color.RED);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(5);

        brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(brushSize);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);

        setLayerType(LAYER_TYPE_SOFTWARE, null);

        whitePaint = new Paint();
        whitePaint.setStyle(Paint.Style.FILL);
        whitePaint.setColor(Color.WHITE);

        maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        previewBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        previewCanvas = new Canvas(previewBitmap);
        previewRect = new Rect(0, 0, 100, 100);

        redBrushPaint = new Paint(brushPaint);
        redBrushPaint.setColor(Color.RED);
        redBrushPaint.setShader(new BitmapShader(ColorSplashScreen.grayBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        // The brush draws no flat color: its shader fills each stroke with the matching pixels of
        // the color bitmap.
        shader = new BitmapShader(originalBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        brushPaint.setShader(shader);
        copyPaint = new Paint(brushPaint);
    }

    /**
     * Swallows any exception thrown while setting the width.
     */
    void updateBrushWidth() {
        try {
            brushPaint.setStrokeWidth(brushSize * scale);
        } catch (Exception ignored) {
        }
    }

    /**
     * A new shader starts with an identity local matrix; updateScale then resets the stroke width
     * for the current scale and zoom.
     */
    void resetShader() {
        shader = new BitmapShader(originalBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        brushPaint.setShader(shader);

        updateScale();
    }

    /**
     * scale is static and shared by all instances. On screen the brush width is brushSize * scale.
     * In the portrait branch, imageHeight 800 over a 1600 px bitmap gives 0.5, zoom 2 makes it
     * 1.0, and a brush of 70 becomes 70 px; a landscape picture uses imageWidth the same way.
     */
    void updateScale() {
        if (ColorSplashScreen.originalBitmap.getWidth() > ColorSplashScreen.originalBitmap.getHeight()) {
            scale = imageWidth / ColorSplashScreen.originalBitmap.getWidth();
        } else {
            scale = imageHeight / ColorSplashScreen.originalBitmap.getHeight();
        }
        scale *= zoom;
        brushPaint.setStrokeWidth(brushSize * scale);
        brushPaint.setMaskFilter(null);
    }

    void readMatrixValues() {
        imageMatrix.getValues(matrixValues);
    }

    /**
     * Pulls the translation back into range on both axes and refreshes the cache. In a 1080-wide
     * view with a 540-wide image at zoom 1, a translation x of 600 is moved back by -60 to 540.
     */
    void clampMatrix() {
        imageMatrix.getValues(matrixValues);
        float tx = matrixValues[Matrix.MTRANS_X];
        float ty = matrixValues[Matrix.MTRANS_Y];

        float tdx = clampTranslation(tx, viewWidth, imageWidth * zoom);
        float tdy = clampTranslation(ty, viewHeight, imageHeight * zoom);
        if (tdx != 0 || tdy != 0) {
            imageMatrix.postTranslate(tdx, tdy);
        }

        imageMatrix.getValues(matrixValues);
        updateScale();

    }

    /**
     * With no drawable, or one of zero size, the matrix is left as it is.
     */
    void fitImageToView() {
        Drawable d = getDrawable();

        if (d == null || d.getIntrinsicWidth() == 0 || d.getIntrinsicHeight() == 0) {
            return;
        }

        float intrinsicWidth = d.getIntrinsicWidth();
        float intrinsicHeight = d.getIntrinsicHeight();
        float scaleX = viewWidth / intrinsicWidth;
        float scaleY = viewHeight / intrinsicHeight;
        // This local scale hides the static field and only fits the drawable. View 1080x1600 with
        // a 2000x1000 drawable gives min(0.54, 1.6) = 0.54, a centering shift of (0, 530) and an
        // image size of 1080x540.
        float scale = Math.min(scaleX, scaleY);
        imageMatrix.setScale(scale, scale);

        imageMatrix.postTranslate((viewWidth - intrinsicWidth * scale) / 2, (viewHeight - intrinsicHeight * scale) / 2);
        // Both sizes reduce to the drawable size times scale; clampTranslation and updateScale
        // read them later.
        imageHeight = viewHeight - 2 * ((viewHeight - intrinsicHeight * scale) / 2);
        imageWidth = viewWidth - 2 * ((viewWidth - intrinsicWidth * scale) / 2);

        setImageMatrix(imageMatrix);
        imageMatrix.getValues(matrixValues);
        clampMatrix();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The clip needs the current translation, so it is read straight from imageMatrix rather
        // than from the cache, which lags during a pan.
        float[] f = new float[9];
        imageMatrix.getValues(f);
        int imgX = (int) f[Matrix.MTRANS_X];
        int imgY = (int) f[Matrix.MTRANS_Y];
        super.onDraw(canvas);

        float top = imgY;
        float bottom = imageHeight * zoom + top;
        // The live stroke is clipped to the image. An image top above the view means it was
        // panned up; the clip then starts at the view's top. Either way it stops at the view height.
        if (imgY < 0) {
            float left = imgX;
            float right = left + imageWidth * zoom;
            canvas.clipRect(left, 0, right, bottom > viewHeight ? viewHeight : bottom, Region.Op.REPLACE);
        } else {
            float left = imgX;
            float right = left + imageWidth * zoom;
            canvas.clipRect(left, top, right, bottom > viewHeight ? viewHeight : bottom);
        }


        // Only the stroke still in progress is drawn here; finished strokes are already part of
        // the displayed bitmap.
        if (drawing) {
            canvas.drawPath(strokePath, brushPaint);
            canvas.drawPath(cursorPath, outlinePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // While sizeLocked is true, new measurements neither change the stored view size nor refit
        // the image.
        if (!sizeLocked) {
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
            viewHeight = MeasureSpec.getSize(heightMeasureSpec);
            fitImageToView();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateScale();
    }

    /**
     * With SRC_ATOP the filter color replaces the shader's colors wherever the stroke covers, so
     * strokes paint this one color instead of the original picture.
     */
    public void setOtherColor(int color) {
        brushPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        invalidate();
    }

}

package cah.photo.myphotowithgod.Library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import cah.photo.myphotowithgod.CircleBrush;

/**
 * Shows a picture scaled to scaleWidth x fittedHeight, centred in the view, and edits its pixels:
 * mode 0 erases under a round brush, REPAIR_MODE brings the original's pixels back under it, and
 * MAGIC_MODE clears by colour on a tap. Erased pixels are transparent, so whatever lies behind
 * the view (the screen's checkerboard) shows through. In ZOOM_MODE the view's own touch handling
 * does nothing; a touch listener moves, scales and rotates the view instead.
 */
public class EraseView extends View {

    /** A tap clears the pixels connected to it whose colour is close to the tapped one. */
    public static final int MAGIC_MODE = 1;
    /** Strokes do nothing here; the view is moved and zoomed by its touch listener. */
    public static final int ZOOM_MODE = 2;
    /** A stroke brings back the original's pixels under the brush. */
    public static final int REPAIR_MODE = 3;
    /** Touches do nothing; applyRepair restores what the last magic tap cleared. */
    public static final int SMOOTH_MODE = 4;

    /** Mode of the last setMode call, on any erase view. */
    public static int currentMode;

    private int mode = 0;

    /** The start picture at the fitted size; repair and reset read from it. */
    private Bitmap originalBitmap;
    /** The edited picture, same size as originalBitmap. */
    private Bitmap bitmap;
    private Canvas bitmapCanvas;

    /** Where the picture's top-left corner lies in the view, so the picture is centred. */
    private float imageLeft, imageTop;

    /** Brush diameter in screen pixels, from the brush bar (30..130). */
    private int brushSize = 70;
    /** How far, in screen pixels, the brush stands above the finger (0..200). */
    private int circleSpace = 100;
    /** Softness of the brush's edge (0..200); 0 is a hard edge. */
    private int smooth = 0;
    /** Colour tolerance of the magic tap, in percent (0..100). */
    private int magicThreshold = 0;

    /** Pictures before each stroke or tap, the newest last; redo holds the undone ones. */
    private ArrayList<Bitmap> undoList = new ArrayList<>();
    private ArrayList<Bitmap> redoList = new ArrayList<>();

    private Paint erasePaint, repairPaint, copyPaint;
    /** The current stroke, in picture coordinates. */
    private Path strokePath = new Path();
    private CircleBrush circleBrush = new CircleBrush();
    private boolean touching;

    /** The last magic tap, in picture coordinates. */
    private int tapX, tapY;
    /** Size of undoList right after the last magic tap; -1 once another step followed it. */
    private int magicDepth = -1;
    /** Indices of the pixels that the last magic tap cleared, and how many there are. */
    private int[] magicCleared;
    private int magicCount;

    public EraseView(Context context, Bitmap source, int scaleWidth, int fittedHeight,
                     int viewWidth, int viewHeight) {
        super(context);
        originalBitmap = Bitmap.createScaledBitmap(source, scaleWidth, fittedHeight, true);
        bitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        bitmapCanvas = new Canvas(bitmap);
        imageLeft = (viewWidth - scaleWidth) / 2f;
        imageTop = (viewHeight - fittedHeight) / 2f;

        // Erasing takes the brush's alpha out of the picture.
        erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        erasePaint.setColor(Color.BLACK);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // Repair paints the original itself back; SRC replaces what is there under the brush.
        repairPaint = new Paint(erasePaint);
        repairPaint.setShader(new BitmapShader(originalBitmap, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP));
        repairPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        copyPaint = new Paint();
        copyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        // The pointer circle: black outline over a translucent grey fill.
        circleBrush.setFillAlpha(90);
    }

    public void setMode(int mode) {
        this.mode = mode;
        currentMode = mode;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Returns a snapshot of the edited picture, scaleWidth x fittedHeight; later edits don't
     * change it.
     */
    public Bitmap getBitmap() {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** Brush diameter in screen pixels. */
    public void setBrushSize(int size) {
        brushSize = size;
    }

    /** Distance in screen pixels between the finger and the brush above it. */
    public void setCircleSpace(int space) {
        circleSpace = space;
    }

    public void setEraseSmooth(int smooth) {
        this.smooth = smooth;
    }

    public void setMagicThreshold(int threshold) {
        magicThreshold = threshold;
    }

    public void refreshView() {
        invalidate();
    }

    /** Steps back over the last stroke or tap. */
    public void undo() {
        if (undoList.isEmpty()) {
            return;
        }
        redoList.add(bitmap);
        setPicture(undoList.remove(undoList.size() - 1));
    }

    /** Does the last undone stroke or tap again. */
    public void redo() {
        if (redoList.isEmpty()) {
            return;
        }
        undoList.add(bitmap);
        setPicture(redoList.remove(redoList.size() - 1));
    }

    /** Brings back the start picture and forgets the history. */
    public void reset() {
        undoList.clear();
        redoList.clear();
        magicDepth = -1;
        setPicture(originalBitmap.copy(Bitmap.Config.ARGB_8888, true));
    }

    /**
     * Does the last magic tap again, from the picture before it, at the current threshold. Only
     * while that tap is still the newest step.
     */
    public void applyMagicErase() {
        if (magicDepth != undoList.size()) {
            return;
        }
        magicErase(undoList.get(undoList.size() - 1));
    }

    /**
     * Restores from the original the pixels that the last magic tap cleared, and nothing else.
     * Only while that tap is still the newest step; the repair is a step of its own, so undo
     * takes it back.
     */
    public void applyRepair() {
        if (magicDepth != undoList.size()) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] original = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        originalBitmap.getPixels(original, 0, w, 0, 0, w, h);
        for (int i = 0; i < magicCount; i++) {
            pixels[magicCleared[i]] = original[magicCleared[i]];
        }
        pushUndo();
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        invalidate();
    }

    /** Makes the given bitmap the edited picture. */
    private void setPicture(Bitmap picture) {
        bitmap = picture;
        bitmapCanvas = new Canvas(bitmap);
        invalidate();
    }

    /**
     * Keeps a copy of the picture as the state before a new step; a new step drops what was
     * undone and ends the last magic tap's turn.
     */
    private void pushUndo() {
        undoList.add(bitmap.copy(Bitmap.Config.ARGB_8888, true));
        redoList.clear();
        magicDepth = -1;
    }

    /**
     * Clears, starting at the tapped pixel, every pixel connected to it (4 neighbours) whose red,
     * green and blue each differ from the tapped colour by at most magicThreshold percent of 255.
     * Only connected pixels go, so the same colour elsewhere (e.g. inside the figure) stays.
     * Transparent pixels never match, so cleared areas stop the fill.
     */
    private void magicErase(Bitmap before) {
        int w = before.getWidth();
        int h = before.getHeight();
        int[] pixels = new int[w * h];
        before.getPixels(pixels, 0, w, 0, 0, w, h);
        int seed = pixels[tapY * w + tapX];
        int limit = Math.round(magicThreshold * 255 / 100f);
        magicCleared = new int[w * h];
        magicCount = 0;
        if (Color.alpha(seed) != 0) {
            // magicCleared is also the queue of the fill: a pixel is cleared and appended when
            // it is reached, so each one is reached once, and the queue ends as the cleared list.
            magicCleared[magicCount++] = tapY * w + tapX;
            pixels[tapY * w + tapX] = Color.TRANSPARENT;
            for (int head = 0; head < magicCount; head++) {
                int i = magicCleared[head];
                int x = i % w;
                int y = i / w;
                if (x > 0 && matches(pixels[i - 1], seed, limit)) {
                    pixels[i - 1] = Color.TRANSPARENT;
                    magicCleared[magicCount++] = i - 1;
                }
                if (x < w - 1 && matches(pixels[i + 1], seed, limit)) {
                    pixels[i + 1] = Color.TRANSPARENT;
                    magicCleared[magicCount++] = i + 1;
                }
                if (y > 0 && matches(pixels[i - w], seed, limit)) {
                    pixels[i - w] = Color.TRANSPARENT;
                    magicCleared[magicCount++] = i - w;
                }
                if (y < h - 1 && matches(pixels[i + w], seed, limit)) {
                    pixels[i + w] = Color.TRANSPARENT;
                    magicCleared[magicCount++] = i + w;
                }
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        invalidate();
    }

    private static boolean matches(int color, int seed, int limit) {
        return Color.alpha(color) != 0
                && Math.abs(Color.red(color) - Color.red(seed)) <= limit
                && Math.abs(Color.green(color) - Color.green(seed)) <= limit
                && Math.abs(Color.blue(color) - Color.blue(seed)) <= limit;
    }

    /**
     * Maps a finger point (view coordinates) to the brush centre in view coordinates: circleSpace
     * screen pixels straight above the finger, whatever the view's zoom and rotation.
     */
    private float[] pointerAt(float x, float y) {
        float[] p = {x, y};
        Matrix matrix = getMatrix();
        matrix.mapPoints(p);
        p[1] -= circleSpace;
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        inverse.mapPoints(p);
        return p;
    }

    /**
     * Redraws the stroke so far onto the picture as it was before the stroke. The brush keeps its
     * screen size, so a zoomed-in view erases a finer line.
     */
    private void drawStroke() {
        float width = brushSize / getScaleX();
        Paint paint = mode == REPAIR_MODE ? repairPaint : erasePaint;
        paint.setStrokeWidth(width);
        // The edge is blurred over up to half the brush's radius at the highest smoothness.
        paint.setMaskFilter(smooth > 0
                ? new BlurMaskFilter(width / 4f * smooth / 200f, BlurMaskFilter.Blur.NORMAL)
                : null);
        bitmapCanvas.drawBitmap(undoList.get(undoList.size() - 1), 0, 0, copyPaint);
        bitmapCanvas.drawPath(strokePath, paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == MAGIC_MODE) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // The tap acts at the finger itself; the pointer offset is for strokes.
                int x = (int) (event.getX() - imageLeft);
                int y = (int) (event.getY() - imageTop);
                if (x >= 0 && y >= 0 && x < bitmap.getWidth() && y < bitmap.getHeight()) {
                    pushUndo();
                    tapX = x;
                    tapY = y;
                    magicDepth = undoList.size();
                    magicErase(undoList.get(undoList.size() - 1));
                }
            }
            return true;
        }
        if (mode != 0 && mode != REPAIR_MODE) {
            return true;
        }
        float[] p = pointerAt(event.getX(), event.getY());
        float x = p[0] - imageLeft;
        float y = p[1] - imageTop;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pushUndo();
                strokePath.reset();
                strokePath.moveTo(x, y);
                // A zero-length line with round caps marks a dot, so a tap erases too.
                strokePath.lineTo(x, y);
                drawStroke();
                touching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!touching) {
                    return true;
                }
                strokePath.lineTo(x, y);
                drawStroke();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
            default:
                return true;
        }
        circleBrush.setCircle(p[0], p[1], brushSize / getScaleX() / 2f, Path.Direction.CW);
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, imageLeft, imageTop, null);
        if (touching) {
            canvas.drawPath(circleBrush.getCirclePath(), circleBrush.getFillPaint());
            canvas.drawPath(circleBrush.getCirclePath(), circleBrush.getStrokePaint());
        }
    }
}

package cah.photo.myphotowithgod;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class DrawingView extends View {


    /**
     * Static, so one switch governs every DrawingView instance.
     */
    public static boolean drawingEnabled = true;
    /**
     * Bitmap
     */
    private Bitmap bitmap;

    /**
     * Canvas of the BitMap
     */
    private Canvas bitmapCanvas;

    /**
     * Paint used to draw the bitmap
     */
    private Paint bitmapPaint;

    /**
     * Paint for the current stroke of color being drawn
     */
    private Paint brushPaint;

    /**
     * Path for the current stroke of color being drawn
     */
    private Path strokePath;

    /**
     * Default paint, recreated on reset
     */
    private Paint defaultPaint;

    /**
     * List holding the paths drawn
     */
    private ArrayList<Path> strokePaths = new ArrayList<Path>();

    /**
     * List holding the stroke color
     */
    private ArrayList<Paint> strokePaints = new ArrayList<Paint>();

    /**
     * List holding the undone paths drawn
     */
    private ArrayList<Path> undonePaths = new ArrayList<Path>();

    /**
     * List holding the undone stroke color
     */
    private ArrayList<Paint> undonePaints = new ArrayList<Paint>();

    /**
     * Paint color currently being used to draw
     */
    private int paintColor = 0xFF660000;

    /**
     * width of the scaled bitmap
     */
    int width;
    /**
     * height of the scaled bitmap
     */
    int height;

    float lastX;
    float lastY;

    /**
     * Stroke Width
     */
    private int strokeWidth = 10;

    /**
     * Paint for the Paint Circle
     */
    private Paint circlePaint;

    /**
     * Circle Path to indicate the brush thickness
     */
    private Path circlePath;

    //brush size
    int brushSize = 60;

    // flag
    boolean drawingActive = false;

    /**
     * Constructor
     *
     */
    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState();
    }

    /**
     * Draw Strokes
     */
    private void drawStrokes(Canvas canvas) {
        // strokePaths and strokePaints are parallel lists: the path at index i is drawn with the
        // paint at index i, so every add or remove must touch both lists together.
        int i = 0;
        for (Path p : strokePaths) {
            canvas.drawPath(p, strokePaints.get(i));
            i++;
        }
        canvas.drawPath(circlePath, circlePaint);
    }

    private void initState() {

        strokePath = new Path();
        defaultPaint = new Paint();
        initPaints();
    }

    private void initPaints() {
        brushPaint = new Paint();
        brushPaint.setColor(paintColor);

        brushPaint.setAntiAlias(true);

        brushPaint.setStrokeWidth(strokeWidth);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);

        bitmapPaint = new Paint();

        circlePaint = new Paint();
        circlePath = new Path();

        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.BLUE);
        circlePaint.setStyle(Paint.Style.STROKE);

        circlePaint.setColor(Color.RED);
        circlePaint.setStrokeWidth(5);
    }

    /**
     * Clear the Canvas
     */
    public void clearCanvas() {

        strokePaths.clear();
        strokePaints.clear();
        undonePaths.clear();
        undonePaints.clear();
        // Only the strokes go: the loaded picture and the brush, its texture included, stay.
        invalidate();
    }

    public void setBrushTexture(Bitmap b, int size) {
        brushSize = size;
        strokePath = new Path();

        brushPaint = new Paint();
        brushPaint.setAntiAlias(true);
        brushPaint.setStrokeWidth(brushSize);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);


        bitmapPaint = new Paint();

        brushPaint.setColor(Color.BLACK);

        // CLAMP repeats the texture's edge pixels wherever a stroke reaches past the texture's
        // bounds.
        BitmapShader bs = new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        // With a shader set, the texture supplies the colour and the paint's alpha still applies;
        // opaque white draws the texture at full alpha.
        brushPaint.setColor(Color.WHITE);
        brushPaint.setShader(bs);
    }

    public void setBitmapAndSize(Bitmap b, int width, int height) {
        bitmap = b;
        this.height = height;
        this.width = width;
    }

    /**
     * Move to the previous Stroke Path
     */
    public void undo() {
        if (strokePaths.size() > 0) {
            // The path and its paint move to the undone lists as a pair, which keeps both pairs of
            // lists index-aligned.
            undonePaths.add(strokePaths.remove(strokePaths.size() - 1));
            undonePaints.add(strokePaints.remove(strokePaints.size() - 1));
            invalidate();
        }
    }

    /**
     * Redo the Stroke Path
     */
    public void redo() {
        if (undonePaths.size() > 0) {

            strokePaths.add(undonePaths.remove(undonePaths.size() - 1));
            strokePaints.add(undonePaints.remove(undonePaints.size() - 1));
            invalidate();
        }

    }

    public Bitmap getBitmap() {
        // The committed strokes and the brush circle are painted into a copy, so the bitmap keeps
        // only the picture and undo still takes a stroke back.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        drawStrokes(new Canvas(result));
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        drawStrokes(canvas);
        canvas.drawPath(strokePath, brushPaint);
        canvas.drawPath(circlePath, circlePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);

        // setBitmapAndSize must run before the first layout pass, or bitmap is null here; the
        // bitmap is rescaled to one pixel larger than the given size in each dimension, e.g.
        // 400x300 becomes 401x301, and bitmapCanvas exists only after this runs.
        bitmap = Bitmap.createScaledBitmap(bitmap, width + 1, height + 1, true);
        bitmapCanvas = new Canvas(bitmap);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawingEnabled) {

            float x = event.getX();
            float y = event.getY();

            lastX = x;
            lastY = y;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {

                    strokePath.moveTo(x, y);

                    circlePath.reset();
                    // The radius is half the brush's stroke width so the circle's diameter matches
                    // the stroke, e.g. a size of 60 in setBrushTexture gives a radius of 30.
                    circlePath.addCircle(x, y, brushPaint.getStrokeWidth() / 2.0f, Path.Direction.CW);
                }
                break;
                case MotionEvent.ACTION_MOVE: {

                    strokePath.lineTo(x, y);

                    circlePath.reset();
                    circlePath.addCircle(x, y, brushPaint.getStrokeWidth() / 2.0f, Path.Direction.CW);
                }
                break;
                case MotionEvent.ACTION_UP: {

                    strokePath.lineTo(x, y);

                    // The path and the current brushPaint are stored by reference; strokePath is
                    // replaced next so the following stroke does not extend the stored one.
                    strokePaths.add(strokePath);

                    strokePaints.add(brushPaint);

                    strokePath = new Path();
                    circlePath.reset();

                }
                break;
                // Other actions return false without redrawing; when drawingEnabled is false,
                // every event is consumed and only triggers a redraw.
                default:
                    return false;
            }
        }

        invalidate();

        return true;
    }

    @Override
    public void setBackgroundColor(int color) {
        invalidate();

    }

    public void setPaintColor(int color) {
        paintColor = color;
        // A copy, so strokes already stored keep the paint they were drawn with.
        brushPaint = new Paint(brushPaint);
        brushPaint.setColor(paintColor);
    }

    public void setPaintStrokeWidth(int width) {
    }
}

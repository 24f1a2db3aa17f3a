/*
 * Records a finger stroke on a view as a dashed blue path and tracks the stroke's bounding box and
 * path entries in the static fields of CutState for other code to read. Touch-down clears
 * CutState.strokePaths, starts the path and seeds the box at the touch point; each move extends
 * the path with a smoothed curve and widens the box; touch-up closes the path, redraws, enables
 * the image button and hides the zoom view. The paint and path are static, so all instances and
 * outside code share one current pen and one current stroke.
 */
package cah.photo.myphotowithgod.Library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class DrawingView extends View implements View.OnTouchListener {
    /**
     * When true, the next touch-down keeps earlier strokes and draws the new one in white; it is
     * read only in startStroke.
     */
    public static boolean erasing;
    ImageView imageButton;
    RelativeLayout mainLayout;
    ImageView zoomView;
    /**
     * Paths drawn by onDraw in order, each with its own paint; outside erasing mode a touch-down
     * empties it, so it then holds the current stroke plus the empty path appended by
     * finishStroke.
     */
    ArrayList<Pair<Path, Paint>> paths = new ArrayList<>();
    Bitmap bitmap;
    public static Paint paint;
    public static Path path;
    private float lastX;
    private float lastY;
    private Canvas canvas;
    /**
     * Touch-down point, used as the origin of shadowPath.
     */
    private float startX;
    private float startY;
    /**
     * Set only in startStroke, so they keep the touch-down point for the whole stroke.
     */
    private float currentX;
    private float currentY;
    /**
     * Copy of the stroke shifted so the touch-down point sits at (0,0).
     */
    private Path shadowPath;

    @SuppressLint("NewApi")
    public DrawingView(Context context, int width, int height) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnTouchListener(this);
        setDrawingCacheEnabled(true);
        // init must run before any touch, since it creates path, shadowPath and the canvas that
        // the stroke methods use.
        init();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,height);
        this.setLayoutParams(params);
    }

    /**
     * Erasing keeps earlier strokes and draws the new one with a white copy of the shared paint.
     * Otherwise all earlier strokes are dropped, so only the new one shows.
     */
    private void startStroke(float x, float y) {
        if (erasing) {
            Paint eraser = new Paint(paint);
            eraser.setColor(Color.WHITE);
            eraser.setStrokeWidth(6);
            paths.add(new Pair<Path, Paint>(path, eraser));
        } else {
            paths.removeAll(paths);
            paths.add(new Pair<Path, Paint>(path, paint));
            CutState.strokePaths.add(new Pair<Path, Paint>(path, paint));
        }
        // The same Path object was just added to the lists above, so resetting it here also clears
        // its old geometry in those entries.
        path.reset();
        shadowPath.reset();
        path.moveTo(x, y);
        // shadowPath starts at the origin because its points are stored relative to startX and
        // startY.
        shadowPath.moveTo(0, 0);
        lastY = y;
        lastX = x;
        startX = x;
        startY = y;
        currentY = y;
        currentX = x;
    }

    private void finishStroke() {
            CutState.lastStrokePaths = CutState.strokePaths;
            // currentX and currentY still hold the touch-down point, so this segment closes the
            // outline back to where the stroke began.
            path.lineTo(currentX, currentY);
            canvas.drawPath(path, paint);
            // A fresh Path replaces the static one so the finished outline keeps its shape; the
            // new empty path is appended for the next stroke.
            path = new Path();
            paths.add(new Pair<Path, Paint>(path, paint));
    }

    private void continueStroke(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        if (dx >= 0 || dy >= 0) {
            // The last touch point becomes the control point and the curve ends halfway to the new
            // point, which smooths the line; from last (10,10) to new (20,30) the curve ends at
            // (15,20).
            path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
            // Same curve relative to the start; with start (100,50), last (110,60) and new
            // (120,70) the control point is (10,10) and the end (15,15).
            shadowPath.quadTo(lastX - startX,lastY - startY,(x - startX + lastX - startX) / 2,(y - startY + lastY - startY) / 2);
            lastX = x;
            lastY = y;
            // The same path object is added on every move, so the list grows by one reference per
            // move event.
            CutState.strokePaths.add(new Pair<Path, Paint>(path, paint));
        }
    }

    public void init() {
        paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Dashes and gaps of 10 px each give the stroke its dotted look.
        paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
        canvas = new Canvas();
        path = new Path();
        shadowPath = new Path();
        // The initial empty path is listed so onDraw has an entry to draw before the first touch.
        paths.add(new Pair<Path, Paint>(path, paint));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Pair<Path, Paint> p : paths) {
            canvas.drawPath(p.first, p.second);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouch(View arg0, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Integer coordinates feed the CutState bounding box; the float ones feed the path.
        int ix = (int) x;
        int iy = (int) y;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                CutState.strokePaths.clear();
                startStroke(x, y);
                // The box starts as the single touch-down pixel; move events only widen it.
                CutState.minX = ix;
                CutState.maxX = ix;
                CutState.minY = iy;
                CutState.maxY = iy;
                zoomView.setVisibility(View.VISIBLE);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                continueStroke(x, y);
                if (ix < CutState.minX) {
                    CutState.minX = ix;
                }
                if (ix > CutState.maxX) {
                    CutState.maxX = ix;
                }
                if (iy < CutState.minY) {
                    CutState.minY = iy;
                }
                if (iy > CutState.maxY) {
                    CutState.maxY = iy;
                }
                break;
            case MotionEvent.ACTION_UP:
                finishStroke();
                invalidate();
                // imageButton and zoomView must be set through setImageButton and setZoom before
                // touches arrive.
                imageButton.setEnabled(true);
                bitmap = null;
                zoomView.setVisibility(GONE);
                // Returns early because invalidate has already run for this event.
                return true;
            default:
                // Other actions are consumed without a redraw.
                return true;
        }
        invalidate();
        return true;
    }

    public void setImageButton(ImageView imageButton) {
        this.imageButton = imageButton;
    }

    public void setMain(RelativeLayout r) {
        this.mainLayout = r;
    }

    public void setZoom(ImageView view){
        this.zoomView = view;
    }
}

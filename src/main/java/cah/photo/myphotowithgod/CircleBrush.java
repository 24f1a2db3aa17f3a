package cah.photo.myphotowithgod;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

/**
 * Holds one circle path with a black 8 px stroke paint and a gray fill paint, so callers draw the
 * outline and the fill of the same circle.
 */
public class CircleBrush {

    private Paint strokePaint, fillPaint;
    /** Path drawn by circular brush. */
    private Path circlePath;
    Shader shader;
    public CircleBrush(){

        shader = new Shader();

        strokePaint = new Paint();

        strokePaint.setColor(Color.BLACK);
        /** Set width of the stroke in pixels. */
        strokePaint.setStrokeWidth(8f);
        /** Only perimeter of shape is stroked. */
        strokePaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        /** Set fill color. */
        fillPaint.setColor(Color.GRAY);
        /** Set width of the stroke in pixels. */
        fillPaint.setStrokeWidth(8f);
        /** Only fill of shape is drawn. */
        fillPaint.setStyle(Paint.Style.FILL);

        circlePath = new Path();
    }

    /**
     * Returns the live path, not a copy; setCircle resets this same object.
     */
    public Path getCirclePath()
    {
        return circlePath;
    }


    /**
     * Each call replaces the previous circle instead of adding a second one.
     */
    public void setCircle(float x, float y, float radius, Path.Direction dir) {
        /** Clear any lines and curves from the path, making it empty. */
        circlePath.reset();
        /** Add a closed circle contour to the path*/
        circlePath.addCircle(x, y, radius, dir);
    }


    /** Set alpha of the fill paint. */
    public void setFillAlpha(int fillAlpha)
    {
        // Only the fill changes: 0 is fully transparent, 255 opaque. The stroke paint keeps its
        // own alpha.
        fillPaint.setAlpha(fillAlpha);

    }

    public Paint getStrokePaint()
    {
        return strokePaint;
    }

    public Paint getFillPaint()
    {
        return fillPaint;
    }

}

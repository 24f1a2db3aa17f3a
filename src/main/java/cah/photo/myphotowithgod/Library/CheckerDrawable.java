package cah.photo.myphotowithgod.Library;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A Drawable that can be used to draw checkerboard-like patterns, for example to show
 * transparency in a background. Every other tile will be drawn with the color defined in color1.
 *
 * @see CheckerDrawableBuilder
 */
public class CheckerDrawable extends Drawable
{
    private Paint paint;
    private int checkerSize;
    private int color1;
    private int color2;

    /**
     * The tile bitmap is built once here from the builder's values.
     */
    private CheckerDrawable(CheckerDrawableBuilder builder)
    {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        checkerSize = builder.size;
        color1 = builder.color1;
        color2 = builder.color2;
        buildPattern();
    }

    public static CheckerDrawable create()
    {
        return new CheckerDrawable(new CheckerDrawableBuilder());
    }

    /**
     * Builds a 2x2 tile with color1 at top-left and bottom-right and color2 at the other two. Size
     * 40 gives an 80x80 bitmap, repeated in both directions.
     */
    private void buildPattern()
    {
        Bitmap pattern = Bitmap.createBitmap(checkerSize * 2, checkerSize * 2, Bitmap.Config.ARGB_8888);
        Paint internalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        internalPaint.setStyle(Paint.Style.FILL);
        Canvas canvas = new Canvas(pattern);
        Rect r = new Rect(0, 0, checkerSize, checkerSize);
        internalPaint.setColor(color1);
        canvas.drawRect(r, internalPaint);
        r.offset(checkerSize, checkerSize);
        canvas.drawRect(r, internalPaint);
        internalPaint.setColor(color2);
        r.offset(-checkerSize, 0);
        canvas.drawRect(r, internalPaint);
        r.offset(checkerSize, -checkerSize);
        canvas.drawRect(r, internalPaint);
        BitmapShader bs = new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paint.setShader(bs);
    }

    @Override
    public void draw(Canvas canvas)
    {
        // Fills the whole clip of the canvas, not only getBounds().
        canvas.drawPaint(paint);
    }

    @Override
    public int getOpacity()
    {
        // Reported opaque. Both default colors have full alpha.
        return PixelFormat.OPAQUE;
    }

    @Override
    public void setAlpha(int alpha)
    {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf)
    {
        paint.setColorFilter(cf);
    }

    /**
     * Holds the default options for a new CheckerDrawable.
     *
     * <p>The following settings are held:</p>
     * <ul>
     * <li><b>size</b> : The size in pixels for each of the color tiles</li>
     * <li><b>color1</b> : The first color of the two colors that are alternating in the
     * background.</li>
     * <li><b>color2</b> : The second color of the two colors that are alternating in the
     * background.</li>
     * </ul>
     *
     */
    public static final class CheckerDrawableBuilder
    {
        /**
         * Defaults, in pixels. The builder has no setters, so create() always uses these values.
         */
        private int size = 40;
        private int color1 = 0xffc2c2c2;
        private int color2 = 0xfff3f3f3;

    }


}

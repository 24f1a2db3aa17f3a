package cah.photo.myphotowithgod.addtext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;

import java.util.HashMap;

/**
 * Editable text whose size is the largest that lets the whole text fit its box, up to the size
 * set with setTextSize. The size is found by a binary search and is searched again when the text,
 * the box or the font changes. It can also shade the letters with a three-colour gradient, cast a
 * shadow and draw an outline around the letters.
 */
@SuppressLint("AppCompatCustomView")
public class AutoResizeTextView extends EditText {

    /**
     * The smallest size the search goes down to, in pixels. A text that doesn't fit even at this
     * size is drawn at it anyway.
     */
    private static final int MIN_TEXT_SIZE = 8;

    /**
     * False until the constructor ends. TextView's own constructor calls the overridden methods
     * below before the fields are set.
     */
    private boolean initialized = false;
    private float maxTextSize;
    private boolean enableSizeCache = true;
    /**
     * Sizes found so far, keyed by box size and text. Cleared when the font or the largest size
     * changes.
     */
    private HashMap<String, Integer> sizeCache;
    private boolean needsResize = false;
    private TextPaint testPaint;

    private int gradientColor1, gradientColor2, gradientColor3;
    private float strokeWidth;
    private int strokeColor;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
        sizeCache = new HashMap<>();
        testPaint = new TextPaint();
        initialized = true;
    }

    public void setEnableSizeCache(boolean enable) {
        enableSizeCache = enable;
        sizeCache.clear();
    }

    /**
     * Sets the largest size the text may get; the size actually used is the largest that fits.
     */
    @Override
    public void setTextSize(int unit, float size) {
        if (!initialized) {
            super.setTextSize(unit, size);
            return;
        }
        maxTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        sizeCache.clear();
        resizeText();
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
        if (initialized) {
            sizeCache.clear();
            needsResize = true;
            requestLayout();
        }
    }

    /**
     * Fits the text to the view's current box now; before the first layout it waits for it.
     */
    public void resizeText() {
        if (getWidth() > 0 && getHeight() > 0) {
            fitText(getWidth(), getHeight());
        } else {
            needsResize = true;
            requestLayout();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (initialized) {
            // Resized on the next layout rather than here, in the middle of the edit.
            needsResize = true;
            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || needsResize) {
            fitText(right - left, bottom - top);
        }
    }

    /**
     * Binary search for the largest size, between MIN_TEXT_SIZE and maxTextSize, at which the text
     * fits a view of this width and height.
     */
    private void fitText(int viewWidth, int viewHeight) {
        needsResize = false;
        int width = viewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = viewHeight - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        String text = getText().toString();
        String key = width + "x" + height + ":" + text;
        Integer size = enableSizeCache ? sizeCache.get(key) : null;
        if (size == null) {
            int low = MIN_TEXT_SIZE;
            int high = (int) maxTextSize;
            size = MIN_TEXT_SIZE;
            while (low <= high) {
                int mid = (low + high) >>> 1;
                if (fits(text, mid, width, height)) {
                    size = mid;
                    low = mid + 1;
                } else {
                    high = mid - 1;
                }
            }
            if (enableSizeCache) {
                sizeCache.put(key, size);
            }
        }
        if (getTextSize() != size) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * The text fits when its lines are no taller than the box and no word had to be split across
     * two lines.
     */
    private boolean fits(String text, float size, int width, int height) {
        testPaint.set(getPaint());
        testPaint.setTextSize(size);
        StaticLayout layout = new StaticLayout(text, testPaint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        if (layout.getHeight() > height) {
            return false;
        }
        for (int line = 0; line < layout.getLineCount() - 1; line++) {
            int end = layout.getLineEnd(line);
            if (!Character.isWhitespace(text.charAt(end - 1)) && !Character.isWhitespace(text.charAt(end))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shades the letters from top to bottom across the three colours. All three 0 removes the
     * gradient.
     */
    public void setTextGradient(int color1, int color2, int color3) {
        gradientColor1 = color1;
        gradientColor2 = color2;
        gradientColor3 = color3;
        invalidate();
    }

    public void setTextShadow(float radius, int dx, int dy, int color) {
        setShadowLayer(radius, dx, dy, color);
    }

    public void clearTextShadow() {
        setShadowLayer(0, 0, 0, 0);
    }

    /**
     * Draws an outline of this width and colour around the letters. Colour 0 draws none.
     */
    public void setTextStroke(float width, int color) {
        strokeWidth = width;
        strokeColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        Layout layout = getLayout();
        if (layout != null && (gradientColor1 != 0 || gradientColor2 != 0 || gradientColor3 != 0)) {
            paint.setShader(new LinearGradient(0, 0, 0, layout.getHeight(),
                    new int[]{gradientColor1, gradientColor2, gradientColor3}, null, Shader.TileMode.CLAMP));
        } else {
            paint.setShader(null);
        }

        if (layout != null && strokeColor != 0 && strokeWidth > 0) {
            // The outline is the same layout drawn first with a stroking paint, at the place
            // where TextView draws the letters; the letters then cover its inner half.
            int color = paint.getColor();
            Shader shader = paint.getShader();
            paint.setShader(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            canvas.save();
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop() + textOffsetY(layout));
            layout.draw(canvas);
            canvas.restore();
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
            paint.setColor(color);
            paint.setShader(shader);
        }
        super.onDraw(canvas);
    }

    /**
     * How far TextView moves the text down inside the padding for the vertical gravity.
     */
    private int textOffsetY(Layout layout) {
        int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        int boxHeight = getMeasuredHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom();
        int textHeight = layout.getHeight();
        if (gravity == Gravity.TOP || textHeight >= boxHeight) {
            return 0;
        }
        if (gravity == Gravity.BOTTOM) {
            return boxHeight - textHeight;
        }
        return (boxHeight - textHeight) / 2;
    }
}

/*
 * Draws a horizontal hue bar with a rounded indicator and lets the user pick a hue by touch or
 * trackball, reporting the color to the listener as a hex string. onSizeChanged derives outerRect
 * and the inset trackRect from the view size, padding and drawingOffset; drawing, hit testing and
 * both hue mappings use trackRect. Hue runs from 360 at the left edge to 0 at the right, and
 * alpha, saturation and brightness are kept beside it and combined into the reported color.
 */
package cah.photo.myphotowithgod.Library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class HorizontalSlideColorPicker extends View {

    /**
     * Receives the color as "#" followed by two hex digits each for alpha, red, green and blue.
     */
    public interface OnColorChangedListener  {
        public void onColorChanged(String color);
    }

    private Paint borderPaint;
    private Paint huePaint;
    private Paint indicatorPaint;

    private float density;
    private float drawingOffset;
    private RectF outerRect;
    private RectF trackRect;

    private float viewWidth = 0;
    /**
     * These four sizes are in dp and are multiplied by density in init.
     */
    private float sliderSize = 10;
    private float indicatorRadius = 5;
    private float borderWidth = 2;

    private Shader hueShader;

    private int alpha = 0xff;
    /**
     * Hue in degrees, 0 to 360; 360 puts the indicator at the left end.
     */
    private float hue = 360f;
    private float saturation = 1f;
    private float brightness = 1f;

    private int sliderTrackerColor = 0xff1c1c1c;
    private int borderColor = 0xff6e6e6e;

    /**
     * 0 until a touch lands on the track, then 1; chooses what trackball moves change.
     */
    private int touchMode = 0;
    /**
     * Touch-down point; null between gestures, which makes handleTouch ignore the event.
     */
    private Point touchPoint = null;
    private OnColorChangedListener listener;

    public HorizontalSlideColorPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalSlideColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /**
     * Maps hue back to a horizontal position, returned in point.y; with a track from 10 to 310,
     * hue 360 gives 10, 180 gives 160 and 0 gives 310.
     */
    private Point hueToPoint(float hue) {
        final RectF r = trackRect;
        final float width = r.width();
        Point point = new Point();
        point.y = (int) (width - hue * width / 360 + r.left);
        point.x = (int) r.left;
        return point;
    }

    /**
     * Each channel is padded to two hex digits, so alpha 255 and red 10 give "ff" and "0a".
     */
    private static String argbToHex(int intColor) {
        String alpha = Integer.toHexString(Color.alpha(intColor));
        String red = Integer.toHexString(Color.red(intColor));
        String green = Integer.toHexString(Color.green(intColor));
        String blue = Integer.toHexString(Color.blue(intColor));

        if (alpha.length() == 1) {
            alpha = "0" + alpha;
        }

        if (red.length() == 1) {
            red = "0" + red;
        }

        if (green.length() == 1) {
            green = "0" + green;
        }

        if (blue.length() == 1) {
            blue = "0" + blue;
        }

        return "#" + alpha + red + green + blue;
    }

    private void init() {
        this.density = this.getContext().getResources().getDisplayMetrics().density;
        // Scaling happens before computeDrawingOffset so the offset is in pixels too.
        this.indicatorRadius = indicatorRadius * this.density;
        this.borderWidth = borderWidth * this.density;
        this.viewWidth = viewWidth * this.density;
        this.sliderSize = sliderSize * this.density;

        this.drawingOffset = computeDrawingOffset();
        this.initPaints();
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
    }

    private void drawPicker(Canvas canvas) {
        RectF r = trackRect;
        borderPaint.setColor(this.borderColor);
        // The border is drawn 1 px larger on each side, then the gradient covers its interior.
        canvas.drawRect(r.left - 1, r.top - 1, r.right + 1, r.bottom + 1, borderPaint);

        // The gradient is created once, spanning trackRect as it is at the first draw, and reused
        // afterwards.
        if (hueShader == null) {
            hueShader = new LinearGradient(r.left, r.bottom, r.right, r.bottom, this.createHueColors(), null, Shader.TileMode.CLAMP);
            huePaint.setShader(hueShader);
        }
        canvas.drawRect(r, huePaint);
        // Draw the indicators
        float drawHeight = density * 4 / 2;
        Point p = hueToPoint(this.hue); //getting the point
        RectF rect = new RectF();
        rect.left = p.y - drawHeight;
        rect.right = p.y + drawHeight;

        // The indicator sticks out past the track by borderWidth above and below.
        rect.top = r.top - this.borderWidth;
        rect.bottom = r.bottom + this.borderWidth;
        canvas.drawRoundRect(rect, 2, 2, indicatorPaint);
    }

    private boolean handleTouch(MotionEvent event) {
        if (touchPoint == null) { return false; }
        final int x = touchPoint.x;
        final int y = touchPoint.y;

        boolean update = false;

        // Tests the touch-down point, not the current one, so a drag that started on the track
        // keeps changing hue outside it, with xToHue clamping the value.
        if (trackRect.contains(x, y))
        {
            // Switches the trackball to hue mode.
            touchMode = 1;
            this.hue = xToHue(event.getX());
            update = true;
        }
        return update;
    }

    private float xToHue(float x) {
        final RectF r = trackRect;
        final float width = r.width();
        x -= r.left;
        if (x < 0) x = 0;
        else if (x > width) x = width;
        // Inverts the clamped offset; with left 10 and width 300, x 160 gives 150 px and hue 180,
        // and any point left of the track gives 360.
        return 360 - x * 360 / width;
    }

    private void initPaints() {
        this.huePaint = new Paint();

        this.indicatorPaint = new Paint();
        this.borderPaint = new Paint();

        this.indicatorPaint.setColor(this.sliderTrackerColor);
        this.indicatorPaint.setStyle(Paint.Style.STROKE);
        this.indicatorPaint.setStrokeWidth(2 * density);
        this.indicatorPaint.setAntiAlias(true);
    }

    /**
     *get offset to print all the drawings not to print them outside
     */
    private float computeDrawingOffset() {
        // With density 2, a 10 px radius and a 4 px border give an offset of 15 px.
        return (float)(1.5*Math.max(Math.max(indicatorRadius, borderWidth), density));
    }

    private int[] createHueColors() {
        // Full saturation and brightness so the bar shows pure hues.
        final float[] hsv = {0f,1f, 1f};
        int[] colorArr = new int[361];
        int count = 0;
        // Fills index 0 with hue 360 down to index 360 with hue 0, matching the left-to-right
        // direction of xToHue.
        for (int i = colorArr.length - 1; i >= 0; i--, count++) {
            hsv[0] = i;
            colorArr[count] = Color.HSVToColor(hsv);
        }
        return colorArr;
    }

    private void updateTrackRect() {
        RectF r = this.outerRect;
        // The track sits 1 px inside outerRect on each side, leaving room for the border drawn
        // around it.
        float left = r.left + 1;
        float top = r.top + 1;
        float bottom = r.bottom - 1;

        float right = r.right - 1;
        trackRect = new RectF(left, top, right, bottom);
    }


    // Stores the color; notifies the listener only when immediate is set
    public void applyColor(int color, boolean immediate) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // All four parts are stored, though the bar draws only the hue.
        this.alpha = Color.alpha(color);
        this.hue = hsv[0];
        this.saturation = hsv[1];
        this.brightness = hsv[2];

        // setColor passes false, so setting the color from code does not call the listener.
        if (immediate && this.listener!=null)
        {
            this.listener.onColorChanged(argbToHex(Color.HSVToColor(this.alpha, new float[] {this.hue,this.saturation,this.brightness})));

        }
        this.invalidate();
    }

    public int getBorderColor() {
        return this.borderColor;
    }

    public int getColor() {
        return Color.HSVToColor(this.alpha, new float[]{this.hue,this.saturation,this.brightness});
    }

    public float getDrawingOffset() {
        return this.drawingOffset;
    }

    public int getSliderTrackerColor() {
        return this.sliderTrackerColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skips drawing when padding and offset leave no room.
        if (outerRect.width() <= 0 || outerRect.height() <= 0) { return; }
        drawPicker(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int cWidth = MeasureSpec.getSize(widthMeasureSpec);
        int cHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(cWidth, cHeight);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth =cWidth;

    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        outerRect = new RectF();
        // Left, right and top are inset by drawingOffset plus padding, the bottom only by padding;
        // width 400, offset 15 and no padding give left 15 and right 385.
        outerRect.left = drawingOffset + getPaddingLeft();
        outerRect.right = width - drawingOffset - getPaddingRight();
        outerRect.top =drawingOffset + getPaddingTop();
        outerRect.bottom = height - getPaddingBottom();
        updateTrackRect();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean update = false;
        int action = event.getAction();
        switch(action) {
            case MotionEvent.ACTION_DOWN:
                this.touchPoint = new Point((int) event.getX(), (int) event.getY());
                // The down point is stored first because handleTouch tests it.
                update = this.handleTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                update = this.handleTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                // Cleared before handleTouch, so the up event never changes the hue.
                this.touchPoint = null;
                update = this.handleTouch(event);
                break;
        }

        // Handled events report the new color and redraw; the rest go to View's default handling.
        if (update) {
            if (this.listener != null) {
                this.listener.onColorChanged(argbToHex(Color.HSVToColor(this.alpha, new float[]{this.hue,this.saturation,this.brightness})));
            }
            this.invalidate();
            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        boolean update = false;
        float trackX = event.getX();
        float trackY = event.getY();
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            switch(touchMode) {
                // Sideways trackball movement raises saturation and negative y raises brightness,
                // each by 1 per 50 units, clamped to 0..1.
                case 0:
                {
                    float newSat = this.saturation + trackX / 50;
                    float newVal = this.brightness - trackY / 50;
                    if (newSat < 0) { newSat = 0; }
                    else if (newSat > 1) { newSat = 1; }
                    if (newVal < 0) { newVal = 0; }
                    else if (newVal > 1) { newVal = 1; }
                    this.saturation = newSat;
                    this.brightness = newVal;
                    update = true;
                }
                break;
                case 1:
                {
                    // Each unit of vertical trackball movement shifts hue by 10 degrees, clamped
                    // to 0..360; trackY 0.5 lowers it by 5.
                    float newHue = this.hue - trackY * 10;
                    if (newHue < 0) newHue = 0;
                    else if (newHue > 360) newHue = 360;
                    this.hue = newHue;
                    update = true;
                }
                break;
            }
        }
        if (update) {
            if (this.listener != null) {
                this.listener.onColorChanged(argbToHex(Color.HSVToColor(this.alpha, new float[]{this.hue,this.saturation,this.brightness})));
            }
            this.invalidate();
            return true;
        }
        return super.onTrackballEvent(event);
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        this.invalidate();
    }

    public void setColor(int color) {
        this.applyColor(color, false);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setSliderTrackerColor(int color) {
        this.sliderTrackerColor = color;
        // The paint holds its own copy of the color, so it is updated along with the field.
        this.indicatorPaint.setColor(this.sliderTrackerColor);
        this.invalidate();
    }
}

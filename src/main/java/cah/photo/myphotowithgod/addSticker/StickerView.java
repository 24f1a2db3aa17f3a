package cah.photo.myphotowithgod.addSticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent layer over the picture that holds any number of stickers, drawn in the order they
 * were added. A touch selects the topmost sticker under the finger; one finger drags it, two
 * fingers scale and rotate it. The selected sticker shows a border and, at its top-left corner, a
 * red delete mark; a tap on that mark removes the sticker. Touches that miss every sticker are not
 * consumed, so they reach the views underneath.
 */
public class StickerView extends View {

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM_ROTATE = 2;
    private static final int MODE_DELETE = 3;

    private List<DrawableSticker> stickers = new ArrayList<>();
    private DrawableSticker currentSticker;

    private Paint borderPaint;
    private Paint deletePaint;
    private Paint crossPaint;
    private float deleteRadius;

    private int mode = MODE_NONE;
    private Matrix downMatrix = new Matrix();
    private Matrix moveMatrix = new Matrix();
    private float downX, downY;
    private float oldDistance, oldRotation;
    private PointF midPoint = new PointF();

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        deleteRadius = 12 * density;

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.DKGRAY);

        deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        deletePaint.setColor(Color.RED);

        crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        crossPaint.setStyle(Paint.Style.STROKE);
        crossPaint.setStrokeWidth(2 * density);
        crossPaint.setColor(Color.WHITE);
    }

    /**
     * Puts the sticker in the middle of the view, scaled so its longer side is a third of the
     * view's shorter side, and selects it.
     */
    public void addSticker(DrawableSticker sticker) {
        float scale = Math.min(getWidth(), getHeight()) / 3f / Math.max(sticker.getWidth(), sticker.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2,
                (getHeight() - sticker.getHeight() * scale) / 2);
        sticker.setMatrix(matrix);
        stickers.add(sticker);
        currentSticker = sticker;
        invalidate();
    }

    /**
     * Deselects the current sticker, so the next draw shows no border or delete mark.
     */
    public void clearSelection() {
        currentSticker = null;
        mode = MODE_NONE;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (DrawableSticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (currentSticker != null) {
            float[] c = currentSticker.getCorners();
            canvas.drawLine(c[0], c[1], c[2], c[3], borderPaint);
            canvas.drawLine(c[2], c[3], c[4], c[5], borderPaint);
            canvas.drawLine(c[4], c[5], c[6], c[7], borderPaint);
            canvas.drawLine(c[6], c[7], c[0], c[1], borderPaint);

            // Delete mark: a red circle with a white X on the top-left corner.
            float arm = deleteRadius / 2;
            canvas.drawCircle(c[0], c[1], deleteRadius, deletePaint);
            canvas.drawLine(c[0] - arm, c[1] - arm, c[0] + arm, c[1] + arm, crossPaint);
            canvas.drawLine(c[0] - arm, c[1] + arm, c[0] + arm, c[1] - arm, crossPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (currentSticker != null && onDeleteMark(event.getX(), event.getY())) {
                    mode = MODE_DELETE;
                    return true;
                }
                currentSticker = findSticker(event.getX(), event.getY());
                invalidate();
                if (currentSticker == null) {
                    mode = MODE_NONE;
                    return false;
                }
                startDrag(event.getX(), event.getY());
                return true;

            case MotionEvent.ACTION_POINTER_DOWN:
                if (currentSticker != null && mode != MODE_DELETE) {
                    mode = MODE_ZOOM_ROTATE;
                    downMatrix.set(currentSticker.getMatrix());
                    oldDistance = distance(event);
                    oldRotation = rotation(event);
                    midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    moveMatrix.set(downMatrix);
                    moveMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    currentSticker.setMatrix(moveMatrix);
                    invalidate();
                } else if (mode == MODE_ZOOM_ROTATE && event.getPointerCount() >= 2) {
                    float scale = distance(event) / oldDistance;
                    float newMidX = (event.getX(0) + event.getX(1)) / 2;
                    float newMidY = (event.getY(0) + event.getY(1)) / 2;
                    moveMatrix.set(downMatrix);
                    moveMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    moveMatrix.postRotate(rotation(event) - oldRotation, midPoint.x, midPoint.y);
                    moveMatrix.postTranslate(newMidX - midPoint.x, newMidY - midPoint.y);
                    currentSticker.setMatrix(moveMatrix);
                    invalidate();
                }
                return true;

            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the sticker carries on dragging from where it is.
                if (mode == MODE_ZOOM_ROTATE && event.getPointerCount() == 2) {
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    startDrag(event.getX(remaining), event.getY(remaining));
                }
                return true;

            case MotionEvent.ACTION_UP:
                if (mode == MODE_DELETE && currentSticker != null && onDeleteMark(event.getX(), event.getY())) {
                    stickers.remove(currentSticker);
                    currentSticker = null;
                    invalidate();
                }
                mode = MODE_NONE;
                return true;

            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
        }
        return true;
    }

    private void startDrag(float x, float y) {
        mode = MODE_DRAG;
        downX = x;
        downY = y;
        downMatrix.set(currentSticker.getMatrix());
    }

    /**
     * The topmost sticker whose rectangle holds the point, or null.
     */
    private DrawableSticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    private boolean onDeleteMark(float x, float y) {
        float[] c = currentSticker.getCorners();
        float dx = x - c[0];
        float dy = y - c[1];
        // A little slack around the mark makes it easier to hit with a finger.
        float reach = deleteRadius * 1.5f;
        return dx * dx + dy * dy <= reach * reach;
    }

    private float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private float rotation(MotionEvent event) {
        double dx = event.getX(0) - event.getX(1);
        double dy = event.getY(0) - event.getY(1);
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }
}

package cah.photo.myphotowithgod.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the view it is set on with one finger and, with two, scales (pinch) and rotates it about
 * the view's centre. It only changes the view's translation, scale and rotation, so it works on
 * any view.
 */
public class EraseTouchListener implements View.OnTouchListener {

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private int mode = NONE;

    /** Last finger position of a drag, in the parent's coordinates. */
    private float lastX, lastY;

    /**
     * Finger distance and angle, scale and rotation of the view when the second finger went down.
     * Each axis keeps its own scale, so a tile flipped with a negative scale stays flipped.
     */
    private float startDistance, startAngle, startScaleX, startScaleY, startRotation;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float[] p = toParent(view, event, 0);
                lastX = p[0];
                lastY = p[1];
                mode = DRAG;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    float[] p0 = toParent(view, event, 0);
                    float[] p1 = toParent(view, event, 1);
                    startDistance = distance(p0, p1);
                    // Fingers almost on the same spot give no usable distance.
                    if (startDistance > 10f) {
                        startAngle = angle(p0, p1);
                        startScaleX = view.getScaleX();
                        startScaleY = view.getScaleY();
                        startRotation = view.getRotation();
                        mode = ZOOM;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    float[] p = toParent(view, event, 0);
                    view.setTranslationX(view.getTranslationX() + p[0] - lastX);
                    view.setTranslationY(view.getTranslationY() + p[1] - lastY);
                    lastX = p[0];
                    lastY = p[1];
                } else if (mode == ZOOM && event.getPointerCount() >= 2) {
                    float[] p0 = toParent(view, event, 0);
                    float[] p1 = toParent(view, event, 1);
                    // The view's pivot stays at its centre, so scale and rotation act about it.
                    float ratio = distance(p0, p1) / startDistance;
                    view.setScaleX(startScaleX * ratio);
                    view.setScaleY(startScaleY * ratio);
                    view.setRotation(startRotation + angle(p0, p1) - startAngle);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers ends the gesture; the next touch starts a new one.
                mode = NONE;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        return true;
    }

    /**
     * The event's coordinates are local to the view, which this listener itself moves, so they
     * are mapped back through the view's transform into the parent's fixed coordinates.
     */
    private static float[] toParent(View view, MotionEvent event, int index) {
        float[] p = {event.getX(index), event.getY(index)};
        view.getMatrix().mapPoints(p);
        p[0] += view.getLeft();
        p[1] += view.getTop();
        return p;
    }

    private static float distance(float[] a, float[] b) {
        return (float) Math.hypot(b[0] - a[0], b[1] - a[1]);
    }

    /** Angle of the line from a to b, in degrees. */
    private static float angle(float[] a, float[] b) {
        return (float) Math.toDegrees(Math.atan2(b[1] - a[1], b[0] - a[0]));
    }
}

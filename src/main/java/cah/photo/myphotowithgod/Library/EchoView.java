/*
 * Lays out child views left to right, wrapping onto a new row when the next child would reach the
 * right padding edge. onMeasure estimates the needed size: width as the sum of all child widths,
 * and height from how many times the running width crosses the screen width, which the constructor
 * reads once from the default display. onLayout then measures each visible child again against the
 * row width and places it, each row as tall as its tallest child.
 */
package cah.photo.myphotowithgod.Library;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class EchoView extends ViewGroup {


    /**
     * Full display width in pixels, used by onMeasure as the assumed line length.
     */
    int screenWidth;

    public EchoView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public EchoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readScreenWidth(context);
    }



    private void readScreenWidth(Context context){
        WindowManager windowManager =(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int childCount = getChildCount();
        int paddingLeft =getPaddingLeft();
        int paddingTop =getPaddingTop();
        int x = paddingLeft;
        int y = paddingTop;
        // Right edge that children may not reach; rowWidth is the usable width between the
        // paddings.
        int maximumWidth = getMeasuredWidth() - getPaddingRight();
        int rowWidth = maximumWidth - paddingLeft;
        int maxHeight =getMeasuredHeight() -getPaddingBottom() - paddingTop;
        int maxChildHeight = 0;
        for(int viewIndx=0;viewIndx<childCount;viewIndx++) {
            //get child view
            View childView = getChildAt(viewIndx);
            if (childView.getVisibility() == GONE)
                continue;
            // Each child is measured again with at most the row width and the content height.
            childView.measure(
                    MeasureSpec.makeMeasureSpec(rowWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
            );
            int childViewWidth = childView.getMeasuredWidth();
            int childViewHeight = childView.getMeasuredHeight();
            // Wraps when the child would end at or past the right edge; with maximumWidth 500, x
            // 300 and a 200-wide child, 500 >= 500 moves it to the next row, while on the first
            // row maxChildHeight is still 0 so a too-wide first child stays at the top.
            if ((x+childViewWidth) >= maximumWidth){
                y += maxChildHeight;
                x = paddingLeft;
                maxChildHeight=0;
            }
            childView.layout(x,y,(x+childViewWidth),(y+childViewHeight));
            //adjust the celltopleft
            x += childViewWidth;
            // Keeps the tallest child of the current row so the next wrap moves down by that
            // height.
            maxChildHeight = (maxChildHeight>=childViewHeight)?maxChildHeight:childViewHeight;
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int cWidth = 0;
        int cHeight = 0;
        int rWidth = 0;
        int lineCount = 0;
        int childState = 0;
        final int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // Width is the sum of all children as if on one line; resolveSizeAndState then fits it
            // to the parent's spec.
            cWidth += child.getMeasuredWidth();
            rWidth +=child.getMeasuredWidth();
            //insert step to seperate line here
            if ((rWidth / screenWidth) > lineCount) {
                cHeight += child.getMeasuredHeight();
                lineCount++;
            }else{
                cHeight=Math.max(cHeight,child.getMeasuredHeight());
            }
            childState = combineMeasuredStates(childState, child.getMeasuredState());
        }
        // Check against our minimum heightpassed in

        cHeight = Math.max(cHeight, getSuggestedMinimumHeight());
        // Check against our minimum width passed in
        cWidth = Math.max(cWidth, getSuggestedMinimumWidth());
        // Merged child states let a too-small parent spec be reported upward.
        setMeasuredDimension(resolveSizeAndState(cWidth, widthMeasureSpec, childState),
                resolveSizeAndState(cHeight, heightMeasureSpec,
                        childState << MEASURED_HEIGHT_STATE_SHIFT));
    }



}

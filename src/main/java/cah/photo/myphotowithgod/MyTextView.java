package cah.photo.myphotowithgod;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyFont();
    }

    /**
     * Sets the font on the TextView
     */
    private void applyFont() {


        // Loads appfont.ttf from assets each time the view is built; createFromAsset throws if the
        // file is missing.
        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "appfont.ttf");

        setTypeface(myTypeface);

    }

}

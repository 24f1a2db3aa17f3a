/*
 * Returns the display width in pixels from the system resources' display metrics.
 */
package cah.photo.myphotowithgod.Library;

import android.content.res.Resources;

public class ScreenUtils {
    public static int getScreenWidth(){
        return  Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}

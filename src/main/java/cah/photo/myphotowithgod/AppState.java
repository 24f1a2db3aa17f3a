/*
 * Static fields hold two flags, true by default, plus a bitmap and an index.
 */
package cah.photo.myphotowithgod;

import android.graphics.Bitmap;

class AppState
{
    public static boolean isAdsEnabled = true;
    public static boolean isRatingEnabled = true;

    public static int bitmapIndex;

    public static Bitmap bitmapCache;
}

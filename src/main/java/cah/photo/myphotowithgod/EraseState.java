package cah.photo.myphotowithgod;

import android.graphics.Bitmap;

/**
 * Static state of the erase screen; it lasts only as long as the process.
 */
class EraseState
{
    /** Height of the picture inside the erase view, after fitting it to the screen. */
    public static int fittedHeight;

    /** The erase screen's source bitmap, then a snapshot of the edited bitmap. */
    public static Bitmap cachedBitmap;

    public static boolean magicEnabled;
    public static boolean eraseEnabled;
}

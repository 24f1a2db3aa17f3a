/*
 * Robolectric tests that drive EditingScreen through its three effect activities and check the
 * pixels that come back. openEditing puts a generated picture in ImageEditingScreen.finalBitmap
 * and builds EditingScreen. openEffect clicks a button, takes the intent that click started for a
 * result, and builds that activity from the same intent. The test then sends synthetic touches to
 * the effect's custom view. finish clicks a done or back button and returns the effect's result to
 * EditingScreen, and shown() reads the bitmap now in the main image. The fields are shared state:
 * request is set by openEffect and read by finish, so each finish must follow the openEffect for
 * the same screen.
 */
package cah.photo.myphotowithgod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Compatibility;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import cah.photo.myphotowithgod.Library.HorizontalSlideColorPicker;

/**
 * The three effects as EditingScreen runs them: colour splash (101), blur (102) and background
 * colour (103), each opened from its button, used, and its result delivered back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class EffectsTest {

    /**
     * Fully opaque ARGB ints, so getPixel results can be compared with them exactly.
     */
    static final int RED = Color.RED, BLUE = Color.BLUE;

    EditingScreen editing;
    Bitmap picture;
    Intent request;

    /**
     * 400x300: red for x < 150, blue for 150..299, transparent from 300 on.
     */
    static Bitmap makePicture() {
        int w = 400, h = 300;
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Row-major index y*w+x; for example pixel (75, 150) is index 150*400+75 = 60075,
                // which gets RED because 75 < 150.
                px[y * w + x] = x < 150 ? RED : x < 300 ? BLUE : Color.TRANSPARENT;
            }
        }
        // ARGB_8888 keeps the alpha channel, so the transparent strip from x 300 on survives; the
        // alpha-0 checks and the background-colour fill depend on it.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.setPixels(px, 0, w, 0, 0, w, h);
        return b;
    }

    static void settle() {
        // Three idles of 50 ms, 150 ms of simulated time in all, so posted and delayed main-thread
        // work runs before the test goes on.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Opens EditingScreen the way ImageEditingScreen's done leaves it. */
    void openEditing() {
        picture = makePicture();
        // Set before the activity is built, so it is already in place during create and the rest
        // of setup.
        ImageEditingScreen.finalBitmap = picture;
        editing = Robolectric.buildActivity(EditingScreen.class).setup().get();
        settle();
    }

    /** Clicks an EditingScreen button and starts the activity it asked for. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T openEffect(int buttonId, Class<T> cls) {
        editing.findViewById(buttonId).performClick();
        // Takes the next start-for-result recorded on the shadow; if the click started nothing,
        // started is null and the next line throws.
        ShadowActivity.IntentForResult started = shadowOf(editing).getNextStartedActivityForResult();
        request = started.intent;
        // Fails early if the button opened a different activity than the test expects.
        assertEquals(cls.getName(), request.getComponent().getClassName());
        // Building from the captured intent gives the effect the same component and extras that
        // EditingScreen sent.
        T screen = Robolectric.buildActivity(cls, request).setup().get();
        settle();
        return screen;
    }

    /** Clicks the effect's button and hands its result back to EditingScreen. */
    void finish(Activity screen, int buttonId) {
        screen.findViewById(buttonId).performClick();
        // Confirms the button called finish(); the result code and data are then read from the
        // shadow and sent back under the original request.
        assertTrue(screen.isFinishing());
        shadowOf(editing).receiveResult(request, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
    }

    Bitmap shown() {
        ImageView main = editing.findViewById(R.id.mainimg);
        // The cast assumes the main image holds a BitmapDrawable.
        return ((BitmapDrawable) main.getDrawable()).getBitmap();
    }

    /** A drag through the given view-local points: down, moves, up. */
    static void stroke(View v, float... xy) {
        // last is the index of the final x,y pair. With six floats, last is 4, so i 0 is DOWN, i 2
        // is MOVE and i 4 is UP. With four floats it is DOWN then UP. With a single pair only DOWN
        // is sent.
        int last = xy.length - 2;
        for (int i = 0; i <= last; i += 2) {
            touch(v, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now, and meta state is 0.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static Bitmap drawn(View v) {
        // Needs a laid-out view; a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the view offscreen, image matrix included, so the assertions see what the screen
        // would show.
        v.draw(new Canvas(b));
        return b;
    }

    /** Maps a bitmap point of the splash view to its view point. */
    static float[] toView(CustomColorSplashView v, float x, float y) {
        float[] p = {x, y};
        // Transforms the bitmap point in place through a copy of the view's image matrix, giving
        // view coordinates.
        new Matrix(v.getImageMatrix()).mapPoints(p);
        return p;
    }

    static boolean dark(int c) {
        // Opaque, with every channel below 64.
        return Color.alpha(c) == 255 && Color.red(c) < 64 && Color.green(c) < 64 && Color.blue(c) < 64;
    }

    static void assertGray(int c) {
        // The hex string is the failure message; grey here means equal channels and full alpha.
        assertTrue(Integer.toHexString(c), Color.red(c) == Color.green(c)
                && Color.green(c) == Color.blue(c) && Color.alpha(c) == 255);
    }

    @Test
    @Config(qualifiers = "+land")
    public void colourSplashStrokePaintsColourBackOntoTheGreyCopy() {
        openEditing();
        ColorSplashScreen splash = openEffect(R.id.btncolorsplash, ColorSplashScreen.class);
        CustomColorSplashView view = splash.findViewById(R.id.splashview);
        // on a landscape screen the wide picture is fitted to the view's height
        assertTrue(toView(view, 400, 0)[0] - toView(view, 0, 0)[0] < view.getWidth() - 100);

        // a stroke along bitmap row 150 from x 30 to x 120 (red part)
        float[] a = toView(view, 30, 150), b = toView(view, 75, 150), c = toView(view, 120, 150);
        // DOWN and two MOVEs with no UP, so the view is drawn while the stroke is still in
        // progress.
        touch(view, MotionEvent.ACTION_DOWN, a[0], a[1]);
        touch(view, MotionEvent.ACTION_MOVE, b[0], b[1]);
        touch(view, MotionEvent.ACTION_MOVE, c[0], c[1]);
        // on screen the brush (70 bitmap px) shows as wide as the picture's pixels
        Bitmap screen = drawn(view);
        // Row 180 is 30 px below the stroke row and row 195 is 45 px below it; with a 70 px brush
        // (35 px either side) the first falls inside the brush and the second outside.
        float[] in = toView(view, 75, 180), out = toView(view, 75, 195);
        assertEquals(RED, screen.getPixel((int) in[0], (int) in[1]));
        assertGray(screen.getPixel((int) out[0], (int) out[1]));
        touch(view, MotionEvent.ACTION_UP, c[0], c[1]);
        finish(splash, R.id.btnsplashdone);

        Bitmap result = shown();
        // The main image holds the very bitmap stored in currentBitmap.
        assertSame(EditingScreen.currentBitmap, result);
        assertEquals(RED, result.getPixel(75, 150));
        // The stroke's end point, 10 px off the stroke row, is still inside the brush.
        assertEquals(RED, result.getPixel(120, 160));
        // unpainted spots stay grey, the transparent part stays transparent
        assertGray(result.getPixel(75, 40));
        assertGray(result.getPixel(220, 150));
        // Not white, so the grey copy keeps a grey value for the red area instead of blanking it.
        assertNotEquals(Color.WHITE, result.getPixel(75, 40));
        assertEquals(0, Color.alpha(result.getPixel(350, 150)));
    }

    @Test
    public void colourSplashMoveModePansPastTheTopAndPaintingFollowsThePicture() {
        openEditing();
        // the graphics layer follows the manifest's target, as Android sets it when the app starts
        Compatibility.setTargetSdkVersion(editing.getApplicationInfo().targetSdkVersion);
        ColorSplashScreen splash = openEffect(R.id.btncolorsplash, ColorSplashScreen.class);
        CustomColorSplashView view = splash.findViewById(R.id.splashview);
        // Switches the view into move mode before the drag.
        splash.findViewById(R.id.btnsplashmove).performClick();

        float[] a = toView(view, 30, 150), b = toView(view, 120, 150);
        // The end point is repeated so the drag ends with a MOVE and then an UP at the same spot.
        stroke(view, a[0], a[1], b[0], b[1], b[0], b[1]);

        // In move mode the drag painted nothing, so the edited bitmap still equals the grey copy.
        assertTrue(view.editedBitmap.sameAs(ColorSplashScreen.grayBitmap));
        // the picture moved with the finger
        assertEquals(b[0] - a[0], toView(view, 30, 150)[0] - a[0], 1f);

        // up until the picture's top is 400 px above the view's, then 100 px down again
        float up = toView(view, 0, 0)[1] + 400;
        stroke(view, 500, 900, 500, 900 - up, 500, 900 - up);
        stroke(view, 500, 900, 500, 1000, 500, 1000);
        assertEquals(-300, toView(view, 0, 0)[1], 1f);
        Bitmap screen = drawn(view);
        float[] p = toView(view, 75, 150);
        // The on-screen pixel under bitmap point (75, 150) after the pan is the grey copy's pixel,
        // so drawing follows the new position.
        assertEquals(ColorSplashScreen.grayBitmap.getPixel(75, 150), screen.getPixel((int) p[0], (int) p[1]));

        // a stroke where the moved picture now shows paints those pixels back
        splash.findViewById(R.id.btnsplashcolor).performClick();
        // Recomputed because the pan changed where the bitmap points land in the view.
        a = toView(view, 30, 150);
        b = toView(view, 120, 150);
        // The stroke passes through p, the on-screen position of bitmap point (75, 150) after the
        // pan.
        stroke(view, a[0], a[1], p[0], p[1], b[0], b[1], b[0], b[1]);
        finish(splash, R.id.btnsplashdone);
        assertEquals(RED, shown().getPixel(75, 150));
        assertGray(shown().getPixel(75, 40));
    }

    @Test
    public void blurStrokePaintsBlurredPixelsInPlace() {
        openEditing();
        ImageBlurScreen blur = openEffect(R.id.btnblur, ImageBlurScreen.class);
        DrawingView view = blur.findViewById(R.id.blurview);
        assertEquals(View.VISIBLE, view.getVisibility());
        // View pixels per bitmap pixel, taking the picture to span the view's width.
        float k = view.getWidth() / 400f;

        // a vertical stroke on the red/blue border (bitmap x 150), rows 60..200
        stroke(view, 150 * k, 60 * k, 150 * k, 130 * k, 150 * k, 200 * k);
        finish(blur, R.id.btnblurdone);

        Bitmap result = shown();
        assertSame(EditingScreen.currentBitmap, result);
        // Checks that the returned bitmap is one pixel wider than the view.
        assertEquals(view.getWidth() + 1, result.getWidth());
        // next to the border the red takes some blue, the blue some red
        int left = result.getPixel((int) (146 * k), (int) (130 * k));
        int right = result.getPixel((int) (154 * k), (int) (130 * k));
        assertTrue(Integer.toHexString(left), Color.blue(left) > 30 && Color.red(left) > 100);
        assertTrue(Integer.toHexString(right), Color.red(right) > 30 && Color.blue(right) > 100);
        // away from the stroke the picture is as it was
        assertEquals(RED, result.getPixel((int) (146 * k), (int) (260 * k)));
        assertEquals(0, Color.alpha(result.getPixel((int) (350 * k), (int) (130 * k))));
    }

    @Test
    public void blurUndoRedoAndClearWorkOnTheStrokesAlone() {
        openEditing();
        ImageBlurScreen blur = openEffect(R.id.btnblur, ImageBlurScreen.class);
        DrawingView view = blur.findViewById(R.id.blurview);
        float k = view.getWidth() / 400f;
        // A point 4 bitmap px left of the border, on the stroke's rows, where blurring mixes in
        // blue.
        int x = (int) (146 * k), y = (int) (130 * k);

        stroke(view, 150 * k, 60 * k, 150 * k, 200 * k, 150 * k, 200 * k);
        assertTrue(Color.blue(view.getBitmap().getPixel(x, y)) > 30);
        // Undo removes the stroke, so the pixel is pure red again.
        blur.findViewById(R.id.btnblurundo).performClick();
        assertEquals(RED, view.getBitmap().getPixel(x, y));

        blur.findViewById(R.id.btnblurredo).performClick();
        assertTrue(Color.blue(view.getBitmap().getPixel(x, y)) > 30);

        // clearing leaves the picture, and the brush still paints the blurred copy
        view.clearCanvas();
        assertEquals(RED, view.getBitmap().getPixel(x, y));
        stroke(view, 150 * k, 60 * k, 150 * k, 200 * k, 150 * k, 200 * k);
        assertTrue(Color.blue(view.getBitmap().getPixel(x, y)) > 30);
        // a new paint colour leaves the strokes already drawn as they are
        view.setPaintColor(Color.TRANSPARENT);
        assertTrue(Color.blue(view.getBitmap().getPixel(x, y)) > 30);
    }

    @Test
    public void sliderIndicatorSitsOnThePickedHueAndSpansTheTrack() {
        HorizontalSlideColorPicker picker = new HorizontalSlideColorPicker(RuntimeEnvironment.getApplication(), null);
        // 60 px of left padding and 30 px of bottom padding shape the track the assertions below
        // measure.
        picker.setPadding(60, 0, 0, 30);
        picker.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 600, 120);
        // A tap at x 300: DOWN then UP at the same point.
        stroke(picker, 300, 60, 300, 60);
        Bitmap slider = drawn(picker);
        // the dark outline is centred on x 300 and reaches from above the track (rows 23..89) to
        // below it, no further
        assertTrue(dark(slider.getPixel(294, 60)) && dark(slider.getPixel(306, 60)));
        // Rows 17 and 95 lie just outside the track's rows 23..89, so the outline overhangs the
        // track at both ends.
        assertTrue(dark(slider.getPixel(300, 17)) && dark(slider.getPixel(300, 95)));
        // Row 110 is past the outline's lower end.
        assertFalse(dark(slider.getPixel(294, 110)));
    }

    @Test
    public void backgroundColourFillsOnlyTransparentPixelsWithThePickedColour() {
        openEditing();
        ColorImageScreen screen = openEffect(R.id.btnbgcolor, ColorImageScreen.class);
        HorizontalSlideColorPicker picker = screen.findViewById(R.id.color_slider);
        // on opening, the picker's own colour (red) is behind the picture
        assertEquals(picker.getColor(), ColorImageScreen.coloredBitmap.getPixel(350, 150));

        // A tap at the slider's centre picks the hue found there.
        stroke(picker, picker.getWidth() / 2f, picker.getHeight() / 2f,
                picker.getWidth() / 2f, picker.getHeight() / 2f);
        int picked = picker.getColor();
        // The picked colour must differ from the picker's starting red so the fill visibly
        // changes.
        assertNotEquals(RED, picked);
        ImageView preview = screen.findViewById(R.id.colorpreview);
        // The preview shows the coloredBitmap object itself.
        assertSame(ColorImageScreen.coloredBitmap, ((BitmapDrawable) preview.getDrawable()).getBitmap());
        finish(screen, R.id.btncolordone);

        Bitmap result = shown();
        assertSame(ColorImageScreen.coloredBitmap, result);
        assertSame(EditingScreen.currentBitmap, result);
        // The formerly transparent strip, up to its corner (399, 0), now holds the picked colour.
        assertEquals(picked, result.getPixel(350, 150));
        assertEquals(picked, result.getPixel(399, 0));
        // Opaque pixels keep their colours, so only transparent ones were filled.
        assertEquals(RED, result.getPixel(75, 150));
        assertEquals(BLUE, result.getPixel(220, 150));
    }

    @Test
    public void backFromEachEffectLeavesThePictureAsItWas() {
        openEditing();
        // An immutable snapshot, compared with the picture at the end.
        Bitmap before = picture.copy(Bitmap.Config.ARGB_8888, false);

        ColorSplashScreen splash = openEffect(R.id.btncolorsplash, ColorSplashScreen.class);
        CustomColorSplashView sv = splash.findViewById(R.id.splashview);
        float[] a = toView(sv, 30, 150), b = toView(sv, 120, 150);
        stroke(sv, a[0], a[1], b[0], b[1], b[0], b[1]);
        finish(splash, R.id.btnsplashback);
        // The back button finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(splash).getResultCode());

        ImageBlurScreen blur = openEffect(R.id.btnblur, ImageBlurScreen.class);
        DrawingView bv = blur.findViewById(R.id.blurview);
        // View-local coordinates, passed without scaling.
        stroke(bv, 100, 100, 300, 300, 300, 300);
        finish(blur, R.id.btnblurback);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(blur).getResultCode());

        ColorImageScreen colour = openEffect(R.id.btnbgcolor, ColorImageScreen.class);
        HorizontalSlideColorPicker picker = colour.findViewById(R.id.color_slider);
        stroke(picker, 100, picker.getHeight() / 2f, 100, picker.getHeight() / 2f);
        finish(colour, R.id.btncolorback);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(colour).getResultCode());

        // After three cancelled effects EditingScreen still holds and shows the original bitmap,
        // with unchanged pixels.
        assertSame(picture, EditingScreen.currentBitmap);
        assertSame(picture, shown());
        assertTrue(picture.sameAs(before));
    }
}

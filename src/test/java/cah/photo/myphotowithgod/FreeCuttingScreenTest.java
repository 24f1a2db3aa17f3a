/*
 * Robolectric tests that open the free-cut screen from three kinds of caller, draw a triangle on
 * its drawing view with synthetic touches, and check the crop left in
 * FreeCuttingScreen.croppedBitmap, the next screen started and the result code. setUp clears the
 * two static bitmaps that the screens read and write, so one test's pictures cannot reach the
 * next. writePicture supplies a known half-red, half-blue PNG and drawTriangle a known outline, so
 * each pixel check on the crop traces back to fixed coordinates.
 */
package cah.photo.myphotowithgod;

import static cah.photo.myphotowithgod.EffectsTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cah.photo.myphotowithgod.Library.DrawingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Cutting out from the home screen's gallery pick, then the cut screen's other callers and a
 * path that decodes to nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FreeCuttingScreenTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Statics outlive each test's activities; without this reset a crop or main bitmap from an
        // earlier test could be read here.
        FreeCuttingScreen.croppedBitmap = null;
        ImageEditingScreen.mainBitmap = null;
    }

    /**
     * A 600x400 PNG, red on its left half and blue on its right half. On the 1080-wide screen it
     * is shown at 1080x720, red left of x=540.
     */
    private File writePicture() throws Exception {
        Bitmap picture = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        Canvas canvas = new Canvas(picture);
        // Clipping to x 300..599 makes drawColor paint only the right half, leaving the left half
        // red.
        canvas.clipRect(300, 0, 600, 400);
        canvas.drawColor(Color.BLUE);
        File file = new File(app.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the colours read back as exactly RED and BLUE.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private FreeCuttingScreen open(Intent intent) {
        // setup() takes the activity through create, start, resume and visible; idling then runs
        // whatever the screen posted to the main looper, so views are laid out and loaded before
        // any touch.
        FreeCuttingScreen screen = Robolectric.buildActivity(FreeCuttingScreen.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private DrawingView drawingViewOf(Activity screen) {
        // The DrawingView is found as a direct child of R.id.fcmainlay; if there is none, the test
        // fails with an AssertionError instead of a NullPointerException later.
        ViewGroup area = screen.findViewById(R.id.fcmainlay);
        for (int i = 0; i < area.getChildCount(); i++) {
            if (area.getChildAt(i) instanceof DrawingView) {
                return (DrawingView) area.getChildAt(i);
            }
        }
        throw new AssertionError("no DrawingView");
    }

    /**
     * Draws the triangle (200,100) (800,100) (200,600). Each corner is touched twice, so the
     * smoothed stroke reaches it; lifting closes the stroke back to its start. The outline's box
     * is 200..800 by 100..600, 601x501 pixels.
     */
    private void drawTriangle(Activity screen) {
        View view = drawingViewOf(screen);
        touch(view, MotionEvent.ACTION_DOWN, 200, 100);
        touch(view, MotionEvent.ACTION_MOVE, 800, 100);
        touch(view, MotionEvent.ACTION_MOVE, 800, 100);
        touch(view, MotionEvent.ACTION_MOVE, 200, 600);
        touch(view, MotionEvent.ACTION_MOVE, 200, 600);
        touch(view, MotionEvent.ACTION_UP, 200, 600);
    }

    @Test
    public void galleryPhotoIsCutAlongTheOutlineAndGoesToErase() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picture = writePicture();
        StartingScreen home = Robolectric.setupActivity(StartingScreen.class);
        home.findViewById(R.id.btngallery).performClick();
        // The intent started for a result is the gallery pick; answering it with a file Uri stands
        // in for the gallery and makes the home screen start the cut screen, checked next.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent cutIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(FreeCuttingScreen.class.getName(), cutIntent.getComponent().getClassName());
        FreeCuttingScreen screen = open(cutIntent);
        View cut = screen.findViewById(R.id.btnfccut);
        // Cut stays disabled until an outline exists, and the triangle then enables it.
        assertFalse(cut.isEnabled());

        drawTriangle(screen);
        assertTrue(cut.isEnabled());
        cut.performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImageEraseScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());

        Bitmap cropped = FreeCuttingScreen.croppedBitmap;
        // Box width is 800 - 200 + 1 = 601 and height 600 - 100 + 1 = 501, the inclusive pixel
        // span of the outline.
        assertEquals(601, cropped.getWidth());
        assertEquals(501, cropped.getHeight());
        // Inside the triangle the picture's colours stay: shown (250,150) is red, (650,150) blue.
        assertEquals(Color.RED, cropped.getPixel(50, 50));
        // Crop x 450 is shown x 650, right of the red-blue seam at shown x 540, which is crop x
        // 340.
        assertEquals(Color.BLUE, cropped.getPixel(450, 50));
        // Inside the box but outside the triangle: shown (750,550) and (250,580).
        assertEquals(0, Color.alpha(cropped.getPixel(550, 450)));
        assertEquals(Color.TRANSPARENT, cropped.getPixel(50, 480));
    }

    @Test
    public void editingScreensGetTheirCutBackAndBackCancels() throws Exception {
        // ImageEditingScreen's cut passes no extra: its mainBitmap is cut and returned as OK.
        Bitmap figure = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        figure.eraseColor(Color.GREEN);
        // With no extra in the intent, this static is the picture the cut screen works on.
        ImageEditingScreen.mainBitmap = figure;
        FreeCuttingScreen fromEdit = open(new Intent(app, FreeCuttingScreen.class));
        drawTriangle(fromEdit);
        fromEdit.findViewById(R.id.btnfccut).performClick();
        assertTrue(fromEdit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(fromEdit).getResultCode());
        assertEquals(Color.GREEN, FreeCuttingScreen.croppedBitmap.getPixel(50, 50));
        // The crop size follows the outline's box, not the source, so a 300x200 picture still
        // gives 601 wide.
        assertEquals(601, FreeCuttingScreen.croppedBitmap.getWidth());

        // EditingScreen's echo passes img_path: the cut goes to EchoMirrorScreen for a result.
        // A cancel there leaves the user here to cut again; OK there is passed back.
        Intent echo = new Intent(app, FreeCuttingScreen.class).putExtra("img_path", writePicture().getPath());
        FreeCuttingScreen fromEcho = open(echo);
        drawTriangle(fromEcho);
        View cut = fromEcho.findViewById(R.id.btnfccut);
        cut.performClick();
        ShadowActivity.IntentForResult mirror = shadowOf(fromEcho).getNextStartedActivityForResult();
        assertEquals(EchoMirrorScreen.class.getName(), mirror.intent.getComponent().getClassName());
        // The crop is already set when EchoMirrorScreen is started, before that screen returns
        // anything.
        assertEquals(Color.BLUE, FreeCuttingScreen.croppedBitmap.getPixel(450, 50));
        shadowOf(fromEcho).receiveResult(mirror.intent, Activity.RESULT_CANCELED, new Intent());
        assertFalse(fromEcho.isFinishing());

        // The cut is pressed again without redrawing, so the outline must survive the cancelled
        // round.
        cut.performClick();
        mirror = shadowOf(fromEcho).getNextStartedActivityForResult();
        shadowOf(fromEcho).receiveResult(mirror.intent, Activity.RESULT_OK, new Intent());
        assertTrue(fromEcho.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(fromEcho).getResultCode());

        // Back cancels.
        FreeCuttingScreen backed = open(echo);
        backed.findViewById(R.id.btnfcback).performClick();
        assertTrue(backed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(backed).getResultCode());
    }

    @Test
    public void pathThatDecodesToNothingShowsToastAndFinishes() throws Exception {
        File notAPicture = new File(app.getCacheDir(), "broken.jpg");
        FileOutputStream out = new FileOutputStream(notAPicture);
        // Text bytes saved under a .jpg name give the decoder nothing to decode.
        out.write("not an image".getBytes("UTF-8"));
        out.close();

        FreeCuttingScreen screen = open(new Intent(app, FreeCuttingScreen.class)
                .putExtra("fc_isFromMain", notAPicture.getPath()));
        // The toast text is matched exactly, so changing the message string breaks this check.
        assertEquals("Load Image failed. Try again", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}

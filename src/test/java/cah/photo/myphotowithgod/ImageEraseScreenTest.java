package cah.photo.myphotowithgod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cah.photo.myphotowithgod.Library.EraseView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ImageEraseScreenTest {

    private static final int RED = Color.RED;
    private static final int A = 0xFFC80000;      // (200, 0, 0)
    private static final int B = 0xFFAA0000;      // (170, 0, 0): 30 away from A, about 12 %
    private static final int GREEN = 0xFF00C800;

    private ImageEraseScreen screen;
    private RelativeLayout main;
    private EraseView view;
    /** Centre of the picture in the erase view's coordinates, and half its size. */
    private float cx, cy, half;

    /** Opens the erase screen as the cut screen leaves it, on a picture of 540 x 540. */
    private void open(Bitmap picture) {
        FreeCuttingScreen.croppedBitmap = picture;
        ImageEditingScreen.awaitingResult = false;
        EchoMirrorScreen.erasing = false;
        screen = Robolectric.buildActivity(ImageEraseScreen.class).setup().get();
        main = screen.findViewById(R.id.mainlayview);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        view = (EraseView) main.getChildAt(main.getChildCount() - 1);
        cx = view.getWidth() / 2f;
        cy = view.getHeight() / 2f;
        half = view.getBitmap().getWidth() / 2f;
    }

    private static Bitmap solid(int color) {
        Bitmap b = Bitmap.createBitmap(540, 540, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    private void bar(int id, int progress) {
        ((SeekBar) screen.findViewById(id)).setProgress(progress);
    }

    /** One event; xy holds x, y of each finger. */
    private static MotionEvent event(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** A one-finger stroke through the given points (x, y pairs) on target. */
    private static void stroke(View target, float... xy) {
        target.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, xy[0], xy[1]));
        for (int i = 2; i < xy.length; i += 2) {
            target.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]));
        }
        int last = xy.length - 2;
        target.dispatchTouchEvent(event(MotionEvent.ACTION_UP, xy[last], xy[last + 1]));
    }

    /** Colour of the edited picture at (dx, dy) from its centre. */
    private int at(float dx, float dy) {
        return view.getBitmap().getPixel((int) (half + dx), (int) (half + dy));
    }

    private static void assertCleared(int color) {
        assertEquals(0, Color.alpha(color));
    }

    @Test
    public void erasedStrokeGoesOnToTheEditor() {
        open(solid(RED));
        click(R.id.btnerase);
        // The pointer stands 100 px above the finger, so this clears the centre row.
        stroke(view, cx - 100, cy + 100, cx, cy + 100, cx + 100, cy + 100);
        click(R.id.btnerasedone);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImageEditingScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        Bitmap done = ImageEraseScreen.secondbitmap;
        assertEquals(view.getBitmap().getWidth(), done.getWidth());
        int c = done.getWidth() / 2;
        assertCleared(done.getPixel(c, c));
        assertCleared(done.getPixel(c - 100, c));
        assertCleared(done.getPixel(c + 100, c + 20));
        assertEquals(RED, done.getPixel(c, c + 100));
        assertEquals(RED, done.getPixel(c, c - 60));
        assertEquals(RED, done.getPixel(5, 5));

        // The first run left the sticker folder that the editor lists.
        new File(screen.getFilesDir(), "god_data/Sticker").mkdirs();
        ImageEditingScreen editor = Robolectric.buildActivity(ImageEditingScreen.class, next)
                .setup().get();
        ImageView shown = editor.findViewById(R.id.mainimgedit);
        assertSame(done, ((BitmapDrawable) shown.getDrawable()).getBitmap());
    }

    @Test
    public void repairBringsBackTheOriginal() {
        open(solid(RED));
        click(R.id.btnerase);
        stroke(view, cx, cy + 100, cx + 60, cy + 100);
        assertCleared(at(30, 0));
        click(R.id.btnrepair);
        stroke(view, cx, cy + 100, cx + 60, cy + 100);
        assertEquals(RED, at(30, 0));
        assertEquals(RED, at(0, 0));
    }

    @Test
    public void magicTapClearsConnectedColoursWithinTheThreshold() {
        // A | B | green with an island of A inside the green.
        Bitmap p = solid(GREEN);
        Canvas canvas = new Canvas(p);
        Paint paint = new Paint();
        paint.setColor(A);
        canvas.drawRect(0, 0, 180, 540, paint);
        canvas.drawRect(420, 200, 480, 340, paint);
        paint.setColor(B);
        canvas.drawRect(180, 0, 360, 540, paint);
        open(p);
        float s = half / 270f;   // picture pixels per pixel of p

        click(R.id.btnerase);
        stroke(view, cx + 200 * s, cy + 200 * s + 100);   // an erased spot in the green
        click(R.id.btnmagicerase);
        stroke(view, cx - 180 * s, cy);                    // tap A at threshold 0
        assertCleared(at(-180 * s, -200 * s));
        assertEquals(B, at(0, 0));
        assertEquals(A, at(180 * s, 0));                   // the island isn't connected

        // The bar redoes the tap at its threshold: 20 % takes B as well, 5 % gives it back.
        bar(R.id.seekperc, 20);
        assertCleared(at(0, 100 * s));
        assertCleared(at(-180 * s, 0));
        assertEquals(GREEN, at(200 * s, -200 * s));
        assertEquals(A, at(180 * s, 0));
        bar(R.id.seekperc, 5);
        assertEquals(B, at(0, 100 * s));
        assertCleared(at(-180 * s, 0));

        // applyRepair restores just what that tap cleared, not the earlier erased spot.
        view.setMode(EraseView.SMOOTH_MODE);
        bar(R.id.seekperc, 6);
        assertEquals(A, at(-180 * s, 0));
        assertCleared(at(200 * s, 200 * s));
    }

    @Test
    public void undoRedoAndReset() {
        open(solid(RED));
        click(R.id.btnerase);
        stroke(view, cx - 150, cy + 100);
        stroke(view, cx + 150, cy + 100);
        click(R.id.btneraseundo);
        assertCleared(at(-150, 0));
        assertEquals(RED, at(150, 0));
        click(R.id.btneraseredo);
        assertCleared(at(150, 0));
        click(R.id.btnerasereset);
        assertEquals(RED, at(-150, 0));
        assertEquals(RED, at(150, 0));
        click(R.id.btneraseundo);            // reset left no history
        assertEquals(RED, at(-150, 0));
    }

    @Test
    public void pointerBarMovesTheClearedSpot() {
        open(solid(RED));
        click(R.id.btnerase);
        bar(R.id.eraseseekpointer, 200);
        stroke(view, cx - 150, cy + 200);
        assertCleared(at(-150, 0));
        assertEquals(RED, at(-150, 100));
        assertEquals(RED, at(-150, 200));
        bar(R.id.eraseseekpointer, 0);
        stroke(view, cx + 150, cy + 200);
        assertCleared(at(150, 200));
        assertEquals(RED, at(150, 100));
    }

    @Test
    public void zoomThenEraseLandsUnderThePointer() {
        open(solid(RED));
        // Zoom mode is on at start. Touches go through the layout, as the screen delivers them.
        float x = view.getLeft() + cx;
        float y = view.getTop() + cy;
        int down = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int up = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // Pinch from 200 to 400 px apart while turning a quarter: twice the size, 90 degrees.
        main.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x - 100, y));
        main.dispatchTouchEvent(event(down, x - 100, y, x + 100, y));
        main.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x - 50, y - 150, x + 50, y + 150));
        main.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x, y - 200, x, y + 200));
        main.dispatchTouchEvent(event(up, x, y - 200, x, y + 200));
        main.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y - 200));
        // Drag by (50, 80).
        stroke(main, x, y, x + 50, y + 80);
        assertEquals(2f, view.getScaleX(), 0.01f);
        assertEquals(90f, view.getRotation(), 0.5f);
        assertEquals(50f, view.getTranslationX(), 0.5f);
        assertEquals(80f, view.getTranslationY(), 0.5f);

        click(R.id.btnerase);
        // The pointer is 100 px above the finger on screen: 60 px below the moved centre, which
        // at 2x and a quarter turn is 30 px right of the picture's centre.
        stroke(main, x + 50, y + 80 + 160);
        assertCleared(at(30, 0));
        assertEquals(RED, at(0, 30));
        assertEquals(RED, at(50, 80));
    }
}

/*
 * Robolectric tests of the editing screen's stickers and text. Setup writes two solid-colour 90x90
 * sticker PNGs into the sticker folder and puts a grey 300x300 figure in
 * ImageEraseScreen.secondbitmap before building the activity, then records the sticker view's
 * centre. Tests add stickers by clicking items of the sticker list and text with the colour
 * button, move them with timed synthetic drags, and read pixels either from a view drawn into a
 * bitmap or from the picture EditingScreen shows after done. count and countColor sort pixels by
 * loose channel thresholds, so antialiased edges and scaling do not change the outcome.
 */
package cah.photo.myphotowithgod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cah.photo.myphotowithgod.addSticker.StickerView;
import cah.photo.myphotowithgod.addtext.AutoResizeTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode makes Canvas drawing produce real pixels, which every pixel assertion
 * relies on; xxhdpi is 3x, so the screen is 1080x1920 px.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ImageEditingScreenTest {

    private static final int GREY = 0xFF808080;

    private File stickerDir;
    private ImageEditingScreen activity;
    private StickerView stickers;
    /**
     * Centre of the sticker view in its own pixels, read once after layout; new stickers appear
     * here.
     */
    private int cx, cy;

    /**
     * Opens the screen as the erase screen leaves it, with two sticker files where the first-run
     * extraction puts them.
     */
    @Before
    public void openAsTheEraseScreenLeavesIt() throws Exception {
        // Both sticker files go under the app's files dir in god_data/Sticker, the folder the
        // screen lists.
        stickerDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "god_data/Sticker");
        stickerDir.mkdirs();
        writePng("sticker1.png", Color.GREEN);
        writePng("sticker2.png", Color.MAGENTA);
        Bitmap figure = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // A uniform grey figure lets a grey pixel at the centre show that nothing is drawn there
        // any more.
        figure.eraseColor(GREY);
        ImageEraseScreen.secondbitmap = figure;

        activity = Robolectric.buildActivity(ImageEditingScreen.class).setup().get();
        idle();
        stickers = activity.findViewById(R.id.img_stckview);
        // Read after idle() because the view has no size before layout.
        cx = stickers.getWidth() / 2;
        cy = stickers.getHeight() / 2;
    }

    @Test
    public void stickerAndTextEndUpInTheEditingScreenWithoutHandles() {
        activity.findViewById(R.id.btnimgsticker).performClick();
        tapSticker("sticker1.png");
        // The new sticker sits in the middle, a third of the shorter side (360 px) wide.
        int x = cx - 270, y = cy + 250, half = Math.min(cx, cy) / 3;
        // Dragging from the centre to (x, y) moves the new sticker's centre to (x, y).
        drag(cx, cy, x, y);

        activity.findViewById(R.id.btnimgcolor).performClick();
        idle();
        AutoResizeTextView textView = ImageEditingScreen.activeText.textView;
        // After a double tap the text is empty, so the append that follows gives exactly Hello.
        doubleTap(textView);
        assertEquals("", textView.getText().toString());
        textView.getText().append("Hello");
        View picker = activity.findViewById(R.id.color_hpicker);
        // A third of the track from the left is hue 240: blue.
        touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() / 3f, picker.getHeight() / 2f, 0);
        touch(picker, MotionEvent.ACTION_UP, picker.getWidth() / 3f, picker.getHeight() / 2f, 0);
        idle();
        // bound lays the list out first; otherwise no view holder would exist for position 0.
        View font = bound(activity.fontRecycler).findViewHolderForAdapterPosition(0).itemView;
        font.findViewById(R.id.ffont1).performClick();
        idle();
        // The text box's bounds are taken before done, and the checks below expect the text at the
        // same pixels in EditingScreen's picture.
        int boxLeft = ImageEditingScreen.activeText.getLeft(), boxTop = ImageEditingScreen.activeText.getTop();
        int boxRight = ImageEditingScreen.activeText.getRight(), boxBottom = ImageEditingScreen.activeText.getBottom();

        activity.findViewById(R.id.btnimgeditdone).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditingScreen.class.getName(), next.getComponent().getClassName());
        EditingScreen editing = Robolectric.buildActivity(EditingScreen.class, next).setup().get();
        ImageView shown = editing.findViewById(R.id.mainimg);
        Bitmap picture = ((BitmapDrawable) shown.getDrawable()).getBitmap();

        // Green at the sticker's new centre and grey at the old centre show that the sticker moved
        // and that the figure underneath is kept.
        assertEquals(Color.GREEN, picture.getPixel(x, y));
        assertEquals(GREY, picture.getPixel(cx, cy));
        int blue = count(picture, boxLeft, boxTop, boxRight, boxBottom, true);
        assertTrue("text drawn: " + blue, blue > 100);
        // No delete mark at the sticker's corner, no border along its edge, no text handles.
        assertEquals(0, count(picture, x - half - 40, y - half - 40, x - half + 40, y - half + 40, false));
        assertEquals(Color.WHITE, picture.getPixel(x, y - half - 2));
        assertEquals(Color.WHITE, picture.getPixel(boxLeft + 20, boxTop + 20));
        assertEquals(Color.WHITE, picture.getPixel(boxRight - 20, boxBottom - 20));
    }

    @Test
    public void touchSelectsTheStickerUnderTheFingerAndItsDeleteCornerRemovesIt() {
        activity.findViewById(R.id.btnimgsticker).performClick();
        tapSticker("sticker1.png");
        tapSticker("sticker2.png");
        // The same half-width as in the first test, used to locate the selected sticker's corner.
        int half = Math.min(cx, cy) / 3;
        // The magenta one is on top, so the touch takes it; then the green one shows and moves.
        drag(cx, cy, cx - 270, cy + 250);
        drag(cx, cy, cx + 270, cy + 250);
        Bitmap drawn = draw(stickers);
        assertEquals(Color.MAGENTA, drawn.getPixel(cx - 270, cy + 250));
        assertEquals(Color.GREEN, drawn.getPixel(cx + 270, cy + 250));
        // The centre is fully transparent once both stickers have left it, since the sticker view
        // draws no background of its own.
        assertEquals(0, drawn.getPixel(cx, cy));
        // Red pixels near the top-left corner of the green sticker, the last one moved, show that
        // its delete mark is drawn.
        assertTrue(count(drawn, cx + 270 - half - 30, cy + 250 - half - 30,
                cx + 270 - half + 30, cy + 250 - half + 30, false) > 0);

        // A 50 ms tap on that corner removes the green sticker only; the magenta one stays.
        touch(stickers, MotionEvent.ACTION_DOWN, cx + 270 - half, cy + 250 - half, 0);
        touch(stickers, MotionEvent.ACTION_UP, cx + 270 - half, cy + 250 - half, 50);
        drawn = draw(stickers);
        assertEquals(0, drawn.getPixel(cx + 270, cy + 250));
        assertEquals(Color.MAGENTA, drawn.getPixel(cx - 270, cy + 250));
    }

    @Test
    public void longerTextGetsSmallerSizeAndBothFitTheBox() {
        activity.findViewById(R.id.btnimgcolor).performClick();
        AutoResizeTextView textView = ImageEditingScreen.activeText.textView;
        textView.setText("Hi");
        idle();
        // The size is recorded only after idle(), once the view has fitted the short text.
        float shortSize = textView.getTextSize();
        assertFits(textView);
        textView.setText("A much longer line of words for the very same box");
        idle();
        assertTrue(textView.getTextSize() < shortSize);
        assertFits(textView);
    }

    @Test
    public void strokeAndGradientChangeTheDrawnText() {
        activity.findViewById(R.id.btnimgcolor).performClick();
        AutoResizeTextView textView = ImageEditingScreen.activeText.textView;
        textView.setText("Hello");
        idle();
        Bitmap plain = draw(textView);

        textView.setTextStroke(8, Color.GREEN);
        Bitmap stroked = draw(textView);
        assertFalse(stroked.sameAs(plain));
        assertTrue(countColor(stroked, Color.GREEN) > 50);
        assertEquals(0, countColor(plain, Color.GREEN));
        // A stroke with colour 0 draws exactly like no stroke at all.
        textView.setTextStroke(8, 0);
        assertTrue(draw(textView).sameAs(plain));

        textView.setTextGradient(Color.BLUE, Color.GREEN, Color.BLUE);
        Bitmap shaded = draw(textView);
        // The plain text is clearly red (line below), and a blue-green-blue gradient replaces that
        // red completely.
        assertEquals(0, countColor(shaded, Color.RED));
        assertTrue(countColor(shaded, Color.GREEN) > 20);
        assertTrue(countColor(plain, Color.RED) > 50);
        // Three zero colours turn the gradient off, and the drawing matches the plain text again.
        textView.setTextGradient(0, 0, 0);
        assertTrue(draw(textView).sameAs(plain));
    }

    private void writePng(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(new File(stickerDir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void idle() {
        // Advancing the looper clock by 100 ms also runs delayed posts, not just work that is
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static RecyclerView bound(RecyclerView list) {
        // An exact 1080x264 measure and layout gives the list real children to bind.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(264, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 264);
        return list;
    }

    private void tapSticker(String name) {
        // Items are found by absolute path in the screen's list; a missing file gives -1, and the
        // lookup that follows then fails with a null holder.
        int position = activity.stickerPaths.indexOf(new File(stickerDir, name).getAbsolutePath());
        bound(activity.stickerRecycler).findViewHolderForAdapterPosition(position)
                .itemView.findViewById(R.id._image).performClick();
        idle();
    }

    private static void touch(View view, int action, float x, float y, long time) {
        // Down time is fixed at 1000 and event time offset by time, so gesture detectors see the
        // intended gaps between events.
        MotionEvent event = MotionEvent.obtain(1000, 1000 + time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        touch(stickers, MotionEvent.ACTION_DOWN, fromX, fromY, 0);
        // Four moves, each a quarter of the way and 20 ms apart, then the up at 100 ms.
        for (int step = 1; step <= 4; step++) {
            touch(stickers, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 4,
                    fromY + (toY - fromY) * step / 4, step * 20);
        }
        touch(stickers, MotionEvent.ACTION_UP, toX, toY, 100);
        idle();
    }

    private static void doubleTap(View view) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, x, y, 0);
        touch(view, MotionEvent.ACTION_UP, x, y, 50);
        // The second down comes 100 ms after the first up, well inside the platform's 300 ms
        // double-tap timeout.
        touch(view, MotionEvent.ACTION_DOWN, x, y, 150);
        touch(view, MotionEvent.ACTION_UP, x, y, 200);
    }

    private static Bitmap draw(View view) {
        // The bitmap is the view's size, so the view must already be laid out; a zero size makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Pixels in the rectangle that are clearly blue (blue true) or clearly red (blue false).
     */
    private static int count(Bitmap bitmap, int left, int top, int right, int bottom, boolean blue) {
        int n = 0;
        // The rectangle is clamped to the bitmap and its right and bottom edges are exclusive, so
        // rectangles reaching past an edge are allowed.
        for (int x = Math.max(0, left); x < Math.min(right, bitmap.getWidth()); x++) {
            for (int y = Math.max(0, top); y < Math.min(bottom, bitmap.getHeight()); y++) {
                int p = bitmap.getPixel(x, y);
                int main = blue ? Color.blue(p) : Color.red(p);
                int other = blue ? Color.red(p) + Color.green(p) : Color.green(p) + Color.blue(p);
                // Pure blue (0,0,255) passes; (128,128,255) fails because its other channels sum
                // to 256, at least 120.
                if (Color.alpha(p) > 200 && main > 180 && other < 120) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * Opaque pixels whose strongest channel is the one of this pure colour, by a clear margin.
     */
    private static int countColor(Bitmap bitmap, int color) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int p = bitmap.getPixel(x, y);
                int r = Color.red(p), g = Color.green(p), b = Color.blue(p);
                // Any colour other than RED or GREEN is scored on the blue channel.
                int main = color == Color.RED ? r : color == Color.GREEN ? g : b;
                // Pure green (0,255,0) passes with others 0 < 127; (100,200,100) fails because its
                // others sum to 200, at least 100.
                if (Color.alpha(p) > 200 && main > 150 && r + g + b - main < main / 2) {
                    n++;
                }
            }
        }
        return n;
    }

    private static void assertFits(AutoResizeTextView textView) {
        Layout layout = textView.getLayout();
        // The box height excludes the compound padding, the space the text may actually use.
        int boxHeight = textView.getHeight() - textView.getCompoundPaddingTop() - textView.getCompoundPaddingBottom();
        assertTrue(layout.getHeight() <= boxHeight);
        for (int line = 0; line < layout.getLineCount(); line++) {
            assertTrue(layout.getLineWidth(line) <= layout.getWidth());
        }
        // A layout with no lines would pass both fit checks without fitting anything, so at least
        // one line is required.
        assertNotEquals(0, layout.getLineCount());
    }
}

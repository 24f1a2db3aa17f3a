/*
 * Robolectric tests that drive the editing screens end to end with native graphics on a fixed
 * 360x640 dp xxhdpi screen. They put files under the app's files folder and external storage, set
 * the static bitmaps a screen reads before starting it, click views and hand results back to the
 * caller by hand. They then check pixels, intents, files on disk and the counters in the
 * "apprater" preferences. The helpers at the end build solid bitmaps, save them as PNG or JPEG by
 * file extension, start activities fully, and idle the main looper, polling when work finishes off
 * the main thread.
 */
package cah.photo.myphotowithgod;

import static android.app.Activity.RESULT_OK;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import cah.photo.myphotowithgod.Library.EchoView;

/** The background, echo, edit page, save, creations and saved image, and their rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class EditPageAndCreationsTest {

    /**
     * Application context the tests and helpers use for the files folder, strings and preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void backgroundPickerReturnsTappedBackgroundToThePicture() throws Exception {
        File bgcat = new File(app.getFilesDir(), "god_data/bgcat");
        new File(app.getFilesDir(), "god_data/Sticker").mkdirs();
        int[] colours = {0xFFCC3333, 0xFF33CC33, 0xFF3333CC};
        // Three PNGs of different colours, so the colour of the tapped cell tells which file the
        // picker returned.
        for (int i = 0; i < 3; i++) save(new File(bgcat, "bg" + i + ".png"), solid(90, 160, colours[i]));
        // Set before the screen starts so the editing screen has a picture to show.
        ImageEraseScreen.secondbitmap = solid(100, 100, Color.BLUE);
        ImageEditingScreen edit = start(ImageEditingScreen.class, null);
        edit.findViewById(R.id.btnimgbackgroung).performClick();
        // The click should start the picker for a result; its intent is kept so the result can be
        // routed back to this request later.
        IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        opens(ImageFullBackgroundScreen.class, pick.intent);
        assertEquals(304, pick.requestCode);

        ImageFullBackgroundScreen picker = start(ImageFullBackgroundScreen.class, pick.intent);
        // Lets work posted while the picker starts fill the grid before its children are counted.
        idle();
        GridView grid = picker.findViewById(R.id.bg_view);
        assertEquals(3, grid.getChildCount());
        ImageView cell = grid.getChildAt(1).findViewById(R.id.choose_subcat);
        // The cell's image arrives later, so the test polls until a drawable is set.
        await(() -> cell.getDrawable() != null);
        // The colour is read from what the cell shows rather than assumed, because the order of
        // files listed from a folder is not fixed.
        int tapped = shown(cell).getPixel(0, 0);
        cell.performClick();
        assertEquals(RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
        String chosen = shadowOf(picker).getResultIntent().getStringExtra("bg_path");
        // The returned path must decode to the same colour as the tapped cell.
        assertEquals(tapped, BitmapFactory.decodeFile(chosen).getPixel(0, 0));

        // Robolectric does not pass results between activities itself, so the picker's result
        // intent is delivered to the editing screen here.
        shadowOf(edit).receiveResult(pick.intent, RESULT_OK, shadowOf(picker).getResultIntent());
        // A point inside the 90x160 background must now show the tapped colour.
        assertEquals(tapped, shown(edit.findViewById(R.id.mainbgedit)).getPixel(45, 80));
    }

    @Test
    public void echoMirrorPutsTheTrimmedCaptureOverThePicture() throws Exception {
        // The picture EditingScreen shows when it starts.
        ImageEditingScreen.finalBitmap = solid(300, 300, Color.BLUE);
        EditingScreen edit = start(EditingScreen.class, null);
        edit.findViewById(R.id.btnecho).performClick();
        // The echo button opens a dialog; its gallery button starts the image pick.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_gallery).performClick();
        IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals(5, gallery.requestCode);
        // a picked Uri that neither lookup turns into a path: a toast, and no cutting screen
        Robolectric.buildContentProvider(StartAndHomeTest.MediaStoreStandIn.class).create(MediaStore.AUTHORITY);
        shadowOf(edit).receiveResult(gallery.intent, RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        assertEquals("Load Image failed. Try again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(edit).getNextStartedActivityForResult());
        // A second attempt through the same dialog, this time with a real file.
        edit.findViewById(R.id.btnecho).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_gallery).performClick();
        gallery = shadowOf(edit).getNextStartedActivityForResult();
        Bitmap halves = solid(120, 80, Color.RED);
        // Columns 60 to 119 turn green, so the left half is red and the right half green and a
        // horizontal flip shows which side went where.
        for (int x = 60; x < 120; x++) for (int y = 0; y < 80; y++) halves.setPixel(x, y, Color.GREEN);
        File photo = save(new File(app.getFilesDir(), "photo.png"), halves);
        // A file Uri carries its own path, so the cutting screen should open with exactly this
        // path.
        shadowOf(edit).receiveResult(gallery.intent, RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        IntentForResult cut = shadowOf(edit).getNextStartedActivityForResult();
        opens(FreeCuttingScreen.class, cut.intent);
        assertEquals(photo.getPath(), cut.intent.getStringExtra("img_path"));
        assertEquals(104, cut.requestCode);

        // The cut itself is FreeCuttingScreen's test: it leaves its cut-out and starts this screen.
        FreeCuttingScreen.croppedBitmap = BitmapFactory.decodeFile(photo.getPath());
        // The echo screen starts from the croppedBitmap set above.
        EchoMirrorScreen echo = start(EchoMirrorScreen.class, null);
        idle();
        // Mirror mode, then the third frame; only the third of the twelve effect layers should
        // stay visible.
        echo.findViewById(R.id.btnmirror).performClick();
        echo.findViewById(R.id.frame3).performClick();
        for (int n = 1; n <= 12; n++) {
            // Effect ids are looked up by their names relmirrorEffe1 to relmirrorEffe12, so the
            // loop covers all twelve without listing them.
            int effect = echo.getResources().getIdentifier("relmirrorEffe" + n, "id", app.getPackageName());
            assertEquals("effect " + n, n == 3 ? View.VISIBLE : View.INVISIBLE, echo.findViewById(effect).getVisibility());
        }
        ImageView tile = echo.findViewById(R.id.imageCa);
        // Before the flip the tile's left edge at x = 0 is red, as in the source.
        assertEquals(Color.RED, shown(tile).getPixel(0, 40));
        echo.findViewById(R.id.flip).performClick();
        // The pixels are read from the bitmap the tile shows, so the flip must produce a mirrored
        // bitmap, not only draw the tile turned: x = 0 is now green and x = 119 red.
        assertEquals(Color.GREEN, shown(tile).getPixel(0, 40));
        assertEquals(Color.RED, shown(tile).getPixel(119, 40));

        idle();
        View touchable = echo.findViewById(R.id.touchable_view);
        echo.findViewById(R.id.btnechomirrordone).performClick();
        assertEquals(RESULT_OK, shadowOf(echo).getResultCode());
        assertTrue(echo.isFinishing());
        Bitmap capture = EchoMirrorScreen.mirrorBitmap;
        // The touchable view is redrawn into a bitmap of its own size and trimmed the same way, so
        // the capture must match it pixel for pixel.
        Bitmap drawn = Bitmap.createBitmap(touchable.getWidth(), touchable.getHeight(), Bitmap.Config.ARGB_8888);
        touchable.draw(new Canvas(drawn));
        assertTrue("the trimmed capture", EchoMirrorScreen.trimBitmap(drawn).sameAs(capture));
        // Trimming must have cut away empty columns, so the capture is narrower than the view.
        assertTrue(capture.getWidth() < touchable.getWidth());

        // The result for the cutting request is what puts the capture on the edit page, and the
        // very same Bitmap object must be shown.
        shadowOf(edit).receiveResult(cut.intent, RESULT_OK, new Intent());
        assertSame(capture, shown(edit.findViewById(R.id.echoimages)));
    }

    @Test
    public void editPageResetsAndAsksBeforeBackgroundChangeAndLeaving() throws Exception {
        Bitmap picture = solid(300, 300, Color.BLUE);
        ImageEditingScreen.finalBitmap = picture;
        EditingScreen edit = start(EditingScreen.class, null);
        ImageView main = edit.findViewById(R.id.mainimg);
        edit.findViewById(R.id.btnbgchange).performClick();
        // In this prompt the positive button is the one that declines: nothing is started after
        // it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertNull(shadowOf(edit).getNextStartedActivity());
        edit.findViewById(R.id.btnbgchange).performClick();
        // The negative button goes ahead and opens the background picker.
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_NEGATIVE).performClick();
        idle();
        IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        opens(ImageFullBackgroundScreen.class, pick.intent);
        assertEquals(105, pick.requestCode);
        File bg = save(new File(app.getFilesDir(), "bg.png"), solid(90, 160, Color.GREEN));
        // The result needs only the bg_path extra; the green file should then fill the main image.
        shadowOf(edit).receiveResult(pick.intent, RESULT_OK, new Intent().putExtra("bg_path", bg.getPath()));
        assertEquals(Color.GREEN, shown(main).getPixel(0, 0));
        // Reset must bring back the original finalBitmap object itself.
        edit.findViewById(R.id.btnedtreset).performClick();
        assertSame(picture, shown(main));

        // The back button asks first; its positive answer keeps the screen open.
        edit.findViewById(R.id.btneditback).performClick();
        AlertDialog leave = (AlertDialog) ShadowDialog.getLatestDialog();
        leave.getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(edit.isFinishing());
        // The system back key asks the same question.
        edit.onBackPressed();
        leave = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checks the label to pin that the confirming "YES" sits on the negative button.
        assertEquals("YES", leave.getButton(BUTTON_NEGATIVE).getText().toString());
        leave.getButton(BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void saveWritesJpegInAppFolderAndOpensIt() throws Exception {
        ImageEditingScreen.finalBitmap = solid(300, 300, Color.BLUE);
        EditingScreen edit = start(EditingScreen.class, null);
        idle();
        // Times taken on both sides of the click bound the milliseconds written into the file
        // name.
        long before = System.currentTimeMillis();
        edit.findViewById(R.id.btnsave).performClick();
        long after = System.currentTimeMillis();
        // The creations folder is the app-named folder in external storage; exactly one file must
        // appear there.
        File[] saved = creations().listFiles();
        assertEquals(1, saved.length);
        String name = saved[0].getName();
        assertTrue(name, name.matches("god_\\d+\\.jpg"));
        // Strips the "god_" prefix and ".jpg" suffix, so god_123.jpg gives 123.
        long millis = Long.parseLong(name.substring(4, name.length() - 4));
        assertTrue(before <= millis && millis <= after);
        // The options collect outMimeType while decoding, which proves the data is JPEG and not
        // only named so.
        BitmapFactory.Options info = new BitmapFactory.Options();
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath(), info);
        assertEquals("image/jpeg", info.outMimeType);
        View picture = edit.findViewById(R.id.maineditlay);
        // The saved image has the size of the maineditlay layout, so it is a capture of that view.
        assertEquals(picture.getWidth() + "x" + picture.getHeight(), jpeg.getWidth() + "x" + jpeg.getHeight());
        int centre = jpeg.getPixel(jpeg.getWidth() / 2, jpeg.getHeight() / 2);
        // JPEG compression shifts colours slightly, so the centre is checked against margins
        // rather than against Color.BLUE exactly.
        assertTrue(Color.blue(centre) > 230 && Color.red(centre) < 25 && Color.green(centre) < 25);
        Intent display = shadowOf(edit).getNextStartedActivity();
        opens(DisplayImageScreen.class, display);
        assertEquals(saved[0].getPath(), display.getStringExtra("imgPath"));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void myCreationsListsSavedJpegsAndOpensTheTappedOne() throws Exception {
        File dir = creations();
        for (String n : new String[]{"god_1.jpg", "god_2.jpg", "god_3.jpg"}) jpg(new File(dir, n));
        List<String> expected = new ArrayList<>();
        // The expected order is the reverse of whatever order File.list gives on this file system.
        for (String n : dir.list()) expected.add(new File(dir, n).getPath());
        Collections.reverse(expected);

        MyCreationScreen screen = openCreations();
        GridView grid = screen.findViewById(R.id.mycreationgrid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.txtnoimage).getVisibility());
        assertEquals(expected, listed(grid));
        // Builds a fresh cell for position 1 from the adapter and taps its thumbnail.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.ivImageThumb).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        opens(DisplayImageScreen.class, open);
        // The "from" extra is "adpt" when an image is opened from this list.
        assertEquals("adpt", open.getStringExtra("from"));
        assertEquals(expected.get(1), open.getStringExtra("imgPath"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void creationsListOnlyNamesEndingInLowerCaseJpg() throws Exception {
        // a file where the folder should be lists nothing
        File dir = jpg(new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name)));
        // With a file where the folder should be, the no-image text shows.
        assertEquals(View.VISIBLE, openCreations().findViewById(R.id.txtnoimage).getVisibility());
        // Removing the file lets creations() make a real folder at that path.
        assertTrue(dir.delete());
        creations();
        // Upper-case JPG, .jpeg and .png names must all be left out.
        for (String n : new String[]{"b.JPG", "c.jpeg", "d.png"}) jpg(new File(dir, n));
        MyCreationScreen screen = openCreations();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtnoimage).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.mycreationgrid).getVisibility());

        // Once a.jpg exists it is the only item listed.
        jpg(new File(dir, "a.jpg"));
        screen = openCreations();
        assertEquals(Arrays.asList(new File(dir, "a.jpg").getPath()), listed(screen.findViewById(R.id.mycreationgrid)));
    }

    @Test
    public void savedImageSharesDeletesAndCountsRatingAnswers() throws Exception {
        File image = jpg(new File(creations(), "god_7.jpg"));
        // The same intent is reused for every later start of the screen.
        Intent open = new Intent(app, DisplayImageScreen.class).putExtra("imgPath", image.getPath()).putExtra("from", "adpt");
        DisplayImageScreen shown = start(DisplayImageScreen.class, open);
        shown.findViewById(R.id.btndisimgshare).performClick();
        Intent chooser = shadowOf(shown).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent under EXTRA_INTENT; its stream must be the file Uri of
        // the image.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(image), send.getParcelableExtra(Intent.EXTRA_STREAM));

        shown.findViewById(R.id.btndisimgdelte).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Delete asks first, and the file is still there while the question shows.
        assertTrue(ask.isShowing() && image.exists());
        ask.getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(image.exists());

        // After the delete, the screen is reopened with the same intent until the rating prompt
        // appears.
        DisplayImageScreen prompted = exitUntilPrompt(open);
        answer(prompted, R.id.neverdi);
        // "Never" counts one in show_never, and the screen then opens the creations list.
        assertEquals(1, prefs().getInt("show_never", 0));
        opens(MyCreationScreen.class, shadowOf(prompted).getNextStartedActivity());
        prompted = exitUntilPrompt(open);
        // "Rate now" counts one in show_rate; after a single answer shownever stays false.
        answer(prompted, R.id.rate_nowdi);
        assertEquals(1, prefs().getInt("show_rate", 0));
        assertFalse(prefs().getBoolean("shownever", false));
        Intent store = shadowOf(prompted).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // "Rate now" starts a VIEW intent for the app's store page, and the creations list is
        // started right after it.
        assertEquals("http://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
        opens(MyCreationScreen.class, shadowOf(prompted).getNextStartedActivity());
    }

    @Test
    public void ratingPromptStopsAfterFiveNeversOrTwoRateNows() throws Exception {
        // A path that does not exist is enough here; only back presses and the prompt are checked.
        Intent open = new Intent(app, DisplayImageScreen.class).putExtra("imgPath", "/none.jpg");
        // Starting at 4, a single "never" reaches 5, which should set shownever.
        prefs().edit().putInt("show_never", 4).commit();
        answer(exitUntilPrompt(open), R.id.neverdi);
        assertEquals(5, prefs().getInt("show_never", 0));
        assertTrue(prefs().getBoolean("shownever", false));
        // With shownever set, six exits in a row never create a dialog and each finishes at once.
        for (int i = 0; i < 6; i++) {
            DisplayImageScreen screen = start(DisplayImageScreen.class, open);
            screen.findViewById(R.id.btndisimgback).performClick();
            assertNull(screen.ratingDialog);
            assertTrue(screen.isFinishing());
        }

        // Preferences cleared and show_rate preset to 1, so one more "rate now" makes 2 and sets
        // shownever.
        prefs().edit().clear().putInt("show_rate", 1).commit();
        answer(exitUntilPrompt(open), R.id.rate_nowdi);
        assertEquals(2, prefs().getInt("show_rate", 0));
        assertTrue(prefs().getBoolean("shownever", false));
    }

    @Test
    public void trimBitmapCropsToTheDrawnBox() {
        // A transparent 10x10 bitmap with a red block at columns 2 to 5 and rows 3 to 7.
        Bitmap block = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        for (int x = 2; x <= 5; x++) for (int y = 3; y <= 7; y++) block.setPixel(x, y, Color.RED);
        Bitmap box = EchoMirrorScreen.trimBitmap(block);
        // columns 2..5 give width 4, rows 3..7 height 5
        assertEquals("4x5", box.getWidth() + "x" + box.getHeight());
        // The trimmed box starts at the block's top-left pixel, so its pixel (0, 0) is red.
        assertEquals(Color.RED, box.getPixel(0, 0));

        // Nothing drawn: the box stays the whole bitmap.
        box = EchoMirrorScreen.trimBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        assertEquals("10x10", box.getWidth() + "x" + box.getHeight());
    }

    @Test
    public void echoViewFlowsEveryVisibleChildAndWantsTheirWidth() {
        // Built with no attributes.
        EchoView flow = new EchoView(app, null);
        // Widths 50, 100, 100 and 100; the first child is hidden below.
        int[] widths = {50, 100, 100, 100};
        for (int w : widths) {
            ImageView child = new ImageView(app);
            child.setImageBitmap(solid(w, 40, Color.RED));
            flow.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // A GONE child must take no room in either measuring or layout.
        flow.getChildAt(0).setVisibility(View.GONE);
        // Under AT_MOST 1000 the view wants only the sum of the visible widths, 100 + 100 + 100 =
        // 300, and not 350.
        flow.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        assertEquals(300, flow.getMeasuredWidth());
        // With an exact size the children are laid out side by side from 0.
        flow.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        flow.layout(0, 0, 1000, 1000);
        for (int i = 1; i < widths.length; i++) {
            // Index i - 1 because the hidden child takes no place: child 1 sits at 0, child 2 at
            // 100, child 3 at 200, each 100 wide.
            assertEquals("child " + i, (i - 1) * 100 + "," + 100, flow.getChildAt(i).getLeft() + "," + flow.getChildAt(i).getWidth());
        }
    }

    /** Exits until an even draw shows the rating prompt; odd draws leave at once. */
    private DisplayImageScreen exitUntilPrompt(Intent open) {
        // Capped at 64 tries, so a prompt that never appears fails the test instead of looping.
        for (int i = 0; i < 64; i++) {
            DisplayImageScreen screen = start(DisplayImageScreen.class, open);
            screen.findViewById(R.id.btndisimgback).performClick();
            // The screen with its dialog still open is returned so the caller can answer it.
            if (screen.ratingDialog != null && screen.ratingDialog.isShowing()) return screen;
            // Without a prompt the back press must finish the screen at once.
            assertTrue(screen.isFinishing());
        }
        fail("no rating prompt in 64 exits");
        return null;
    }

    private void answer(DisplayImageScreen screen, int button) {
        screen.ratingDialog.findViewById(button).performClick();
        // Runs tasks posted with delays up to 100 ms, so the dismissal and what follows an answer
        // have happened before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(screen.ratingDialog.isShowing());
    }

    private MyCreationScreen openCreations() throws InterruptedException {
        MyCreationScreen screen = start(MyCreationScreen.class, null);
        // Waits until the latest dialog has closed before the grid is read.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup runs create, start, resume and makes the activity visible, so its views are laid
        // out.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void opens(Class<?> screen, Intent intent) {
        // Compares only the class name of the intent's target component.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /**
     * Collects the adapter's items; the tests compare them with lists of file paths.
     */
    private static List<Object> listed(GridView grid) {
        ListAdapter adapter = grid.getAdapter();
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) items.add(adapter.getItem(i));
        return items;
    }

    private File creations() {
        // The app-named folder in external storage, where the tests expect saved images to be.
        File dir = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));
        dir.mkdirs();
        return dir;
    }

    private SharedPreferences prefs() {
        // The preferences file that holds show_never, show_rate and shownever.
        return app.getSharedPreferences("apprater", Context.MODE_PRIVATE);
    }

    private static Bitmap shown(View view) {
        // Any drawable other than a BitmapDrawable makes this throw ClassCastException.
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    private static Bitmap solid(int width, int height, int colour) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    private static File jpg(File file) throws Exception {
        // A 40x40 yellow image, saved as JPEG unless the name ends in .png.
        return save(file, solid(40, 40, Color.YELLOW));
    }

    private static File save(File file, Bitmap bitmap) throws Exception {
        // Parent folders are made first, so nested paths can be written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 only matters for JPEG, since PNG is lossless.
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Idles the main looper until done, for at most 5 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of a 10 ms sleep and an idle: the sleep gives other threads time and
        // the idle runs what they posted to the main thread.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // The final check makes a timeout fail with a message.
        assertTrue("waited 5 s", done.getAsBoolean());
    }

    private static void idle() {
        // Runs the tasks due now on the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

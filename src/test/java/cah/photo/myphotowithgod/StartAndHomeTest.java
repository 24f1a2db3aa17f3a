/*
 * Runs the start and home screens under Robolectric and checks them through shadow state instead
 * of system services. The checks cover the splash's stored date and scheduled alarm, the reminder
 * receiver's behaviour over two calls, and the first-run extraction of the bundled zip, compared
 * entry by entry. They also cover the Intents and results of the home buttons. Every test starts
 * with camera and storage permissions granted. Tests that must not extract create the god_data
 * folder first, through openHome. Drawer slides and extraction results advance only while the main
 * looper is driven, so settle and awaitUnzip pump it in bounded loops before asserting.
 */
package cah.photo.myphotowithgod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.zip.CRC32;

/**
 * The start, the daily reminder, the first-run data and the home screen (camera, gallery,
 * drawer, exit), run the way the launcher and the home buttons join them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartAndHomeTest {

    private Application app;

    @Before
    public void grantPermissions() {
        app = RuntimeEnvironment.getApplication();
        // Tests that need a denial revoke these grants explicitly.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void launcherStoresTodayArmsReminderAndOpensHomeAfterThreeSeconds() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The date is read on both sides of the splash build. A run that crosses midnight then
        // still passes, because the stored value only has to equal one of the two dd-MM-yyyy
        // strings.
        String before = today();
        Activity splash = Robolectric.buildActivity(SpalshScreen.class, launch).setup().get();
        String after = today();
        // Confirms the manifest's launcher entry is SpalshScreen, so building that class directly
        // matches a real launch.
        assertEquals(SpalshScreen.class.getName(), launch.getComponent().getClassName());

        String stored = app.getSharedPreferences("notificationpref", Context.MODE_PRIVATE)
                .getString("isappopendailykey", null);
        assertTrue(stored, before.equals(stored) || after.equals(stored));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // Only the time of day is compared, in the local zone, so the day the trigger falls on
        // does not matter.
        assertEquals("10:10:00", new SimpleDateFormat("HH:mm:ss").format(at.getTime()));
        assertTrue(shadowOf(alarm.operation).isBroadcastIntent());
        assertEquals(DaySkipUsingNotificationHandler.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // The delay is pinned from both sides. At 2900 ms nothing has started; the next 100 ms
        // reach 3000 ms, when the home Intent appears and the splash is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartingScreen.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void reminderResetsADateFlagThenNotifiesWithAnIntentOpeningHome() {
        SharedPreferences prefs = app.getSharedPreferences("notificationpref", Context.MODE_PRIVATE);
        // A stored date models an app already opened today.
        prefs.edit().putString("isappopendailykey", today()).commit();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        DaySkipUsingNotificationHandler receiver = new DaySkipUsingNotificationHandler();

        // The first call, with a date in the flag, posts nothing and rewrites the flag to "no".
        receiver.onReceive(app, new Intent(app, DaySkipUsingNotificationHandler.class));
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        assertEquals("no", prefs.getString("isappopendailykey", null));

        // The second call finds "no" and posts one notification. So two reminders with no app
        // start between them notify exactly once.
        receiver.onReceive(app, new Intent(app, DaySkipUsingNotificationHandler.class));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertTrue(shadowOf(posted.get(0).contentIntent).isActivityIntent());
        assertEquals(StartingScreen.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void firstRunAndAStartAfterACutShortOneExtractTheArchive() throws Exception {
        // No god_data folder exists yet, so setup starts the first-run extraction with its
        // progress dialog, and awaitUnzip waits for that dialog to close.
        StartingScreen home = Robolectric.buildActivity(StartingScreen.class).setup().get();
        awaitUnzip();
        assertFalse(home.isFinishing());

        // The entries of the bundled archive, from its central directory (names, sizes, CRCs).
        File copy = new File(app.getCacheDir(), "asset.zip");
        // The asset is copied to a real file because zip4j's ZipFile reads from a file path.
        try (InputStream in = app.getAssets().open("god_data.zip")) {
            Files.copy(in, copy.toPath());
        }
        int backgrounds = 0, stickers = 0;
        // getFileHeaders returns a raw list, hence the Object loop variable and the cast.
        for (Object header : new ZipFile(copy).getFileHeaders()) {
            FileHeader entry = (FileHeader) header;
            if (entry.isDirectory()) {
                continue;
            }
            backgrounds += entry.getFileName().startsWith("god_data/bgcat/") ? 1 : 0;
            stickers += entry.getFileName().startsWith("god_data/Sticker/") ? 1 : 0;
            // Each entry must exist at its archive path with the archive's uncompressed size and
            // CRC-32. A truncated or corrupt file fails with the entry name as the message.
            File file = new File(app.getFilesDir(), entry.getFileName());
            assertTrue(entry.getFileName(), file.isFile());
            assertEquals(entry.getFileName(), entry.getUncompressedSize(), file.length());
            assertEquals(entry.getFileName(), entry.getCrc32(), crc(file));
        }
        // Both folders must be non-empty and hold exactly as many items as the archive lists, so
        // extra and missing files both fail.
        assertTrue(backgrounds > 0 && stickers > 0);
        assertEquals(backgrounds, new File(app.getFilesDir(), "god_data/bgcat").list().length);
        assertEquals(stickers, new File(app.getFilesDir(), "god_data/Sticker").list().length);

        // Deleting one extracted background models an interrupted extraction; each later start
        // must restore it.
        File sample = new File(app.getFilesDir(), "god_data/bgcat").listFiles()[0];
        startAfterCutShortExtraction(sample);
        // below API 23 the permissions come with the install: the start extracts without asking
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        startAfterCutShortExtraction(sample);
    }

    @Test
    public void missingArchiveToastsFileNotFoundAndFinishes() {
        // An existing god_data folder skips the first-run extraction.
        assertTrue(new File(app.getFilesDir(), "god_data").mkdirs());
        // With the folder present, no dialog appears at setup. The dialog awaited later therefore
        // belongs only to the task started by hand.
        StartingScreen home = Robolectric.buildActivity(StartingScreen.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());

        // UnzipTask is an inner class, so it is created through the activity instance. The named
        // asset does not exist, so the task reports it with a toast and finishes the activity.
        home.new UnzipTask("absent.zip", "god789", "absent.zip").execute();
        awaitUnzip();
        assertEquals("File Not Found", ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
    }

    @Test
    public void cameraButtonCaptureResultOpensCuttingWithThePhotoPath() {
        // scanned is static and outlives a single test, so it is cleared before the provider
        // records a path.
        MediaStoreStandIn.scanned = null;
        // Registering MediaStoreStandIn under the media store authority makes calls to that
        // authority reach it.
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY);
        StartingScreen home = openHome();
        // without the camera permission the click asks for it, and a denial starts nothing
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        home.findViewById(R.id.btncamera).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // Draining any pending start-for-result lets the null check below see only what the denial
        // causes.
        shadowOf(home).getNextStartedActivityForResult();
        // The result is delivered with request code 1; a denial must start nothing.
        home.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        home.findViewById(R.id.btncamera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Request code 4 marks the capture; receiveResult hands the same code back to
        // onActivityResult.
        assertEquals(4, camera.requestCode);
        assertNotNull(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // The data Intent is null, as for a capture written to EXTRA_OUTPUT. The path passed to
        // FreeCuttingScreen must equal the one the provider recorded in call.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent cutting = shadowOf(home).getNextStartedActivity();
        assertEquals(FreeCuttingScreen.class.getName(), cutting.getComponent().getClassName());
        assertEquals(MediaStoreStandIn.scanned, cutting.getStringExtra("fc_isFromMain"));
    }

    @Test
    public void galleryButtonPickResultOpensCuttingWithThePickedPath() throws Exception {
        StartingScreen home = openHome();
        home.findViewById(R.id.btngallery).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        // Request code 5 marks the gallery pick.
        assertEquals(5, picker.requestCode);

        // A file Uri of a real file is returned as the pick, so the expected extra is that file's
        // absolute path.
        File photo = new File(app.getFilesDir(), "picked.jpg");
        assertTrue(photo.createNewFile());
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent cutting = shadowOf(home).getNextStartedActivity();
        assertEquals(FreeCuttingScreen.class.getName(), cutting.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), cutting.getStringExtra("fc_isFromMain"));

        // a picked Uri that neither lookup turns into a path: a toast, and no cutting screen
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY);
        // Once the provider is registered, a content Uri in the images collection queries to a
        // cursor with an _id column and no rows.
        home.findViewById(R.id.btngallery).performClick();
        picker = shadowOf(home).getNextStartedActivityForResult();
        // Clearing leftover starts makes the final null check refer only to this result.
        shadowOf(home).clearNextStartedActivities();
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        assertEquals("Load Image failed. Try again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void drawerItemsStartTheirIntentsAndCloseTheDrawer() {
        StartingScreen home = openHome();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);

        // drawerItem opens the drawer, clicks the item and waits for it to close, so every item
        // also checks that the drawer shuts after its Intent starts.
        Intent more = drawerItem(home, drawer, R.id.moreapps_ly);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertTrue(more.getDataString(), more.getDataString().startsWith("https://play.google.com/store/apps/developer?id="));

        Intent rate = drawerItem(home, drawer, R.id.rateus_ly);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=" + app.getPackageName(), rate.getDataString());

        // Sharing goes through a chooser; the ACTION_SEND Intent is carried as the chooser's
        // EXTRA_INTENT.
        Intent chooser = drawerItem(home, drawer, R.id.shareapp_ly);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + app.getPackageName()));

        Intent policy = drawerItem(home, drawer, R.id.privacypolicy_ly);
        assertEquals(PrivacyPolicyActivity.class.getName(), policy.getComponent().getClassName());
        // The Intent from the drawer builds the policy page, whose WebView must load the bundled
        // HTML asset.
        Activity page = Robolectric.buildActivity(PrivacyPolicyActivity.class, policy).setup().get();
        WebView web = page.findViewById(R.id.wvprivacy);
        assertEquals("file:///android_asset/privacyoption.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void backClosesAnOpenDrawerElseAsksBeforeExiting() {
        StartingScreen home = openHome();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        home.findViewById(R.id.draweriv).performClick();
        // settle returns false on timeout, so a stuck drawer fails the assert rather than hanging
        // the test.
        assertTrue(settle(home, drawer, true));

        // Back with the drawer open only closes it and shows no dialog.
        home.onBackPressed();
        assertTrue(settle(home, drawer, false));
        assertNull(ShadowDialog.getLatestDialog());

        // Back with the drawer closed shows the exit dialog. "No" dismisses it once the looper
        // idles, and the activity stays.
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.btndi_no).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        // "Yes" finishes the activity at once, with no idle needed.
        again.findViewById(R.id.btndi_yes).performClick();
        assertTrue(home.isFinishing());
    }

    /**
     * The device's media store, as Android asks it when a camera Intent of an app targeting SDK 27
     * carries a file Uri: it scans the file (the path is kept) and hands back its content Uri. Its
     * queries find no file path (no DATA column, no row).
     */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Static so the test can read what the provider instance built by Robolectric received.
         */
        static String scanned;
        @Override public boolean onCreate() { return true; }
        /**
         * The path arrives as call's second argument and is kept. The returned Bundle carries a
         * content Uri under EXTRA_STREAM.
         */
        @Override public Bundle call(String method, String path, Bundle extras) {
            scanned = path;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));
            return out;
        }
        /**
         * The cursor has only an _id column and no rows, so a path lookup through query finds
         * nothing.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return new MatrixCursor(new String[]{"_id"}); }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The home screen with its data already in place, so no extraction runs. */
    private StartingScreen openHome() {
        // The existing folder makes StartingScreen skip extraction, as the missing-archive test
        // shows.
        new File(app.getFilesDir(), "god_data").mkdirs();
        return Robolectric.buildActivity(StartingScreen.class).setup().get();
    }

    /** Opens the drawer with its icon, clicks the item, returns its Intent once the drawer closed. */
    private static Intent drawerItem(StartingScreen home, DrawerLayout drawer, int item) {
        home.findViewById(R.id.draweriv).performClick();
        assertTrue(settle(home, drawer, true));
        home.findViewById(item).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertNotNull(started);
        assertTrue(settle(home, drawer, false));
        return started;
    }

    /** Draws the window frame by frame (the drawer slides only while drawn) until it is open or shut. */
    private static boolean settle(Activity activity, DrawerLayout drawer, boolean open) {
        // The same frame pumping as the launcher run, capped at 200 frames, about 3.2 s of fake
        // time.
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 200 && drawer.isDrawerOpen(GravityCompat.START) != open; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
        return drawer.isDrawerOpen(GravityCompat.START) == open;
    }

    /** Leaves what an extraction cut short leaves (the archive's copy, a file missing), then starts home. */
    private void startAfterCutShortExtraction(File missing) throws Exception {
        assertTrue(missing.delete());
        // An empty god_data.zip copy is left in the files directory. The start must still restore
        // the missing file.
        Files.write(new File(app.getFilesDir(), "god_data.zip").toPath(), new byte[0]);
        Robolectric.buildActivity(StartingScreen.class).setup();
        awaitUnzip();
        assertTrue(missing.isFile());
    }

    /** Waits (bounded) for UnzipTask's worker thread, then for its result on the main looper. */
    private static void awaitUnzip() {
        // Relies on the extraction having shown a progress dialog; without one the assert fails.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotNull(progress);
        // Real 10 ms sleeps, up to 1000 of them (about 10 s), give the off-looper work time. Each
        // idle delivers posted results such as the dialog's dismissal.
        for (int i = 0; i < 1000 && progress.isShowing(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(progress.isShowing());
    }

    private static String today() {
        // Uses the same dd-MM-yyyy pattern as the stored launch date it is compared with.
        return new SimpleDateFormat("dd-MM-yyyy").format(new Date());
    }

    private static long crc(File file) throws Exception {
        CRC32 crc = new CRC32();
        // The whole file is read into memory. getValue returns the same unsigned 32-bit value that
        // getCrc32 gives for each entry.
        crc.update(Files.readAllBytes(file.toPath()));
        return crc.getValue();
    }
}

/*
 * Drives the app from its manifest launcher entry the way a user would. It grants the permissions
 * that the package info lists and builds the launcher activity. It then moves the main looper past
 * the splash delay and builds whichever activity the splash started. Finally it taps the drawer
 * icon and renders frames until the drawer reports open. After each of the three stages, save
 * draws the decor view into a bitmap and writes it as a PNG, so the looper is idled before each
 * save to make the picture current.
 */
package cah.photo.myphotowithgod;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (mvn test -Pstart), not a test: opens the launcher activity that the manifest names,
 * grants the permissions that the app asks for, lets the splash's 3 s pass and saves screenshots of
 * the splash, the home screen and its open drawer under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LauncherStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // requestedPermissions holds the package's declared uses-permission names. Granting them
        // all up front makes the screens' permission checks pass.
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(asked);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = open(launch);
        save(splash, "1-splash");

        // Three seconds of fake main-looper time let the splash's delayed start run. The started
        // Intent is then taken from the splash's recorded starts and built for real in open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity home = open(shadowOf(splash).getNextStartedActivity());
        // Draining tasks posted during setup lets the screenshot show the settled home screen.
        shadowOf(Looper.getMainLooper()).idle();
        save(home, "2-home");

        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        home.findViewById(R.id.draweriv).performClick();
        View decor = home.getWindow().getDecorView();
        // One scratch bitmap is reused for every frame; it only gives draw a target.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // The drawer slides only as frames are drawn, so each pass advances one 16 ms frame and
        // draws. The 100-frame cap, about 1.6 s of fake time, ends the loop even if the drawer
        // never opens, and the printed line shows that outcome.
        for (int frame = 0; frame < 100 && !drawer.isDrawerOpen(GravityCompat.START); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
        save(home, "3-home-drawer");
        System.out.println("Showing: " + home.getClass().getSimpleName()
                + (drawer.isDrawerOpen(GravityCompat.START) ? " with its drawer open" : ""));
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the named component is not an Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, post-create, resume and visible, so the decor view has been
        // laid out and has a size before save draws it.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        System.out.println("Opened " + screen.getSimpleName());
        return activity;
    }

    private static void save(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size. At w360dp-h640dp-xxhdpi, which is 3x
        // density, that is about 1080 by 1920 pixels.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        File file = new File("target/screens/" + name + ".png");
        // The relative path resolves against the run's working directory. mkdirs returns false
        // when the folder already exists, and that result is ignored.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 does not change the output.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}

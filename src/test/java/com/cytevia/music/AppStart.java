/*
 * Runs the app once, the way a user would first see it, and records the result. start brings up
 * the servers and the device with the chosen music folder, and copies the folder's lyric files to
 * where the app reads them. AsyncTasks are routed to a paused executor, so background work only
 * runs inside settle. The test then launches the launcher activity, lets it settle, answers the
 * storage prompt with a grant and settles again. Finally it draws the decor view into a PNG and
 * prints the visible texts and the texts inside the closed drawers.
 */
package com.cytevia.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytevia.music.device.Device;
import com.cytevia.music.server.ServerStandIn;
import com.cytevia.music.util.FileStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;

/**
 * Starts the app as a launcher does, on the device stand-ins, with the music folder named by
 * -Dmusic (default stubs/music); writes target/app-start.png and prints the texts on screen.
 * Not a test: run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The music system property overrides Device.SAMPLE_MUSIC; a relative path resolves
        // against the working directory.
        File music = new File(System.getProperty("music", Device.SAMPLE_MUSIC.getPath()));
        // The servers the app names answer from the server stand-in, its proxy.
        ServerStandIn.start();
        Device.install(app, music);
        // Lyric files the user keeps go where the app looks for them.
        File[] lyrics = music.listFiles((dir, name) -> name.endsWith(".lrc"));
        // listFiles returns null when the folder is missing or unreadable, which the loop treats
        // as having no lyrics.
        new File(FileStorage.lyricDir).mkdirs();
        for (File lrc : lyrics == null ? new File[0] : lyrics) {
            // REPLACE_EXISTING lets a rerun overwrite lyrics copied earlier instead of failing
            // with FileAlreadyExistsException.
            Files.copy(lrc.toPath(), new File(FileStorage.lyricDir, lrc.getName()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        PausedExecutorService background = new PausedExecutorService();
        // From here on, AsyncTask work queues on background and runs only when settle calls
        // runAll.
        ShadowPausedAsyncTask.overrideExecutor(background);

        Activity activity = launch(app);
        // A short settle lets the first screen and its permission request appear before the grant
        // is given.
        settle(background, Duration.ofMillis(200));
        allowStorage(activity);
        // A longer settle after the grant lets the work the grant triggers, and its delayed posts,
        // finish before the capture.
        settle(background, Duration.ofSeconds(1));

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and the NATIVE graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window written to " + png.getAbsolutePath());
        System.out.println("Texts on screen:");
        printTexts(window, false);
        System.out.println("Drawer (closed):");
        printTexts(window, true);
        ServerStandIn.stop();
        background.shutdown();
    }

    /** Starts the activity of the manifest's MAIN/LAUNCHER filter, resumed and visible. */
    static Activity launch(Application app) throws ClassNotFoundException {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The activity comes from the manifest's launcher filter rather than a fixed class, so the
        // test starts whatever the app declares there.
        ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        intent.setClassName(info.packageName, info.name);
        Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        // setup() takes the activity through create, start, postCreate and resume, and makes it
        // visible.
        return controller.setup().get();
    }

    /** The user answers the app's storage prompt with "allow", as the system delivers it. */
    static void allowStorage(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Null means the app requested nothing, and nothing is answered then.
        if (request != null) {
            // The grant is recorded on the device first, so permission checks made inside the
            // result callback already see it.
            Device.grantStorage(activity.getApplication());
            // One PERMISSION_GRANTED per requested permission, in the same order: two requested
            // permissions give {GRANTED, GRANTED}.
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
    }

    /** Runs the main looper and the background tasks until both are quiet, then the given time. */
    static void settle(PausedExecutorService background, Duration time) {
        // Idling the looper can queue background tasks, and running those can post back to the
        // looper, so the two alternate until runAll finds nothing.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
        // Advancing the clock by time fires the delayed posts due within it; the second loop then
        // drains whatever those posts started.
        shadowOf(Looper.getMainLooper()).idleFor(time);
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
    }

    /** Prints the visible texts, of the screen or (drawer true) of the closed drawers only. */
    private static void printTexts(View view, boolean drawer) {
        // In drawer mode nothing prints at this level. Texts print only once a closed drawer is
        // reached below and the flag is passed on as false.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && !drawer) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // Any DrawerLayout child with a gravity counts as a drawer. In screen mode it is
                // visited only if visible; in drawer mode it is always visited, so closed drawers
                // are reached.
                boolean closedDrawer = group instanceof DrawerLayout
                        && ((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity != Gravity.NO_GRAVITY;
                if (child.getVisibility() == View.VISIBLE || drawer && closedDrawer) {
                    // Inside a drawer the flag becomes false, so that drawer's visible texts print
                    // and its nested groups are searched as on screen.
                    printTexts(child, drawer && !closedDrawer);
                }
            }
        }
    }
}

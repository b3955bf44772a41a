/*
 * Runs the whole app under Robolectric with native graphics and saves a PNG of every screen and
 * dialog it reaches. start() launches the manifest's launcher intent, then advances looper time in
 * 100 ms steps. On each step it grants any new permission request, follows each newly started
 * activity by stopping the old screen and launching the next, and captures each dialog that newly
 * appears. launch() and save() share the shot counter, so file names are numbered in the order
 * they were captured.
 */
package com.cyralin.mopnovel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.Window;

import com.cyralin.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * The start command (README "Start"): the stub server, then the app from the manifest's launcher
 * intent as a launcher starts it. The app's own navigation runs (splash, the permission gate, where
 * the reader says yes, home); each screen and dialog it shows is saved as a PNG in screens.dir.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * The output directory comes from the screens.dir system property, or target/screens relative
     * to the working directory when the property is unset.
     */
    private final File dir = new File(System.getProperty("screens.dir", "target/screens"));
    /**
     * Incremented before each save, so the first file is numbered 01.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        StubServer.startForTests();
        dir.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<? extends Activity> screen = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ShadowActivity.PermissionsRequest answered = null;
        Dialog dialog = null;
        // the app's time runs on until it shows nothing new for 8 s
        for (int tick = 0; tick < 80; tick++) {
            // Each pass advances 100 ms of looper time, so 80 quiet passes make the 8 s. Any new
            // screen or dialog resets tick and starts the count again. The short real sleep gives
            // work on real threads wall-clock time to post its results back to the looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            ShadowActivity shadow = shadowOf(screen.get());
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            // getLastRequestedPermission keeps returning the same request, so comparing by
            // identity with the last one answered stops it from being answered on every pass.
            if (request != null && request != answered) {
                answered = request;
                // The grant goes to the shadow application as well as the callback, so later
                // permission checks agree with the all-granted results passed below.
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                screen.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            Intent next = shadow.getNextStartedActivity();
            if (next != null && next.getComponent() != null) {   // none: the system's permission dialog, answered above
                // The old screen is paused and stopped as it would be when another activity comes
                // to the front. It is destroyed only if it finished itself.
                screen.pause().stop();
                if (screen.get().isFinishing()) {
                    screen.destroy();
                }
                screen = launch(next);
                tick = 0;
            }
            Dialog latest = ShadowDialog.getLatestDialog();
            // isShowing skips dialogs that are already dismissed, and the identity check against
            // the last saved dialog keeps the same dialog from being saved twice.
            if (latest != null && latest != dialog && latest.isShowing()) {
                dialog = latest;
                save(dialog.getWindow(), "dialog");
                tick = 0;
            }
        }
        // After 8 s with nothing new, the current screen is saved once more, so the last file
        // shows the state it settled into.
        save(screen.get().getWindow(), screen.get().getClass().getSimpleName());
    }

    private ActivityController<? extends Activity> launch(Intent intent) throws Exception {
        // The class comes from the intent's explicit component. The loop only follows intents that
        // have one.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        save(controller.get().getWindow(), type.getSimpleName());
        return controller;
    }

    private void save(Window window, String name) throws Exception {
        View root = window.getDecorView();
        // A window that has not been laid out yet has width 0. It is then measured at exactly 720
        // px wide and at most 1280 px high, which at xhdpi's 2x density is the 360x640 dp
        // configured for the class.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // %02d pads the counter, so the third shot, taken of MainActivity, is saved as
        // 03-MainActivity.png.
        File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}

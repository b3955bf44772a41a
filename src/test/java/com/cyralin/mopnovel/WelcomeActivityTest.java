/*
 * Robolectric tests of the splash screen: its hand-off to the home screen, and the permission gate
 * it opens when permissions are missing. With three permissions granted and a book on the shelf,
 * the launcher intent leads through the splash to a home screen on the shelf tab. With no
 * permissions, the splash starts PermissionActivity with INTENT_FROM "1". Granting the request
 * sends the app back to the splash and finishes the gate, while denying it shows a dialog whose
 * confirm button asks again. The stub server is started once for the class.
 */
package com.cyralin.mopnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cyralin.novel.data.BookDataManager;
import com.cyralin.novel.model.RecommendBooks;
import com.cyralin.novel.ui.avtivity.PermissionActivity;
import com.cyralin.novel.ui.fragment.BookRecommendFragment;
import com.cyralin.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.startForTests();
    }

    @Test
    public void theLauncherIntentGoesThroughTheSplashToHomeOnTheShelfTab() {
        Application app = RuntimeEnvironment.getApplication();
        // These are granted before the splash starts, so it skips the gate and goes on to home.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        RecommendBooks book = new RecommendBooks();
        book.setBookid("1001");
        // With a book on the shelf, home is expected to open on the shelf tab rather than the
        // store.
        BookDataManager.getInstance().addToCollection(book);

        // Uses the package manager's launcher intent, the same intent the system would use to
        // start the app.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // Two seconds of looper time lets the splash's delayed hand-off to home run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        // Home is built from the splash's own intent, so whatever extras the splash set reach
        // MainActivity.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, home).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.get().findViewById(R.id.menu_shelf).isSelected());
        assertTrue(main.get().getSupportFragmentManager().getFragments().get(0) instanceof BookRecommendFragment);
        // The class has no @After, so the test destroys its home screen itself.
        main.destroy();
    }

    @Test
    public void withoutPermissionsTheGateAsksAndTheGrantReturnsToTheSplash() {
        // No permissions are granted in this test, so setup alone already starts the gate.
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent gate = shadowOf(splash).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), gate.getComponent().getClassName());
        assertEquals("1", gate.getStringExtra("INTENT_FROM"));

        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, gate).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(permission).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // 0 is PackageManager.PERMISSION_GRANTED, given for each requested permission.
        permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0, 0});
        assertEquals(WelcomeActivity.class.getName(), shadowOf(permission).getNextStartedActivity().getComponent().getClassName());
        assertTrue(permission.isFinishing());
    }

    @Test
    public void aDenialsDialogAsksAgainOnConfirm() {
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest denied = shadowOf(permission).getLastRequestedPermission();
        // -1 is PackageManager.PERMISSION_DENIED, given for each requested permission.
        permission.onRequestPermissionsResult(denied.requestCode, denied.requestedPermissions, new int[]{-1, -1, -1});

        ShadowDialog.getLatestDialog().findViewById(R.id.text_right).performClick();   // 立即开启
        // A different request object shows that requestPermissions was called again after the
        // confirm.
        assertNotSame(denied, shadowOf(permission).getLastRequestedPermission());
    }
}

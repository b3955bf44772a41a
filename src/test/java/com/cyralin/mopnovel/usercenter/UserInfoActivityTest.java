/*
 * Tests the profile screen against the server. A name typed in the dialog and an avatar taken with
 * the camera are saved to the reader's Store.Account. A blank name is refused before any request
 * is made. The city list appears in pinyin order, and the picked city is stored by both name and
 * code. Each test opens the screen through UserInfoActivity.Companion.start after sign-in, and
 * ScreenTest destroys it afterwards.
 */
package com.cyralin.mopnovel.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.TransitionDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.message.ScreenTest;
import com.cyralin.mopnovel.util.CaptureFiles;
import com.cyralin.stubserver.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest extends ScreenTest {

    /**
     * The reader must be signed in before start. The intent that the companion start fires is read
     * back and handed to ScreenTest.start.
     */
    private UserInfoActivity open(String openId) throws InterruptedException {
        signIn(openId);
        Application app = RuntimeEnvironment.getApplication();
        UserInfoActivity.Companion.start(app, null, null);
        return start(UserInfoActivity.class, shadowOf(app).getNextStartedActivity());
    }

    /**
     * Taps the name row, fills the input of the dialog that appears and presses the dialog's right
     * button. It does not wait, so callers poll for the outcome.
     */
    private static void enterName(UserInfoActivity activity, String name) {
        activity.findViewById(R.id.layUserInfoName).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_input)).setText(name);
        dialog.findViewById(R.id.tv_right).performClick();
    }

    @Test
    public void aNewNameAndACameraAvatarAreSavedOnTheServer() throws Exception {
        UserInfoActivity activity = open("profile-reader");
        Store.Account account = server.store.findAccount("profile-reader");
        enterName(activity, "新昵称");
        idleUntil(() -> "新昵称".equals(account.userName));
        assertEquals("新昵称", account.userName);

        // The avatar dialog's first item starts an activity for result, and that intent is kept so
        // the reply can be delivered to it.
        activity.findViewById(R.id.layUserInfoAvatar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A 30 by 50 PNG is written to CaptureFiles.capturePath before the result is delivered
        // with null data, so the screen has to get the picture from that file.
        ImageIO.write(new BufferedImage(30, 50, BufferedImage.TYPE_INT_RGB), "png", new File(CaptureFiles.capturePath));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        idleUntil(() -> account.headpic != null);
        // The saved headpic must be an img?id= URL on the test server, so the picture went through
        // an upload rather than being stored inline.
        assertTrue(account.headpic.startsWith(server.baseUrl() + "img?id="));

        ImageView avatar = activity.findViewById(R.id.ivUserInfoAvatar);
        idleUntil(() -> avatar.getDrawable() instanceof TransitionDrawable);   // the placeholder fades into the picture
        // The drawable's bounds, mapped through the image matrix, give the area the picture covers
        // in the view. The picture is 30 by 50, not square, so covering the whole view means it
        // was scaled to fill, with cropping, not fitted inside.
        RectF shown = new RectF(avatar.getDrawable().getBounds());
        avatar.getImageMatrix().mapRect(shown);
        assertTrue(avatar.getWidth() > 0 && shown.contains(0, 0, avatar.getWidth(), avatar.getHeight()));   // it fills the circle
    }

    @Test
    public void anEmptyNameIsRefusedAndNothingIsSent() throws Exception {
        UserInfoActivity activity = open("empty-name-reader");
        String before = server.store.findAccount("empty-name-reader").nick;
        // Two spaces count as empty, so the input is trimmed before the check. The dialog stays
        // open and the store's nick does not change.
        enterName(activity, "  ");
        assertEquals("昵称不可为空!", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before, server.store.findAccount("empty-name-reader").nick);
    }

    @Test
    public void theCityListComesInPinyinOrderAndThePickedCityIsSaved() throws Exception {
        UserInfoActivity activity = open("city-reader");
        activity.findViewById(R.id.layUserInfoCity).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<CharSequence> items = List.of(shadowOf(dialog).getItems());
        // Each item is an initial letter, two spaces and the city name, sorted by that letter. The
        // three C cities must appear in exactly the order asserted.
        assertEquals(List.of("A  安庆市", "B  北京市", "C  长沙市", "C  成都市", "C  重庆市"), items.subList(0, 5));
        // Item 1 is the second entry above. The store is polled for that name, and the city code
        // is checked only once the name has arrived.
        shadowOf(dialog).clickOnItem(1);
        idleUntil(() -> "北京市".equals(server.store.findAccount("city-reader").cityName));
        assertEquals("110100", server.store.findAccount("city-reader").cityCode);
    }
}

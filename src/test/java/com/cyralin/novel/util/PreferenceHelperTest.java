/*
 * Checks that PreferenceHelper stores an object under a key and reads it back as the same type,
 * after init is called again on the same "test" file; a key that was never written reads as null.
 */
package com.cyralin.novel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.cyralin.novel.bean.ActiveLogInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperTest {

    @Test
    public void objectSurvivesARoundTripThroughThePreferences() {
        PreferenceHelper.init(RuntimeEnvironment.getApplication(), "test", Context.MODE_PRIVATE);
        ActiveLogInfo info = new ActiveLogInfo();
        info.urlfrom = "shelf";
        PreferenceHelper.getInstance().putObject("log", info);

        PreferenceHelper.init(RuntimeEnvironment.getApplication(), "test", Context.MODE_PRIVATE);
        assertEquals("shelf", PreferenceHelper.getInstance().getObject("log", ActiveLogInfo.class).urlfrom);
        assertNull(PreferenceHelper.getInstance().getObject("missing", ActiveLogInfo.class));
    }
}

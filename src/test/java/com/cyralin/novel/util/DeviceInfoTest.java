/*
 * Checks the common request parameters after init and a channel update, traced for channel
 * "P12E34QMop56": appqid becomes "Mop56" followed by today's yyMMdd date, logproductid becomes
 * "12" and logExtensionId becomes "34".
 */
package com.cyralin.novel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.cyralin.novel.data.AppInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void commonParamsCarryTheChannelCodeAndMarkEmptyValues() {
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.init(app);
        AppInitializer.updateChannel(app, "P12E34QMop56");

        Map<String, String> params = DeviceInfo.getCommonParams();
        assertEquals("Mop56" + new SimpleDateFormat("yyMMdd").format(new Date()), params.get("appqid"));
        assertEquals("12", params.get("logproductid"));
        assertEquals("34", params.get("logExtensionId"));
        // Values that were never set arrive as the string "null", not as missing keys. The
        // uid-free map drops that key altogether.
        assertEquals("null", params.get("uid"));
        assertEquals("null", params.get("position"));
        assertFalse(DeviceInfo.getParamsWithoutUid().containsKey("uid"));
    }
}

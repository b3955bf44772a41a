/*
 * Checks JsonUtils serialization through its string adapter, and how it fails: bad input gives
 * null for a single object but throws for a list.
 */
package com.cyralin.novel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyralin.novel.bean.ActiveLogInfo;
import com.google.gson.JsonSyntaxException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    @Test
    public void stringFieldsGoThroughTheStringAdapter() {
        ActiveLogInfo info = new ActiveLogInfo();
        info.urlfrom = "null";
        info.urlto = "<shelf>";
        String json = JsonUtils.toJson(info);
        assertTrue(json, json.contains("\"urlfrom\":\"\""));
        assertTrue(json, json.contains("\"urlto\":\"<shelf>\""));

        // A JSON number read into a String field comes back as its text, "12".
        assertEquals("12", JsonUtils.fromJson("{\"urlfrom\":12}", ActiveLogInfo.class).urlfrom);
        assertEquals("detail", JsonUtils.fromJsonList("[{\"urlto\":\"detail\"}]", ActiveLogInfo.class).get(0).urlto);
    }

    @Test
    public void badJsonGivesNullOrThrowsForLists() {
        // A truncated object and an object where a string is expected both give null from
        // fromJson.
        assertNull(JsonUtils.fromJson("{\"urlfrom\":", ActiveLogInfo.class));
        assertNull(JsonUtils.fromJson("{\"urlfrom\":{}}", ActiveLogInfo.class));
        assertFalse(JsonUtils.isValidJson("{\"urlfrom\":"));
        assertTrue(JsonUtils.isValidJson("{\"urlfrom\":1}"));
        try {
            // fromJsonList is the one that doesn't swallow the error: bad input must raise
            // JsonSyntaxException.
            JsonUtils.fromJsonList("[{", ActiveLogInfo.class);
            fail();
        } catch (JsonSyntaxException expected) {
        }
    }
}

/*
 * Checks that the saved reading theme picks the page background and text colours, and that the
 * night flag in preferences overrides it. With the flag set, the theme reads as 5 with the night
 * background and mask, while the list offered for choice stays at five entries.
 */
package com.cyralin.novel.data;

import static org.junit.Assert.assertEquals;

import android.support.v4.content.ContextCompat;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReadThemeResourcesTest {

    /**
     * Resolves a colour resource against the application so it can be compared with the ints
     * ReadThemeResources returns.
     */
    private int color(int id) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }

    @Test
    public void theSavedThemeColoursThePageUntilNightModeOverridesIt() {
        AppInitializer.init(RuntimeEnvironment.getApplication());
        // Theme 2 is expected to map to the red background and the red chapter text.
        ReadPreferences.getInstance().setReadTheme(2);
        assertEquals(color(R.color.read_theme_red), ReadThemeResources.readThemeBackgroundColor());
        assertEquals(color(R.color.chapter_content_red), ReadThemeResources.chapterContentColor());

        // Writing "isNight" straight into preferences, without any setter on ReadPreferences, is
        // enough for getReadTheme to report 5.
        PreferenceHelper.getInstance().putBoolean("isNight", true);
        assertEquals(5, ReadPreferences.getInstance().getReadTheme());
        assertEquals(color(R.color.read_theme_night), ReadThemeResources.readThemeBackgroundColor());
        assertEquals("#33FFFFFF", ReadThemeResources.maskHex());
        // night is not one of the themes offered for choice
        assertEquals(5, ReadThemeResources.buildThemeList(0).size());
        // The fifth and last entry carries theme 4.
        assertEquals(4, ReadThemeResources.buildThemeList(0).get(4).theme);
    }
}

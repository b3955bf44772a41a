/*
 * Sets up process-wide state when the app starts. It turns debug mode off, keeps this Application
 * in a static field, then passes it in turn to the context holder, the library manager, the app
 * initializer and the push manager.
 */
package com.cyralin.mopnovel;

import android.app.Application;

import com.cyralin.novel.data.AppInitializer;
import com.cyralin.mopnovel.push.PushManager;
import com.cyralin.novel.config.AppConfig;
import com.cyralin.novellibrary.base.AppContextHolder;
import com.cyralin.novellibrary.core.LibraryManager;

public class ReaderApplication extends Application {

    private static ReaderApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.setDebug(false);
        instance = this;
        AppContextHolder.init(this);
        LibraryManager.getInstance().init(this);
        AppInitializer.init(this);
        PushManager.getInstance(this).init();
    }

}

/*
 * An eager singleton whose init hands the application to AppContextHolder, which ignores a second
 * call with the same application.
 */
package com.cyralin.novellibrary.core;

import android.app.Application;

import com.cyralin.novellibrary.base.AppContextHolder;

/**
 * Starts the library with the application.
 */
public class LibraryManager {

    private static final LibraryManager instance = new LibraryManager();

    public static LibraryManager getInstance() {
        return instance;
    }

    public void init(Application application) {
        AppContextHolder.init(application);
    }
}

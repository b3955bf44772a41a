/*
 * Keeps process-wide handles that code without its own Context can reach: the Application given to
 * init, a main-looper Handler, a cached thread pool and a weak link to the foreground activity.
 * init must run first, and until then the context getters return null. The lifecycle callbacks
 * that init registers keep currentActivity pointing at the last created or resumed activity.
 * getCurrentContext falls back to the application when that activity is gone. post, execute and
 * the delayed execute move work between the main thread and the pool.
 */
package com.cyralin.novellibrary.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the application, the main-thread handler, a background executor and the activity on top,
 * which init tracks through the activity lifecycle callbacks.
 */
public class AppContextHolder {

    private static Application application;
    /**
     * Weak, so a finished activity can still be collected; it starts empty, so getCurrentContext
     * gives the application until an activity is created.
     */
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool makes a thread whenever none is idle, so tasks never queue behind one another.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Both the library and the app's initializer call this; a second call with the same
     * application changes nothing.
     */
    public static synchronized void init(Application app) {
        if (app == null || app == application) {
            return;
        }
        application = app;
        currentActivity = new WeakReference<>(null);   // a new application: the old screens are gone
        // Each new application gets its own callbacks; a repeat call returns above, so one
        // application never gets two sets.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Only the tracked activity clears the link, so destroying an older activity in
                // the back stack leaves the top one in place.
                if (currentActivity.get() == activity) {
                    currentActivity = new WeakReference<>(null);
                }
            }
        });
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        return application;
    }

    public static Context getAppContext() {
        return application;
    }

    public static Context getApplicationContext() {
        return application;
    }

    /**
     * The activity on top, or the application when no activity is alive.
     */
    public static Context getCurrentContext() {
        Activity activity = currentActivity.get();
        return activity != null ? activity : application;
    }

    public static Handler getHandler() {
        return handler;
    }

    /**
     * Runs on the main thread.
     */
    public static void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Runs on a background thread.
     */
    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * Waits delayMillis on the main handler, then hands the task to the pool, so the task itself
     * never runs on the main thread.
     */
    public static void execute(final Runnable runnable, int delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                executor.execute(runnable);
            }
        }, delayMillis);
    }
}

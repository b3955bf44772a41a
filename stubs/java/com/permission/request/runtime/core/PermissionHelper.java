// Stand-in for the runtime-permission helper library's PermissionHelper
// (com.permission.request.runtime.core; no registry serves it): hands on to
// Activity.checkSelfPermission / requestPermissions and tells the callback the answer.
package com.permission.request.runtime.core;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    /** The request sent to the system and not answered yet. */
    private static WeakReference<Activity> pendingActivity;
    private static PermissionCallback pendingCallback;

    /** Asks for the callback's permissions that are not held; all held: granted at once. */
    public static void requestPermissions(Activity activity, PermissionCallback callback) {
        if (pendingCallback == callback) {
            return;
        }
        List<String> missing = missing(activity, callback.getPermissions());
        if (missing.isEmpty()) {
            callback.onPermissionGranted();
            return;
        }
        pendingActivity = new WeakReference<>(activity);
        pendingCallback = callback;
        activity.requestPermissions(missing.toArray(new String[0]), callback.getRequestCode());
    }

    /** Looks again at the unanswered request: once all its permissions are held, reports them granted. */
    public static void checkPendingRequest() {
        Activity activity = pendingActivity == null ? null : pendingActivity.get();
        if (activity != null && pendingCallback != null && missing(activity, pendingCallback.getPermissions()).isEmpty()) {
            PermissionCallback callback = pendingCallback;
            pendingCallback = null;
            callback.onPermissionGranted();
        }
    }

    /** Takes the system's answer to the pending request; false when the answer is not for it. */
    public static boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (pendingCallback == null || requestCode != pendingCallback.getRequestCode()) {
            return false;
        }
        PermissionCallback callback = pendingCallback;
        pendingCallback = null;
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onPermissionGranted();
        } else {
            callback.onPermissionDenied();
        }
        return true;
    }

    private static List<String> missing(Activity activity, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}

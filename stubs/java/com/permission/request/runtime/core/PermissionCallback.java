// Stand-in for the runtime-permission helper library's PermissionCallback
// (com.permission.request.runtime.core; no registry serves it): the permissions a screen asks for
// and the answer.
package com.permission.request.runtime.core;

public interface PermissionCallback {
    void onPermissionGranted();

    void onPermissionDenied();

    int getRequestCode();

    String[] getPermissions();
}

// Stand-in for the QQ Connect SDK's Tencent (com.tencent.tauth; no registry serves it; a sign-in
// service is not rebuilt), with the obfuscated b(Context) its caller uses for "is QQ installed":
// QQ is never installed here.
package com.tencent.tauth;

import android.content.Context;

public class Tencent {

    /**
     * Ignores appId here; QQ Connect's instance keeps it.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean b(Context context) {
        return false;
    }
}

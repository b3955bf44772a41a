// Stand-in for the ShareInstall attribution SDK's entry point (no registry serves the SDK), under
// the obfuscated names its callers use: a() the instance, a(Intent, b) hands the wake-up params
// (the query of the Intent's data URI) to the listener as a JSON object, b() the register report,
// which has no attribution service to go to.
package com.sh.sdk.shareinstall;

import android.content.Intent;
import android.net.Uri;

import com.sh.sdk.shareinstall.d.b;

import org.json.JSONException;
import org.json.JSONObject;

public class b_2 {
    private static final b_2 instance = new b_2();

    public static b_2 a() {
        return instance;
    }

    public void a(Intent intent, b listener) {
        Uri uri = intent == null ? null : intent.getData();
        JSONObject params = new JSONObject();
        if (uri != null && uri.isHierarchical()) {
            try {
                for (String name : uri.getQueryParameterNames()) {
                    params.put(name, uri.getQueryParameter(name));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        listener.a(params.length() == 0 ? "" : params.toString());
    }

    public void b() {
    }
}

package com.cyralin.stubserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * App calls (mopnovel.ota.UpdateManager): the latest version (config.json "app") against the
 * version the app sends (ver): below the latest an optional update ("1"), below the oldest one
 * still supported a forced one ("2"); and the apk's download, an unsigned zip of that version.
 */
public class AppApi implements StubServer.Area {

    @Override
    public void register(StubServer server) {
        server.route("app_version", request -> {
            JsonObject app = server.store.config("app").getAsJsonObject();
            String version = request.param("ver", "0");
            String latest = app.get("versionName").getAsString();
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("versionName", latest);
            data.put("content", app.get("content").getAsString());
            data.put("url", request.baseUrl() + "app_download?ver=" + latest);
            data.put("upgrade", compare(version, app.get("minVersionName").getAsString()) < 0 ? "2"
                    : compare(version, latest) < 0 ? "1" : "0");
            return StubServer.ok(data);
        });
        server.route("app_download", request -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("assets/version.txt"));
                zip.write(request.param("ver", "").getBytes(StandardCharsets.UTF_8));
            }
            return bytes.toByteArray();
        });
    }

    /** Compares dotted versions part by part as numbers ("1.10" is above "1.9"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(part(x, i), part(y, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

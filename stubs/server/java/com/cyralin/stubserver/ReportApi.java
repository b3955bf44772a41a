package com.cyralin.stubserver;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;

/**
 * Report calls (stat.ReportManager, stat.LogUploader, stat.StatReporter): each report is stored
 * with its params and body, so a test can see what arrived ({@link StubServer#reports}). The log
 * collector answers status "1" on success, except the enter-show upload, which answers "0"; a
 * gzipped upload whose JSON does not parse is refused and not stored.
 */
public class ReportApi implements StubServer.Area {

    @Override
    public void register(StubServer server) {
        for (String path : new String[]{"active_log", "batch_log", "active", "install_source", "app_info",
                "raw_report", "detail_report", "read_time", "section_num"}) {
            server.route(path, request -> store(server.store, path, request, "1"));
        }
        server.route("enter_show_upload", request -> store(server.store, "enter_show_upload", request, "0"));
    }

    private Object store(Store store, String path, Request request, String success) {
        boolean jsonBody = path.equals("batch_log") || path.equals("enter_show_upload");
        if (jsonBody) {
            try {
                JsonParser.parseString(request.body).getAsJsonObject();
            } catch (JsonParseException | IllegalStateException e) {
                return StubServer.status("-1", "bad log body");
            }
        }
        Store.Report report = new Store.Report();
        report.path = path;
        report.params = new LinkedHashMap<>(request.params);
        report.body = request.body;
        report.time = System.currentTimeMillis();
        store.reports.add(report);
        return StubServer.status(success, "ok");
    }
}

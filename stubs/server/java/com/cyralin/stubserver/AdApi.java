package com.cyralin.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;

import javax.imageio.ImageIO;

/**
 * Ad calls (mopnovel.ad): the server's own ad list (DSP) per ad slot, from ads.json; the ads'
 * exposure and click reports (stored, see {@link StubServer#reports}); the ads' images (a plain
 * block of the colour asked for) and web pages; the app's own red-envelope pages (mpwx_*). Whether
 * the app shows ads at all is the hide-task config's switches ({@link StubServer#setAdsOn}).
 */
public class AdApi implements StubServer.Area {

    @Override
    public void register(StubServer server) {
        JsonObject ads;
        try {
            ads = Store.read("ads.json", JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.route("dsp_ad", request -> {
            JsonElement slot = ads.get(request.param("slotid", ""));
            String list = slot == null ? "[]" : slot.toString().replace("{base}", request.baseUrl());
            return StubServer.ok(JsonParser.parseString(list));
        });
        server.route("ad_report", request -> {
            Store.Report report = new Store.Report();
            report.path = "ad_report";
            report.params = new LinkedHashMap<>(request.params);
            report.time = System.currentTimeMillis();
            server.store.reports.add(report);
            return StubServer.status("0", "ok");
        });
        server.route("ad_image", request -> {
            BufferedImage image = new BufferedImage(32, 16, BufferedImage.TYPE_INT_RGB);
            Graphics graphics = image.getGraphics();
            graphics.setColor(new Color(Integer.parseInt(request.param("color", "CCCCCC"), 16)));
            graphics.fillRect(0, 0, 32, 16);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        });
        server.route("ad_page", request -> new StubServer.Html("<html><body><h3>"
                + request.param("advid", "") + "</h3></body></html>"));
        for (String place : new String[]{"chaptermiddle", "chapterend", "bookend", "chapterbottom"}) {
            server.route("mpwx_" + place, request -> new StubServer.Html("<html><body><h3>实时提醒！抢红包啦！</h3>"
                    + "<p>" + place + "</p></body></html>"));
        }
    }
}

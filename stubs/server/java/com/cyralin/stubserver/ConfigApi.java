package com.cyralin.stubserver;

import com.google.gson.JsonParser;

/**
 * Config calls (data.AppSettings): cloud config (share links, VIP alert, hide-task status),
 * hide-task config (ad switches, all off, and the free channel, on) and the float config, from
 * config.json. "{base}" in a link stands for this server's base URL.
 */
public class ConfigApi implements StubServer.Area {

    @Override
    public void register(StubServer server) {
        for (String name : new String[]{"cloud_config", "hide_task_config", "float_config"}) {
            server.route(name, request -> {
                String json = server.store.config(name).toString().replace("{base}", request.baseUrl());
                return StubServer.ok(JsonParser.parseString(json));
            });
        }
    }
}

package com.cyralin.stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Message centre calls (presenter.MessagePresenter): the signed-in account's notices or messages
 * (msgType), newest first, paged by page (from 1) and pageSize; and their read state, one message
 * by its index or all of them with index -1. The unread count goes out with the account info.
 */
public class MessageApi implements StubServer.Area {

    @Override
    public void register(StubServer server) {
        server.route("message_list", request -> {
            Store.Account account = request.account();
            if (account == null) {
                return Map.of("code", "2", "msg", "login expired");
            }
            int type = request.intParam("msgType", 0);
            List<Store.Message> list = new ArrayList<>();
            for (int i = account.messages.size() - 1; i >= 0; i--) {
                Store.Message message = account.messages.get(i).copy();
                if (message.msgType == type) {
                    if (message.url != null && !message.url.startsWith("http")) {
                        message.url = request.baseUrl() + message.url;
                    }
                    list.add(message);
                }
            }
            int size = Math.max(1, request.intParam("pageSize", 20));
            int from = Math.max(0, request.intParam("page", 1) - 1) * size;
            List<Store.Message> page = from >= list.size() ? List.of() : list.subList(from, Math.min(list.size(), from + size));
            return Map.of("code", "200", "data", page);
        });
        server.route("message_status", request -> {
            Store.Account account = request.account();
            if (account == null) {
                return AccountApi.loginExpired();
            }
            int index = request.intParam("msgIdx", 0);
            boolean found = false;
            for (Store.Message message : account.messages) {
                if (index < 0 || message.index == index) {
                    message.status = 1;
                    found = true;
                }
            }
            return StubServer.ok(found);
        });
    }
}

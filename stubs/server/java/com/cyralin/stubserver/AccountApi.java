package com.cyralin.stubserver;

import java.util.Map;

/**
 * Account calls (data.AccountManager): login by open id, account info, logout. Sign-in itself
 * (WeChat, QQ, SMS) is a stand-in: the open id the app sends is taken as proven. A new account
 * starts with 0 coins and VIP level 0.
 */
public class AccountApi implements StubServer.Area {

    @Override
    public void register(StubServer server) {
        Store store = server.store;
        server.route("login_by_open_id", request -> login(store, request));
        server.route("account_info", request -> {
            Store.Account account = request.account();
            return account == null ? loginExpired() : StubServer.ok(account.toJson(false));
        });
        server.route("logout", request -> {
            Store.Account account = request.account();
            if (account != null) {
                account.token = null;
            }
            return StubServer.ok(null);
        });
    }

    /** status "2": the token names no signed-in account. */
    public static Map<String, Object> loginExpired() {
        return StubServer.status("2", "login expired");
    }

    private Object login(Store store, Request request) {
        String openId = request.param("openId", "");
        if (openId.isEmpty()) {
            return StubServer.status("1", "openId missing");
        }
        Store.Account account = store.findAccount(openId);
        if (account == null) {
            account = new Store.Account();
            account.openId = openId;
            store.addAccount(account);
            account.nick = "书友" + account.id;
        }
        String mobile = request.param("mobile", "");
        if (!mobile.isEmpty() && !"null".equals(mobile)) {
            account.mobile = mobile;
        }
        String userName = request.param("userName", "");
        if (!userName.isEmpty()) {
            account.userName = userName;
            account.nick = userName;
        }
        account.loginCount++;
        account.token = Store.newToken();
        return StubServer.ok(account.toJson(true));
    }
}

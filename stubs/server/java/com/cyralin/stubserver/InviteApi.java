package com.cyralin.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Invite calls (presenter.InvitePresenter, usercenter.login.api.LoginApi): an account's invite code
 * is its account id; binding one makes that account the inviter (once, never one's own code); the
 * inviter's list pages its invitees, the latest first (pageNo from 1, pageSize 20).
 */
public class InviteApi implements StubServer.Area {

    @Override
    public void register(StubServer server) {
        Store store = server.store;
        server.route("parent_inviter", request -> {
            Store.Account account = request.account();
            if (account == null) {
                return AccountApi.loginExpired();
            }
            Store.Account parent = byId(store, account.parentId);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("isBinded", parent != null);
            if (parent != null) {
                data.put("parentName", parent.nick);
                data.put("parentHeadPic", parent.headpic);
            }
            return StubServer.ok(data);
        });
        server.route("invite_info", request -> {
            Store.Account account = request.account();
            if (account == null) {
                return AccountApi.loginExpired();
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("inviteCode", account.id);
            data.put("inviteCount", invitees(store, account).size());
            return StubServer.ok(data);
        });
        server.route("bind_parent", request -> {
            Store.Account account = request.account();
            if (account == null) {
                return AccountApi.loginExpired();
            }
            String code = request.param("parentCode", "").trim();
            Store.Account parent = byId(store, code);
            if (account.parentId != null) {
                return StubServer.status("1", "已经绑定过邀请码");
            } else if (parent == account) {
                return StubServer.status("1", "不能填写自己的邀请码");
            } else if (parent == null) {
                return StubServer.status("1", "邀请码不存在");
            }
            account.parentId = parent.id;
            account.parentTime = System.currentTimeMillis();
            return StubServer.ok("奖励将在3天内发放到账户");
        });
        server.route("invite_list", request -> {
            Store.Account account = request.account();
            if (account == null) {
                return AccountApi.loginExpired();
            }
            List<Store.Account> all = invitees(store, account);
            int size = Math.max(1, request.intParam("pageSize", 20));
            int from = Math.max(0, request.intParam("pageNo", 1) - 1) * size;
            List<Map<String, Object>> page = new ArrayList<>();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            for (int i = from; i < Math.min(all.size(), from + size); i++) {
                Store.Account invitee = all.get(i);
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("nickname", invitee.nick);
                item.put("headPic", invitee.headpic);
                item.put("bindTime", format.format(new Date(invitee.parentTime)));
                page.add(item);
            }
            return StubServer.ok(Map.of("entityList", page));
        });
    }

    private static Store.Account byId(Store store, String id) {
        for (Store.Account account : store.accounts) {
            if (account.id.equals(id)) {
                return account;
            }
        }
        return null;
    }

    /** The accounts that bound this one's code, the latest first. */
    private static List<Store.Account> invitees(Store store, Store.Account inviter) {
        List<Store.Account> list = new ArrayList<>();
        for (Store.Account account : store.accounts) {
            if (inviter.id.equals(account.parentId)) {
                list.add(account);
            }
        }
        list.sort((a, b) -> Long.compare(b.parentTime, a.parentTime));
        return list;
    }
}

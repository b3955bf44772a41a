package com.cyralin.stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Login and sign-up calls (usercenter.login): SMS codes, phone login, third-party login and the
 * phone binding that follows it, nickname check, interest tags, the channel report. The SMS gateway
 * is a stand-in: a code is kept here and printed to the log ({@link StubServer#smsCode} hands it to
 * tests). A code lives 5 minutes, is good for one login and for 5 tries; one phone gets a new code
 * once a minute. The sign-in platforms are stand-ins too: their open id is taken as proven.
 */
public class LoginApi implements StubServer.Area {

    static final long CODE_LIFE_MS = 5 * 60 * 1000L;
    static final long RESEND_MS = 60 * 1000L;
    static final int MAX_TRIES = 5;

    /** An SMS code sent to a phone. */
    public static class SmsCode {
        String code;
        long time;
        int tries;
    }

    private final SecureRandom random = new SecureRandom();

    @Override
    public void register(StubServer server) {
        Store store = server.store;
        server.route("send_sms_code", request -> sendCode(store, request));
        server.route("phone_login", request -> {
            String mobile = request.param("mobile", "");
            String failure = checkCode(store, mobile, request.param("code", ""));
            if (failure != null) {
                return StubServer.status(failure, "-6".equals(failure) ? "操作频繁，请稍后再试" : "验证码不正确");
            }
            Store.Account account = byMobile(store, mobile);
            if (account == null) {
                account = store.addAccount(new Store.Account());
                account.openId = "phone_" + mobile;
                account.mobile = mobile;
                account.nick = "书友" + account.id;
            }
            account.loginCount++;
            account.token = Store.newToken();
            return StubServer.ok(account.toJson(true));
        });
        server.route("third_login", request -> thirdLogin(store, request));
        server.route("bind_phone", request -> {
            Store.Account account = store.accountByToken(request.param("m_token"));
            String mobile = request.param("mobile", "");
            if (account == null) {
                return StubServer.status("1", "登录已失效，请重新登录");
            }
            String failure = checkCode(store, mobile, request.param("code", ""));
            if (failure != null) {
                return StubServer.status(failure, "-6".equals(failure) ? "操作频繁，请稍后再试" : "验证码不正确");
            }
            Store.Account owner = byMobile(store, mobile);
            if (owner != null && owner != account) {
                return StubServer.status("1", "该手机号已绑定其他账号");
            }
            account.mobile = mobile;
            return StubServer.ok(null);
        });
        server.route("register_with_phone", request -> registerWithPhone(store, request));
        server.route("nickname_check", request -> {
            String nickname = request.param("nickname", "");
            String free = nickname;
            for (int i = 1; nicknameTaken(store, free); i++) {
                free = nickname + i;
            }
            return registerAnswer(0, "ok", null, free, null);
        });
        server.route("interest_tags", request -> {
            Map<String, Object> answer = StubServer.ok(null);
            answer.put("manTags", tags(store, "1"));
            answer.put("womanTags", tags(store, "2"));
            return answer;
        });
        server.route("submit_interest", request -> {
            Store.Account account = request.account();
            if (account == null) {
                return AccountApi.loginExpired();
            }
            String sex = request.param("sex", "");
            if (sex.equals("1") || sex.equals("2")) {
                account.sex = sex;
            }
            account.userTag = String.join(",", Store.split(request.param("userTag")));
            return StubServer.ok(null);
        });
        server.route("dftt_code_report", request -> {
            Store.Report report = new Store.Report();
            report.path = "dftt_code_report";
            report.params = new LinkedHashMap<>(request.params);
            report.time = System.currentTimeMillis();
            store.reports.add(report);
            return StubServer.ok(null);
        });
    }

    /**
     * A new code for the phone. With bindType 1 (rebinding a third-party account) a phone that an
     * account already holds answers "unbind": the code is sent all the same, for the unbind confirm.
     */
    private Object sendCode(Store store, Request request) {
        String mobile = request.param("mobile", "");
        if (!mobile.matches("1\\d{10}")) {
            return StubServer.status("1", "手机号格式不正确");
        }
        SmsCode last = store.smsCodes.get(mobile);
        long now = System.currentTimeMillis();
        if (last != null && now - last.time < RESEND_MS) {
            return StubServer.status("-6", "操作频繁，请稍后再试");
        }
        SmsCode sms = new SmsCode();
        sms.code = String.format("%06d", random.nextInt(1000000));
        sms.time = now;
        store.smsCodes.put(mobile, sms);
        // The code is only printed to standard output here; a real SMS gateway would send it to
        // the phone as a text message.
        System.out.println("[sms gateway] to " + mobile + ": 验证码 " + sms.code);
        if ("1".equals(request.param("bindType")) && byMobile(store, mobile) != null) {
            return StubServer.status("unbind", "该手机号已绑定其他账号");
        }
        return StubServer.ok(null);
    }

    /** Null when the code is right (it is then used up); "-3" wrong or expired, "-6" too many tries. */
    private static String checkCode(Store store, String mobile, String code) {
        SmsCode sms = store.smsCodes.get(mobile);
        if (sms == null || sms.code == null || System.currentTimeMillis() - sms.time > CODE_LIFE_MS) {
            return "-3";
        }
        if (!sms.code.equals(code)) {
            if (++sms.tries >= MAX_TRIES) {
                sms.code = null;
                return "-6";
            }
            return "-3";
        }
        sms.code = null;
        return null;
    }

    /**
     * code 0 with the phone when the account has one; code 0 without a phone (and a token to bind
     * one with) for a new account; 10 when the account lost its phone to another account (it has
     * logged in before); -2 when a new account's nickname is already someone else's.
     */
    private Object thirdLogin(Store store, Request request) {
        String openId = request.param("openId", "");
        String nickname = request.param("nickname", "");
        if (openId.isEmpty()) {
            return thirdAnswer(1, "openId missing", null);
        }
        Store.Account account = store.findAccount(openId);
        if (account == null) {
            if (nicknameTaken(store, nickname)) {
                return thirdAnswer(-2, "昵称已被占用", null);
            }
            account = store.addAccount(new Store.Account());
            account.openId = openId;
            account.nick = account.userName = nickname.isEmpty() ? "书友" + account.id : nickname;
        }
        boolean hasPhone = account.mobile != null && !account.mobile.isEmpty();
        if (!hasPhone && account.loginCount > 0) {
            return thirdAnswer(10, "请重新绑定手机号", null);
        }
        account.token = Store.newToken();
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("uid", openId);
        result.put("userName", account.nick);
        result.put("phone", hasPhone ? account.mobile : "");
        result.put("m_token", account.token);
        return thirdAnswer(0, "ok", result);
    }

    /**
     * Registers the third-party account with a phone (making it if new); a phone held by another
     * account is taken from it (the app asked the user to confirm). code 14 wrong code, 5 no open id.
     */
    private Object registerWithPhone(Store store, Request request) {
        String openId = request.param("openId", "");
        String mobile = request.param("mobile", "");
        if (openId.isEmpty() || "null".equals(openId)) {
            return registerAnswer(5, "数据失效", null, null, null);
        }
        if (checkCode(store, mobile, request.param("code", "")) != null) {
            return registerAnswer(14, "验证码错误", null, null, null);
        }
        Store.Account account = store.findAccount(openId);
        if (account == null) {
            account = store.addAccount(new Store.Account());
            account.openId = openId;
            account.nick = "书友" + account.id;
        }
        Store.Account owner = byMobile(store, mobile);
        if (owner != null && owner != account) {
            owner.mobile = null;
        }
        account.mobile = mobile;
        String nickname = request.param("nickname", "");
        if (!nickname.isEmpty()) {
            account.nick = account.userName = nickname;
        }
        return registerAnswer(0, "ok", openId, account.nick, mobile);
    }

    private static Map<String, Object> thirdAnswer(int code, String msg, Object result) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("result", result);
        return answer;
    }

    private static Map<String, Object> registerAnswer(int code, String msg, String uid, String userName, String phone) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("uid", uid);
        answer.put("userName", userName);
        answer.put("phone", phone);
        return answer;
    }

    static Store.Account byMobile(Store store, String mobile) {
        for (Store.Account account : store.accounts) {
            if (mobile.equals(account.mobile)) {
                return account;
            }
        }
        return null;
    }

    private static boolean nicknameTaken(Store store, String nickname) {
        for (Store.Account account : store.accounts) {
            if (nickname.equals(account.nick) || nickname.equals(account.userName)) {
                return true;
            }
        }
        return false;
    }

    /** The tags of one channel's books ("1" male, "2" female), in book order. */
    private static List<String> tags(Store store, String gender) {
        Set<String> tags = new LinkedHashSet<>();
        for (Store.Book book : store.books) {
            if (gender.equals(book.gender)) {
                tags.addAll(Store.split(book.tag));
            }
        }
        return new ArrayList<>(tags);
    }
}

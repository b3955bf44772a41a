package com.cyralin.stubserver;

import com.google.gson.reflect.TypeToken;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * User centre calls: the profile update; the avatar upload in the app's two steps (img_file_upload
 * keeps the picked image and signs it, img_upload cuts the signed image to the box asked for and
 * keeps the result, served at img?id=N); the city list (cities.json) in pinyin order with its
 * index letters; and the sign-in platforms bound to the account (weixin, tencent, weibo), where
 * one platform account binds to one app account only. Code 200 is success, 403 no signed-in
 * account.
 */
public class UserApi implements StubServer.Area {

    private static final List<String> PLATFORMS = List.of("weixin", "tencent", "weibo");

    @Override
    public void register(StubServer server) {
        Store store = server.store;
        List<byte[]> images = new ArrayList<>();
        Map<String, String> signs = new HashMap<>();
        server.route("user_info_update", request -> {
            Store.Account account = request.account();
            if (account == null) {
                return StubServer.code(403, "login expired", null);
            }
            String userName = request.param("userName", "");
            if (userName.isEmpty()) {
                return StubServer.code(400, "昵称不可为空", null);
            }
            account.userName = account.nick = userName;
            account.sex = request.param("sex", account.sex);
            account.birthday = request.param("birthday", account.birthday);
            account.provinceCode = request.param("provinceCode", account.provinceCode);
            account.provinceName = request.param("provinceName", account.provinceName);
            account.cityCode = request.param("cityCode", account.cityCode);
            account.cityName = request.param("cityName", account.cityName);
            account.headpic = request.param("headPic", account.headpic);
            account.userTag = request.param("tags", account.userTag);
            return StubServer.code(200, "ok", Map.of("isComplete", "0"));
        });
        server.route("img_file_upload", request -> {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(request.bytes));
            if (request.account() == null || image == null) {
                return Map.of("errorCode", request.account() == null ? "403" : "415");
            }
            images.add(request.bytes);
            String primUri = "img?id=" + (images.size() - 1);
            String sign = Store.newToken();
            signs.put(primUri, sign);
            return Map.of("errorCode", "0", "primSign", sign,
                    "imgInfo", Map.of("primUri", primUri, "width", image.getWidth(), "height", image.getHeight()));
        });
        server.route("img_upload", request -> {
            String primUri = request.param("primUri", "");
            String[] box = request.param("cutpx", "").split(",");
            if (request.account() == null || !request.param("primSign", "").equals(signs.get(primUri)) || box.length != 4) {
                return Map.of("errorCode", "403");
            }
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(images.get(Integer.parseInt(primUri.substring(7)))));
            int x = Integer.parseInt(box[0].trim()), y = Integer.parseInt(box[1].trim());
            int width = Math.min(Integer.parseInt(box[2].trim()), image.getWidth() - x);
            int height = Math.min(Integer.parseInt(box[3].trim()), image.getHeight() - y);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image.getSubimage(x, y, width, height), "png", out);
            images.add(out.toByteArray());
            String uri = "img?id=" + (images.size() - 1);
            return Map.of("errorCode", "0", "imgInfo",
                    Map.of("primUri", uri, "accessUrl", request.baseUrl() + uri, "width", width, "height", height));
        });
        server.route("img", request -> {
            int id = request.intParam("id", -1);
            return id >= 0 && id < images.size() ? images.get(id) : StubServer.status("404", "no such image");
        });

        List<Map<String, String>> cities;
        try {
            cities = Store.read("cities.json", new TypeToken<List<Map<String, String>>>() {}.getType());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        cities.sort(Comparator.comparing(city -> city.get("pinyin")));
        List<String> letters = new ArrayList<>();
        for (Map<String, String> city : cities) {
            String letter = city.get("pinyin").substring(0, 1).toUpperCase();
            if (!letters.contains(letter)) {
                letters.add(letter);
            }
        }
        server.route("city_list", request -> Map.of("data", cities, "pinyin", letters));

        server.route("bind_status", request -> {
            Store.Account account = request.account();
            return account == null ? StubServer.code(403, "login expired", null) : StubServer.code(200, "ok", bindState(account));
        });
        server.route("bind_account", request -> {
            Store.Account account = request.account();
            String platform = request.param("platform", "");
            String openId = request.param("openId", "");
            if (account == null) {
                return StubServer.code(403, "login expired", null);
            }
            if (!PLATFORMS.contains(platform) || openId.isEmpty()) {
                return StubServer.code(400, "unknown platform or open id", null);
            }
            for (Store.Account other : store.accounts) {
                if (other != account && other.boundPlatforms.contains(platform + ":" + openId)) {
                    return StubServer.code(409, "该账号已绑定其他用户", null);
                }
            }
            account.boundPlatforms.removeIf(bound -> bound.startsWith(platform + ":"));
            account.boundPlatforms.add(platform + ":" + openId);
            return StubServer.code(200, "ok", bindState(account));
        });
        server.route("unbind_account", request -> {
            Store.Account account = request.account();
            if (account == null) {
                return StubServer.code(403, "login expired", null);
            }
            String platform = request.param("platform", "");
            account.boundPlatforms.removeIf(bound -> bound.startsWith(platform + ":"));
            return StubServer.code(200, "ok", bindState(account));
        });
    }

    private static Map<String, Boolean> bindState(Store.Account account) {
        Map<String, Boolean> state = new LinkedHashMap<>();
        for (String platform : PLATFORMS) {
            state.put(platform, account.boundPlatforms.stream().anyMatch(bound -> bound.startsWith(platform + ":")));
        }
        return state;
    }
}

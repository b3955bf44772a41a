package com.cyralin.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend, which can't be had: a small HTTP server on loopback (plain JDK
 * com.sun.net.httpserver) over the in-memory {@link Store} loaded from stubs/server/data. Each area
 * of the app registers its calls in its own class (see {@link #AREAS}); a call's path is the
 * ApiUrls constant's name in snake_case. Sign-in, SMS, push, billing and ads are plain stand-ins;
 * billing always answers unpaid.
 */
public class StubServer {

    /** One handler per call: reads the request, works on the store, returns what is sent as JSON. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** One area of the app's calls; it registers its paths with {@link #route}. */
    public interface Area {
        void register(StubServer server);
    }

    /** The areas served; a new area adds its class here. */
    private static final Area[] AREAS = {
            new AccountApi(), new ConfigApi(), new ShelfApi(), new ReportApi(), new TaskApi(), new WebApi(),
            new MessageApi(), new UserApi(), new AppApi(), new ListApi(),
            new LoginApi(), new InviteApi(),
            new DetailApi(new CommentApi()),
            new PaidApi(new ReaderApi()),
            new AdApi(),
    };

    public static final String BASE_URL_PROPERTY = "mopnovel.baseUrl";

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static StubServer testInstance;

    public final Store store;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Integer> tmsErrors = new HashMap<>();
    private HttpServer http;
    private boolean verbose;

    public StubServer(Store store) {
        this.store = store;
        for (Area area : AREAS) {
            area.register(this);
        }
    }

    public void route(String path, Handler handler) {
        if (routes.put(path, handler) != null) {
            throw new IllegalStateException("path served twice: " + path);
        }
    }

    /** Starts on loopback; port 0 takes a free one. */
    public StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        // a call waits only for the store's lock, not for other calls' transfers
        http.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + http.getAddress().getPort() + "/";
    }

    /**
     * The one way tests start it (e.g. in @BeforeClass): once per JVM, on the port that System
     * property mopnovel.baseUrl names (the build reserves a free one), or else on a free port,
     * and then the property points at it. Robolectric loads it once per sandbox, and tests share
     * one sandbox unless their config differs.
     */
    public static synchronized StubServer startForTests() {
        if (testInstance == null) {
            String url = System.getProperty(BASE_URL_PROPERTY);
            try {
                testInstance = new StubServer(Store.load()).start(url == null ? 0 : Math.max(0, URI.create(url).getPort()));
            } catch (IOException e) {
                throw new IllegalStateException("stub server can't start on " + url, e);
            }
            System.setProperty(BASE_URL_PROPERTY, testInstance.baseUrl());
        }
        return testInstance;
    }

    /** Runs it alone: the only argument is the port (8390 when left out). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8390;
        StubServer server = new StubServer(Store.load()).start(port);
        server.verbose = true;
        System.out.println("Stub server on " + server.baseUrl());
        Thread.currentThread().join();
    }

    // ---- test-side calls (Java only: the app can't reach them) ----

    /** Sets an account's coin balance, the only way besides task rewards to raise it. */
    public void setBalance(String openId, int coins) {
        synchronized (store) {
            store.accountByOpenId(openId).coins = coins;
        }
    }

    /**
     * Switches the cloud config's ads (book detail, chapter pages and book end, bottom banner) on
     * or off; they are off in config.json.
     */
    public void setAdsOn(boolean on) {
        synchronized (store) {
            JsonObject adConfig = store.config.getAsJsonObject("hide_task_config").getAsJsonObject("adConfig");
            for (String name : new String[]{"bookDetailAPP", "chapterTailAPP", "chapterBottomAPP"}) {
                adConfig.addProperty(name, on);
            }
        }
    }

    /** The next request to this path (or to any path, with "*") answers tms_error instead. */
    public void tmsErrorOnce(String path) {
        synchronized (store) {
            tmsErrors.merge(path, 1, Integer::sum);
        }
    }

    /** The SMS code last sent to this phone and not yet used (the SMS gateway stand-in), or null. */
    public String smsCode(String mobile) {
        synchronized (store) {
            LoginApi.SmsCode sms = store.smsCodes.get(mobile);
            return sms == null ? null : sms.code;
        }
    }

    /** Reports that arrived on this path, oldest first. */
    public List<Store.Report> reports(String path) {
        synchronized (store) {
            List<Store.Report> list = new ArrayList<>();
            for (Store.Report report : store.reports) {
                if (report.path.equals(path)) {
                    list.add(report);
                }
            }
            return list;
        }
    }

    // ---- answers ----

    /** A file (a handler's byte[]) is sent as it is; a web page (the app's WebView screens load these) as HTML. */
    public static final class Html {
        public final String text;

        public Html(String text) {
            this.text = text;
        }
    }

    /** The envelope: status "0" is success, t the server time in ms. */
    public static Map<String, Object> ok(Object data) {
        Map<String, Object> answer = status("0", "ok");
        if (data != null) {
            answer.put("data", data);
        }
        return answer;
    }

    public static Map<String, Object> status(String status, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        answer.put("message", message);
        answer.put("t", System.currentTimeMillis());
        return answer;
    }

    /** For beans with their own code field (200 is success). */
    public static Map<String, Object> code(int code, String msg, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("t", System.currentTimeMillis());
        if (data != null) {
            answer.put("data", data);
        }
        return answer;
    }

    /** Page pgnum (counted from firstPage) of pgsize items (20 when not given). */
    public static <T> List<T> page(List<T> all, Request request, int firstPage) {
        int size = Math.max(1, request.intParam("pgsize", 20));
        long from = (long) Math.max(0, request.intParam("pgnum", firstPage) - firstPage) * size;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }

    private void serve(HttpExchange exchange) throws IOException {
        int code = 200;
        Object answer;
        try {
            Request request = new Request(exchange, store);
            String path = request.path;
            Handler handler = routes.get(path);
            synchronized (store) {
                if (handler == null) {
                    code = 404;
                    answer = status("404", "no such call: " + path);
                } else if (takeTmsError(path)) {
                    answer = status("tms_error", "server time check failed");
                } else {
                    answer = handler.handle(request);
                }
            }
            if (verbose) {
                System.out.println(exchange.getRequestMethod() + " " + path + " " + request.params);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            answer = status("500", String.valueOf(e));
        }
        boolean html = answer instanceof Html, file = answer instanceof byte[];
        byte[] bytes = file ? (byte[]) answer : (html ? ((Html) answer).text : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", file ? "application/octet-stream" : (html ? "text/html" : "application/json") + ";charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private boolean takeTmsError(String path) {
        for (String key : new String[]{path, "*"}) {
            Integer left = tmsErrors.get(key);
            if (left != null) {
                if (left <= 1) {
                    tmsErrors.remove(key);
                } else {
                    tmsErrors.put(key, left - 1);
                }
                return true;
            }
        }
        return false;
    }
}

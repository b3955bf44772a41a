package com.cyralin.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Task calls (task.TaskManager): the task list from config.json with the account's state, task
 * completion, which rewards the task's coins once (daily tasks once a day), and the read time
 * reported per book. Task rewards are the only way the app raises a balance. Code 200 is success,
 * 400 an unknown task, 401 a task already done, 403 no signed-in account.
 */
public class TaskApi implements StubServer.Area {

    @Override
    public void register(StubServer server) {
        Store store = server.store;
        server.route("task_config", request -> {
            Store.Account account = request.account();
            JsonArray list = new JsonArray();
            for (JsonElement element : store.config("tasks").getAsJsonArray()) {
                JsonObject task = element.getAsJsonObject();
                // "1" done, "-1" still to do (the app then clears its local mark), "0" unknown
                String status = account == null ? "0" : isDone(account, task) ? "1" : "-1";
                task.addProperty("status", status);
                list.add(task);
            }
            return StubServer.code(200, "ok", list);
        });
        server.route("task_complete", request -> {
            Store.Account account = request.account();
            if (account == null) {
                return StubServer.code(403, "login expired", null);
            }
            JsonObject task = find(store, request.intParam("code", -1));
            if (task == null) {
                return StubServer.code(400, "no such task", null);
            }
            if (isDone(account, task)) {
                return StubServer.code(401, "task already done", null);
            }
            int reward = task.get("reward").getAsInt();
            account.coins += reward;
            account.tasksDone.put(task.get("code").getAsInt(), System.currentTimeMillis());
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("isComplete", "1");
            data.put("balance", String.valueOf(account.coins));
            data.put("amount", String.valueOf(reward));
            data.put("desc", task.get("name").getAsString());
            return StubServer.code(200, "ok", data);
        });
        server.route("read_time_report", request -> {
            Store.Account account = request.account();
            if (account == null) {
                return AccountApi.loginExpired();
            }
            String bookId = request.param("bookId", "");
            if (!store.bookById.containsKey(bookId)) {
                return StubServer.status("1", "no such book");
            }
            account.readTime.merge(bookId, (long) Math.max(0, request.intParam("readTime", 0)), Long::sum);
            return StubServer.ok(null);
        });
    }

    private static JsonObject find(Store store, int code) {
        for (JsonElement element : store.config("tasks").getAsJsonArray()) {
            if (element.getAsJsonObject().get("code").getAsInt() == code) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean isDone(Store.Account account, JsonObject task) {
        Long time = account.tasksDone.get(task.get("code").getAsInt());
        return time != null && (!task.get("daily").getAsBoolean() || Store.isToday(time));
    }
}

/*
 * Wraps one shared, preconfigured Gson instance that converts objects to and from JSON strings.
 * The instance writes nulls explicitly, uses a fixed date format, leaves HTML characters unescaped
 * and routes String values through JsonStringAdapter. fromJsonList relies on ListTypeToken to give
 * Gson the element type that generic erasure would otherwise lose.
 */
package com.cyralin.novel.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Json 转换工具类
 */
public class JsonUtils {
    private static final Gson GSON =
            new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .disableHtmlEscaping()
                    .registerTypeAdapter(String.class, new JsonStringAdapter())
                    .create();

    /**
     * 将对象转化为字符串
     */
    public static String toJson(Object object) {
        // A null object and any serialisation exception both yield an empty string, so callers
        // cannot tell them apart.
        String json = "";
        try {
            if (null == object) {
                json = "";
            } else {
                json = GSON.toJson(object);
            }
        } catch (Exception e) {
        }
        return json;
    }

    /**
     * 字符串转为指定实体对象
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        T t = null;
        // Returns null for a null class, empty input or unparseable JSON; parse errors are
        // printed, not thrown.
        if (null == clazz || TextUtils.isEmpty(json)) {
            return t;
        }
        try {
            t = GSON.fromJson(json, clazz);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return t;
    }

    /**
     * 字符串转为List数组
     */
    public static <T> List<T> fromJsonList(String json, Class<T> clazz) {
        // This method has no try/catch, so malformed JSON throws a Gson exception. Null or empty
        // input makes Gson return null, which becomes an empty list.
        List<T> list = GSON.fromJson(json, new ListTypeToken(clazz));
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * 判断是否是json格式
     */
    public static boolean isValidJson(String content) {
        try {
            // Only JsonParseException counts as invalid; any other exception propagates to the
            // caller.
            JsonParser.parseString(content);
            return true;
        } catch (JsonParseException e) {
            return false;
        }
    }

    /**
     * 实现自定义的解析
     */
    static class JsonStringAdapter implements JsonDeserializer, JsonSerializer<String> {
        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            return deserializeString(json, typeOfT, context);
        }

        public String deserializeString(JsonElement json, Type typeOfT,
                                        JsonDeserializationContext context) throws JsonParseException {
            // Accepts any JSON primitive and returns its text, so the number 12 becomes "12". An
            // object or array makes getAsJsonPrimitive throw.
            return json.getAsJsonPrimitive().getAsString();
        }

        public JsonElement serialize(String src, Type typeOfSrc,
                                   JsonSerializationContext context) {
            // Null and the literal string "null" are both written as an empty JSON string.
            if (null == src || src.equals("null")) {
                return new JsonPrimitive("");
            }
            return new JsonPrimitive(src.toString());
        }

    }

    /**
     * Describes ArrayList<elementType> at runtime so that Gson creates an ArrayList of the
     * requested element class.
     */
    private static class ListTypeToken implements ParameterizedType {
        private Type elementType;

        private ListTypeToken(Type elementType) {
            this.elementType = elementType;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{this.elementType};
        }

        @Override
        public Type getRawType() {
            return ArrayList.class;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }

    }
}

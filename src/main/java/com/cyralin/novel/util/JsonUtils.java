package com.cyralin.novel.util;

import android.text.TextUtils;

import com.google.gson.JsonParseException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Json 转换工具类
 */
public class JsonUtils {
    /**
     * Dates are written as "yyyy-MM-dd HH:mm:ss", and every String goes through JsonStringAdapter.
     */
    private static final com.google.gson.e GSON =
            new com.google.gson.f().a().a("yyyy-MM-dd HH:mm:ss")
                    .b()
                    .a(String.class, new JsonStringAdapter())
                    .c();

    /**
     * 将对象转化为字符串
     */
    public static String toJson(Object object) {
        // Any serialization error is swallowed and gives "". A null object also gives "".
        String json = "";
        try {
            if (null == object) {
                json = "";
            } else {
                json = GSON.a(object);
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
        // Null class or empty JSON gives null without parsing. A parse failure is logged and also
        // gives null.
        if (null == clazz || TextUtils.isEmpty(json)) {
            return t;
        }
        try {
            t = GSON.a(json, clazz);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return t;
    }

    /**
     * 字符串转为List数组
     */
    public static <T> List<T> fromJsonList(String json, Class<T> clazz) {
        // Unlike fromJson, parse errors propagate here. A null result becomes an empty list.
        List<T> list = GSON.a(json, new ListTypeToken(clazz));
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
            new com.google.gson.n().a(content);
            return true;
        } catch (JsonParseException e) {
            return false;
        }
    }

    /**
     * 实现自定义的解析
     */
    static class JsonStringAdapter implements com.google.gson.j, com.google.gson.q<String> {
        @Override
        public Object b(com.google.gson.k json, Type typeOfT, com.google.gson.i context)
                throws JsonParseException {
            return deserializeString(json, typeOfT, context);
        }

        public String deserializeString(com.google.gson.k json, Type typeOfT,
                                        com.google.gson.i context) throws JsonParseException {
            return json.m().b();
        }

        public com.google.gson.k a(String src, Type typeOfSrc,
                                   com.google.gson.p context) {
            // When serializing, a null string or the text "null" is written as an empty string.
            if (null == src || src.equals("null")) {
                return new com.google.gson.o("");
            }
            return new com.google.gson.o(src.toString());
        }

    }

    /**
     * Describes ArrayList<elementType> at runtime so Gson can build typed lists from a Class.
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

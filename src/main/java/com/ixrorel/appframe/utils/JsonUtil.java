/*
 * Static Gson helpers that turn objects into JSON and back, including lists whose element type is
 * known only at runtime.
 */
package com.ixrorel.appframe.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson序列化工具，json为null时解析结果为null
 */
public class JsonUtil {

    /**
     * Gson instances are thread-safe, so one is shared by all callers.
     */
    private static final Gson GSON = new Gson();

    public static String serialize(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T deserialize(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T deserialize(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    /**
     * @return 元素为clazz实例的ArrayList
     */
    public static <T> List<T> deserializeList(String json, Class<T> clazz) {
        // Type erasure leaves no List<T> class at runtime, so the type is built from clazz. For
        // example, clazz Foo gives ArrayList<Foo>, and the elements are real Foo objects rather
        // than maps.
        return GSON.fromJson(json, TypeToken.getParameterized(ArrayList.class, clazz).getType());
    }
}

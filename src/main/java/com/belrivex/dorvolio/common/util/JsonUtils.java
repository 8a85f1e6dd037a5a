/*
 * Converts between objects and JSON with Gson, returning null instead of throwing when the input
 * is null or empty or when Gson fails. It also flattens an object's fields into a map of strings
 * by reflection. Each call creates its own Gson, and no state is shared.
 */
package com.belrivex.dorvolio.common.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.util.HashMap;

public class JsonUtils {

    public static String toJson(Object data) {
        if (data == null) {
            return null;
        }

        Gson gson = new Gson();
        String json = null;
        try {
            json = gson.toJson(data);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return json;
    }

    public static <T> T fromJson(String jsonContext, Class<T> clazz) {
        if (TextUtils.isEmpty(jsonContext)) {
            return null;
        }

        Gson gson = new Gson();
        T t = null;
        try {
            t = gson.fromJson(jsonContext, clazz);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return t;
    }

    /**
     * The raw TypeToken lets generic targets, such as a list of beans, be read; T is inferred at
     * the call site and is not checked.
     */
    public static <T> T fromJsonType(String jsonContext, TypeToken token) {
        if (TextUtils.isEmpty(jsonContext)) {
            return null;
        }

        Gson gson = new Gson();
        T t = null;
        try {
            t = gson.fromJson(jsonContext, token.getType());
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return t;
    }

    public static HashMap<String, String> toFieldMap(Object object) {
        HashMap<String, String> fieldMap = new HashMap<>();

        Class<?> clazz = object.getClass();
        System.out.println(clazz);

        // Only fields declared by the runtime class itself are read, not inherited ones. Every
        // field must hold a String, or the cast below throws ClassCastException. Null or
        // unreadable values become empty strings.
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            // setAccessible lets private fields be read.
            field.setAccessible(true);

            String name = field.getName();
            String value = null;
            try {
                value = (String) field.get(object);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            if (value == null) {
                value = "";
            }

            fieldMap.put(name, value);
        }

        return fieldMap;
    }
}

/*
 * Turns JSON response text into model objects, lists and maps with Gson, optionally unwrapping one
 * named field (by default "data") before mapping. The String overloads first parse with org.json,
 * pick the field, then hand the resulting text to Gson. Each String overload catches and prints
 * failures, so callers get an empty list, null, or a default-constructed instance instead of an
 * exception. The entity path ends in parseEntity(JSONObject, Class), which supplies that default
 * instance when Gson yields null.
 */
package com.ralvifen.shop;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 *  Http 响应解析工具
 */

public class HttpParseHelper {

    public static final String DATA = "data";
    private static HttpParseHelper sHttpParseHelper;

    private HttpParseHelper() {
    }

    /**
     * Lazily creates the single instance; synchronized so two first calls cannot each construct
     * one.
     */
    public static synchronized HttpParseHelper getInstance() {

        if (sHttpParseHelper == null) {
            sHttpParseHelper = new HttpParseHelper();
        }
        return sHttpParseHelper;
    }

    public <T> List<T> parseArray(final String json, final Type type) {
        // The one-element array holds only null, which the loop below skips, so no adapter is
        // registered and Gson maps with its defaults.
        return parseArray(json, type, new TypeAdapter[]{null});
    }

    public <T> List<T> parseArray(final String json, final Type type, final TypeAdapter... tas) {
        List<T> classTs = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return classTs;
        }
        try {
            GsonBuilder gsonBuilder = new GsonBuilder().serializeNulls();
            if (tas != null && tas.length > 0) {
                for (TypeAdapter typeAdapter : tas) {
                    if (typeAdapter != null) {
                        gsonBuilder.registerTypeAdapter(type, typeAdapter);
                    }
                }
            }
            // Going through JSONArray first rejects text that is not an array; the exception lands
            // in the catch and the empty list created above is returned.
            classTs = gsonBuilder.create().fromJson(new JSONArray(json).toString(), type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return classTs;
    }

    public <T> T parseEntity(final String json, final Class<T> classType) {
        return parseEntity(json, "", classType);
    }

    /**
     * 封装的是一个反向映射
     * 指定的是<T>的对应的class类型
     *
     * @param json
     */
    public <T> T parseEntity(final String json, final String dataName,
                             final Class<T> classtype) {
        // Empty or null text returns null here, without the default-instance fallback used for
        // parse failures below.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        T t = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (!TextUtils.isEmpty(dataName)) {
                // If the field is absent or not an object, optJSONObject gives null, the nested
                // call throws on it, and the fallback below supplies a fresh instance.
                jsonObject = jsonObject.optJSONObject(dataName);
            }
            t = parseEntity(jsonObject, classtype);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (t == null) {
            try {
                // Needs an accessible no-argument constructor; otherwise t stays null.
                t = classtype.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return t;
    }

    public <T> T parseEntityDATA(final String json, final Class<T> classtype) {
        return parseEntity(json, DATA, classtype);
    }


    /**
     * 解析指定字段下的数组
     *
     * @param json
     * @param dataName
     * @param type
     * @return
     */
    public List parseList(final String json, final String dataName,
                          final Type type) {
        List list = new ArrayList<>();
        try {
            // There is no emptiness check here: null or malformed text throws and the empty list
            // is returned.
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray;
            if (!TextUtils.isEmpty(dataName)) {
                jsonArray = jsonObject.optJSONArray(dataName);
            } else {
                // An empty dataName falls back to "data", so parseList(json, "", type) and
                // parseList(json, type) read the same array.
                jsonArray = jsonObject.optJSONArray(DATA);
            }
            Gson gson = new Gson();
             // A missing array leaves jsonArray null; the call throws and the empty list stays the
             // result.
             list = gson.fromJson(jsonArray.toString(), type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public List parseList(final String json, final Type type) {
        return parseList(json, DATA, type);
    }

    public <T extends Map> T parseMap(final String json, final Class<T> classtype) {
        return parseMap(json, DATA, classtype);
    }

    public <T extends Map> T parseMap(final JSONObject jsonObject, final String dataName,
                                      final Class<T> classtype) {
        // Serializes the object and reparses it through the String overload, so jsonObject must
        // not be null.
        return parseMap(jsonObject.toString(), dataName, classtype);
    }

    public <T extends Map> T parseMap(final String json, final String dataName,
                                      final Class<T> classtype) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        T t = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (!TextUtils.isEmpty(dataName)) {
                // If the field is missing, jsonObject becomes null, the toString below throws, and
                // the method returns null rather than a default instance as parseEntity does.
                jsonObject = jsonObject.optJSONObject(dataName);
            }
            Gson gson = new GsonBuilder().serializeNulls()
                    .registerTypeAdapter(classtype, new GsonTypeAdapter())
                    .create();
            t = gson.fromJson(jsonObject.toString(), classtype);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * 指定的是<T>的对应的class类型
     *
     * @param jsonObject
     */
    public <T> T parseEntity(final JSONObject jsonObject,
                             final Class<T> classType) {
        Gson gson = new GsonBuilder().serializeNulls().create();
        // Gson exceptions are not caught here and reach the caller; the String overload of
        // parseEntity catches them.
        T t = gson.fromJson(jsonObject.toString(), classType);
        if (t == null) {
            try {
                t = classType.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return t;
    }

}

/*
 * Caches typed values in named SharedPreferences files, with one shared CacheManager per file name
 * kept in a static map. Each save wraps the value in a JSON object under its own key, together
 * with an expiration field from Util.calculateExpirationTime, and stores the object's text under
 * that same key. Reads parse the text back, treat an expired entry as missing, and fall back to
 * the caller's default on any failure. clearExpirationTime and the static clear methods sweep
 * entries, but only in files opened through getInstance in this process.
 */
package com.privaro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 缓存数据
 */
public class CacheManager {
    /**
     * Keyed by preferences file name; entries are never removed, so each instance lives as long as
     * the process.
     */
    private static HashMap<String, CacheManager> instances = new HashMap<String, CacheManager>();

    private SharedPreferences sharedPreferences;
    /**
     * Held for the instance's lifetime, so removals staged in clearExpirationTime and
     * saveJsonObject are written by their own commit calls.
     */
    private SharedPreferences.Editor editor;

    protected CacheManager(Context context, String name) {
        sharedPreferences = context.getSharedPreferences(name,
                Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public static void clearAll() {
        if (instances != null) {
            for (String key : instances.keySet()) {
                CacheManager item = instances.get(key);
                item.clear();
            }
        }
    }

    public static void clearAllExpirationTime() {
        if (instances != null) {
            for (String key : instances.keySet()) {
                CacheManager item = instances.get(key);
                item.clearExpirationTime();
            }
        }
    }

    /**
     * The context is used only the first time a name is seen; later calls with the same name
     * return the existing instance whatever context is passed.
     */
    public static CacheManager getInstance(Context context, String name) {
        CacheManager cacheManager;
        if (instances.containsKey(name)) {
            cacheManager = instances.get(name);
        } else {
            cacheManager = new CacheManager(context, name);
            instances.put(name, cacheManager);
        }
        return cacheManager;
    }

    private static final String expirationTimeKey = "expirationTimeKey";

    /**
     * timer is passed to Util.calculateExpirationTime unchanged; the save overloads without a
     * timer pass 0.
     */
    private JSONObject getSaveJson(long timer) throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(expirationTimeKey, Util.calculateExpirationTime(timer));
        return jsonObject;
    }

    /**
     * Returns null when nothing is stored, or when the entry carries a nonzero expiration that
     * Util.judgePastDue reports as past; a stored expiration of 0 never expires. Unparsable text
     * throws a JSONException to the caller.
     */
    private JSONObject readJsonObject(String key) throws Exception {
        String json = sharedPreferences.getString(key, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(json);
        if (jsonObject.has(expirationTimeKey)
                && jsonObject.getLong(expirationTimeKey) != 0
                && Util.judgePastDue(jsonObject.getLong(expirationTimeKey))) {
            return null;
        }
        return jsonObject;
    }

    public void clear() {
        sharedPreferences.edit().clear().commit();
    }

    /**
     * Removes each entry whose text parses as JSON with a nonzero, past-due expiration; entries
     * that fail to parse are skipped and kept.
     */
    public void clearExpirationTime() {
        Map<String, ?> map = sharedPreferences.getAll();
        for (String key : map.keySet()) {
            String json = (String) map.get(key);
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.has(expirationTimeKey)
                            && jsonObject.getLong(expirationTimeKey) != 0
                            && Util.judgePastDue(jsonObject
                            .getLong(expirationTimeKey))) {
                        editor.remove(key);
                    }
                } catch (Exception e) {

                }
            }
        }
        editor.commit();
    }

    /**
     * Returns defaultValue when the entry is missing, expired, unparsable, or not convertible to a double.
     */
    public double read(String key, double defaultValue) {
        try {
            JSONObject jsonObject = readJsonObject(key);
            return jsonObject.getDouble(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * As with the double overload, a null object from readJsonObject makes getInt throw, which is
     * caught and turned into defaultValue.
     */
    public int read(String key, int defaultValue) {
        try {
            JSONObject jsonObject = readJsonObject(key);
            return jsonObject.getInt(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public long read(String key, long defaultValue) {
        try {
            JSONObject jsonObject = readJsonObject(key);
            return jsonObject.getLong(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public String read(String key, String defaultValue) {
        try {
            JSONObject jsonObject = readJsonObject(key);
            return jsonObject.getString(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Returns the whole stored object, including the expiration field, or null when the entry is
     * missing, expired or unparsable.
     */
    public JSONObject read(String key) {
        try {
            return readJsonObject(key);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean read(String key, boolean defaultValue) {
        try {
            JSONObject jsonObject = readJsonObject(key);
            return jsonObject.getBoolean(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public CacheManager save(String key, double value) {
        save(key, value, 0);
        return this;
    }

    /**
     * Example: save("count", 2.5, t) writes, under "count", the text of an object holding "count":
     * 2.5 and the expiration computed from t. Any exception is swallowed, so a save that fails
     * before saveJsonObject leaves the previous entry in place and still returns this for
     * chaining.
     */
    public CacheManager save(String key, double value, long timer) {
        try {
            JSONObject jsonObject = getSaveJson(timer);
            jsonObject.put(key, value);
            saveJsonObject(key, jsonObject);
        } catch (Exception e) {
        }
        return this;
    }

    public CacheManager save(String key, int value) {
        save(key, value, 0);
        return this;
    }

    public CacheManager save(String key, int value, long timer) {
        try {
            JSONObject jsonObject = getSaveJson(timer);
            jsonObject.put(key, value);
            saveJsonObject(key, jsonObject);
        } catch (Exception e) {
        }
        return this;
    }

    public CacheManager save(String key, long value) {
        save(key, value, 0);
        return this;
    }

    public CacheManager save(String key, long value, long timer) {
        try {
            JSONObject jsonObject = getSaveJson(timer);
            jsonObject.put(key, value);
            saveJsonObject(key, jsonObject);
        } catch (Exception e) {
        }
        return this;
    }

    public CacheManager save(String key, String value) {
        save(key, value, 0);
        return this;
    }

    public CacheManager save(String key, String value, long timer) {
        try {
            JSONObject jsonObject = getSaveJson(timer);
            jsonObject.put(key, value);
            saveJsonObject(key, jsonObject);
        } catch (Exception e) {
        }
        return this;
    }

    public CacheManager save(String key, boolean value) {
        save(key, value, 0);
        return this;
    }

    public CacheManager save(String key, boolean value, long timer) {
        try {
            JSONObject jsonObject = getSaveJson(timer);
            jsonObject.put(key, value);
            saveJsonObject(key, jsonObject);
        } catch (Exception e) {
        }
        return this;
    }

    /**
     * Commits synchronously, so the entry is on disk when this returns; the commit also writes any
     * removal staged earlier on the shared editor.
     */
    public void saveJsonObject(String key, JSONObject jsonObject) {
        editor.remove(key);
        editor.putString(key, jsonObject.toString()).commit();
    }

}

/*
 * Stores the chat course groups as a JSON array in a private SharedPreferences file, so the map
 * can be rebuilt after a restart. init must be called once before getInstance, and the application
 * context is kept so no screen is held.
 */
package com.ralnevo.health.rong;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.rong.imlib.RongIMClient;

import java.util.HashMap;

/**
 * Keeps the chat values in SharedPreferences: the course groups are stored as JSON, so they
 * outlive the process.
 */
public class DemoContext {

    private static final String GROUPS = "rong_groups";
    private static DemoContext instance;
    private final SharedPreferences preferences;

    private DemoContext(Context context) {
        preferences = context.getSharedPreferences("rong_demo", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Later init calls keep the first instance.
        if (instance == null) {
            instance = new DemoContext(context.getApplicationContext());
        }
    }

    public static DemoContext getInstance() {
        // Returns null until init has run.
        return instance;
    }

    public SharedPreferences getSharedPreferences() {
        return preferences;
    }

    /**
     * Replaces the whole stored list. Only the values are written, so the map keys are rebuilt
     * from each group's id on read. commit writes synchronously.
     */
    public void setGroupMap(HashMap<String, RongIMClient.Group> groups) {
        JSONArray array = new JSONArray();
        for (RongIMClient.Group group : groups.values()) {
            JSONObject item = new JSONObject();
            item.put("id", group.getId());
            item.put("name", group.getName());
            item.put("portrait", group.getPortraitUri());
            array.add(item);
        }
        preferences.edit().putString(GROUPS, array.toJSONString()).commit();
    }

    public HashMap<String, RongIMClient.Group> getGroupMap() {
        HashMap<String, RongIMClient.Group> groups = new HashMap<String, RongIMClient.Group>();
        // With nothing stored, the "[]" default gives an empty map.
        JSONArray array = JSON.parseArray(preferences.getString(GROUPS, "[]"));
        for (int i = 0; i < array.size(); i++) {
            JSONObject item = array.getJSONObject(i);
            // If two stored items share an id, the later one replaces the earlier one.
            groups.put(item.getString("id"), new RongIMClient.Group(item.getString("id"),
                    item.getString("name"), item.getString("portrait")));
        }
        return groups;
    }
}

package com.lansavel.alliancebattle;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands analytics events to UMeng, with the activity as their context.
 */
public class UMengPlugin {

    public static void onEvent(String eventId) {
        MobclickAgent.onEvent(MainActivity.s_instance, eventId);
    }

    public static void onEvent(String eventId, String key, String value) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        MobclickAgent.onEvent(MainActivity.s_instance, eventId, map);
    }
}

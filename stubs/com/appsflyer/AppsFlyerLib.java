// Stand-in for the AppsFlyer attribution SDK (its servers can't be reached here): each event is
// logged under the tag "AppsFlyerLib" with its values.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i("AppsFlyerLib", eventName + " " + new TreeMap<String, Object>(eventValues));
    }
}

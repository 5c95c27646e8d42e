/*
 * Reports in-app purchases to the AppsFlyer SDK as purchase events. Each overload builds a fresh
 * map with revenue, a content type, a content id and a fixed USD currency, then sends it through
 * the activity held in MainActivity.s_instance, so that instance must already be set.
 */
package com.lansavel.alliancebattle;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class AppsflyerPlugin {

    /**
     * Records a coin purchase, with money as the revenue and a fixed content id.
     */
    public static void pay(float money, float coin, int source) {
        Map<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put("af_revenue", money);
        eventValues.put("af_content_type", "coin");
        eventValues.put("af_content_id", "0");
        eventValues.put("af_currency", "USD");
        AppsFlyerLib.getInstance().trackEvent(MainActivity.s_instance, "af_purchase", eventValues);
    }

    /**
     * Records a package purchase, sending money as the revenue and item as the content id.
     */
    public static void pay(float money, String item, int num, float price, int source) {
        Map<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put("af_revenue", money);
        eventValues.put("af_content_type", "monthlycard_package");
        eventValues.put("af_content_id", item);
        eventValues.put("af_currency", "USD");
        AppsFlyerLib.getInstance().trackEvent(MainActivity.s_instance, "af_purchase", eventValues);
    }
}

// Stand-in for Google's GCM client library and, in register, for Google's push server (neither can
// be had here): a new registration id is made and stored on the device, and the outcome is sent to
// the app's GCMIntentService as Google's server would send it.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    public static final String REGISTRATION_ACTION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String RECEIVE_ACTION = "com.google.android.c2dm.intent.RECEIVE";

    /** Every device here stands in for one that supports GCM. */
    public static void checkDevice(Context context) {
    }

    /** The manifest is not checked: the stand-in needs no GCM receiver or permission. */
    public static void checkManifest(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return preferences(context).getString("regId", "");
    }

    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(REGISTRATION_ACTION)
                .setClassName(context, context.getPackageName() + ".GCMIntentService");
        if (senderIds.length == 0 || senderIds[0].isEmpty()) {
            intent.putExtra("error", "INVALID_SENDER");
        } else {
            String regId = senderIds[0] + ":" + UUID.randomUUID();
            preferences(context).edit().putString("regId", regId).commit();
            intent.putExtra("registration_id", regId);
        }
        context.startService(intent);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }
}

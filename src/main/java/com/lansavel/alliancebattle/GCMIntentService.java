/*
 * Receives GCM callbacks as an intent service. Incoming messages become local notifications
 * through GameHelper. A successful registration is passed to GCMPlugin, and both success and
 * failure are counted as UMeng events. The sender ID given to the base constructor sets which
 * sender the service registers with.
 */
package com.lansavel.alliancebattle;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String TAG = "GCMIntentService";

    public GCMIntentService() {
        super(SENDER_ID);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.d(TAG, "onMessage:");
        // 获得的通知消息标题
        String title = intent.getStringExtra("title");
        // 获得的通知消息内容
        String text = intent.getStringExtra("text");
        // title and text can be null if the message lacks those extras; they are passed on
        // unchanged.
        GameHelper.showNotification(context, title, text);
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.d(TAG, "onError:" + errorId);
        UMengPlugin.onEvent("gcm_register_fail", "error_id", errorId);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.d(TAG, "onRegistered:" + registrationId);
        // Passes the new ID to GCMPlugin, which delivers it to Lua only if a callback is still
        // waiting.
        GCMPlugin.onRegistration(registrationId);
        UMengPlugin.onEvent("gcm_register_success");
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.d(TAG, "onUnregistered:" + registrationId);
    }
}

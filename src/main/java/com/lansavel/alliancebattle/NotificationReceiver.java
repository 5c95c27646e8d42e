package com.lansavel.alliancebattle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Shows the local notification that GameHelper.addNotification scheduled, when its alarm fires.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GameHelper.showNotification(context, intent.getStringExtra("title"), intent.getStringExtra("text"));
    }
}

/*
 * Gets a GCM registration ID for Lua. register stores a callback, then either reuses an ID that
 * GCMRegistrar has already saved or starts registration. When a new ID arrives,
 * GCMIntentService.onRegistered hands it on through onRegistration.
 */
package com.lansavel.alliancebattle;

import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class GCMPlugin {

    public static final String TAG = "GcmPlugin";

    /**
     * Lua handle waiting for the registration ID. 0 means none.
     */
    private static int s_callback = 0;
    public static void register(String senderId, int callback) {
        Log.d(TAG, "Getting GCM token with sender ID: " + senderId);
        if (s_callback > 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(s_callback);
        }
        s_callback = callback;
        // checkDevice and checkManifest throw if the device or the manifest cannot support GCM.
        // They run before any registration attempt, but after the new callback has been stored.
        GCMRegistrar.checkDevice(MainActivity.s_instance);
        GCMRegistrar.checkManifest(MainActivity.s_instance);
        final String regId = GCMRegistrar.getRegistrationId(MainActivity.s_instance);
        // GCMRegistrar returns an empty string when no ID is stored, so that case starts a new
        // asynchronous registration; otherwise the saved ID is delivered at once.
        if (regId.equals("")) {
            GCMRegistrar.register(MainActivity.s_instance, senderId);
        }
        else {
            Log.d(TAG, "Registration ID:" + regId);
            onRegistration(regId);
        }
    }

    /**
     * One-shot: the callback fires once on the GL thread and is released. Later IDs are dropped
     * until register is called again.
     */
    public static void onRegistration(final String regId) {
        if (s_callback > 0) {
            MainActivity.s_instance.runOnGLThread(new Runnable() {
                public void run() {
                    // Checked again on the GL thread, because an earlier posted run may already
                    // have fired and cleared the handle.
                    if (s_callback > 0) {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_callback, regId);
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(s_callback);
                        s_callback = 0;
                    }
                }
            });
        }
    }
}

/*
 * Connects Lua to the Facebook login SDK. A registered Lua callback receives 'userId|token' each
 * time updateLogin runs. login reuses the current access token at once if there is one; otherwise
 * it opens the SDK login flow on the UI thread. updateLogin is package-visible, so other classes
 * in the package can report a new token.
 */
package com.lansavel.alliancebattle;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class FacebookPlugin {

    /**
     * Lua handle. 0 means none, and registerCallback releases the old handle before replacing it.
     */
    private static int _callback = 0;
    public static void registerCallback(final int callback) {
        if (_callback > 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(_callback);
        }
        _callback = callback;
    }

    /**
     * This is not one-shot: the handle stays registered and is called again on every update.
     */
    static void updateLogin(AccessToken accessToken) {
        if (_callback > 0) {
            String result = accessToken.getUserId() + "|" + accessToken.getToken();
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_callback, result);
        }
    }

    public static void login() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            updateLogin(accessToken);
        }
        else {
            MainActivity.s_instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Passes null as the permission list, so no read permissions are named
                    // explicitly.
                    LoginManager.getInstance().logInWithReadPermissions(MainActivity.s_instance, null);
                }
            });
        }
    }

    public static void logout() {
        LoginManager.getInstance().logOut();
    }
}

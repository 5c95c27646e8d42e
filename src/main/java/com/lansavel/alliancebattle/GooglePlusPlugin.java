/*
 * Google sign-in for Lua through the shared GoogleApiClient in MainActivity. login launches the
 * sign-in activity only while that client is connected; otherwise it shows a toast. Both branches
 * run on the UI thread. Results passed to onActivityResult under RC_SIGN_IN are decoded, and on
 * success the registered Lua callback receives 'id|idToken'. The callback stays registered across
 * logins until registerCallback replaces it.
 */
package com.lansavel.alliancebattle;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class GooglePlusPlugin {

    /**
     * Request code that marks the sign-in activity's result.
     */
    public static final int RC_SIGN_IN = 9001;
    private static int _callback = 0;

    /**
     * Releases the previous handle before storing the new one. Passing 0 stops delivery.
     */
    public static void registerCallback(final int callback) {
        if (_callback > 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(_callback);
        }
        _callback = callback;
    }

    public static void login() {
        if (MainActivity.s_googleApiClient.isConnected()) {
            MainActivity.s_instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(MainActivity.s_googleApiClient);
                    MainActivity.s_instance.startActivityForResult(signInIntent, RC_SIGN_IN);
                }
            });
        }
        else {
            MainActivity.s_instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.s_instance, "Not connected to google!", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void logout() {
        if (MainActivity.s_googleApiClient.isConnected()) {
            // When the client is disconnected, sign-out is skipped without notice. Either way, Lua
            // is not told.
            Auth.GoogleSignInApi.signOut(MainActivity.s_googleApiClient);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                if (_callback > 0) {
                    // getIdToken returns null unless the ID token was requested, and then the
                    // result reads 'id|null'.
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_callback, acct.getId() + "|" + acct.getIdToken());
                }
            } else {
                // On failure, Lua gets no callback; only a long toast is shown.
                Toast.makeText(MainActivity.s_instance, "Sign in Google+ fail!", Toast.LENGTH_LONG).show();
            }
        }
    }
}

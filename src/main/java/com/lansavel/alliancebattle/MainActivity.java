/*
 * Runs the Cocos2d-x game and connects platform services to the static plugin classes. onCreate
 * publishes the activity in s_instance and binds the store's billing service through
 * BillingPlugin's shared connection. It also registers a Facebook login callback and builds the
 * Google client. onStart and onStop connect and disconnect that client, and onDestroy unbinds
 * billing with the same connection. Each activity result goes first to the Facebook callback
 * manager, BillingPlugin and GooglePlusPlugin whatever its result code; only a successful result
 * then moves the picture flow on, from camera or gallery to cropping and from cropping to
 * onPictureSaved.
 */
package com.lansavel.alliancebattle;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.io.File;

/**
 * The game's activity. The plugins reach it through s_instance; it binds billing, joins the sign-in
 * services and routes every activity result to the plugins.
 */
public class MainActivity extends Cocos2dxActivity {

    /**
     * Holds the most recently created activity, so static plugin code can use it as its context.
     */
    public static MainActivity s_instance;
    /**
     * Null until onCreate builds it; onStart relies on onCreate having run first.
     */
    public static GoogleApiClient s_googleApiClient;

    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        s_instance = this;

        // The explicit package makes the intent resolve only to the store app, and
        // BIND_AUTO_CREATE starts the service if it is not running.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, BillingPlugin.mServiceConn, Context.BIND_AUTO_CREATE);

        // Must exist before any activity result arrives, because onActivityResult dereferences it.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // Only success is reported, so a cancelled or failed login leaves the Lua handle
                // without a call.
                FacebookPlugin.updateLogin(result.getAccessToken());
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });

        // Only built here; it connects while the activity is started and disconnects when it
        // stops.
        s_googleApiClient = new GoogleApiClient.Builder(this).addApi(Auth.GOOGLE_SIGN_IN_API).build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        s_googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        s_googleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unbinds the same connection object that onCreate bound.
        unbindService(BillingPlugin.mServiceConn);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These three hand-offs come before the result-code check, so the plugins also see
        // cancellations; a cancelled purchase still reaches its Lua handle.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        BillingPlugin.onActivityResult(requestCode, resultCode, data);
        GooglePlusPlugin.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera shot, pick or crop ends here without starting the next step.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == GameHelper.TAKE_PHOTO_REQUEST_CODE) {
            // The camera returns no data because it wrote its shot to PHOTO_NAME in external
            // storage, so the file URI is rebuilt here.
            GameHelper.cropPicture(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), GameHelper.PHOTO_NAME)));
        } else if (requestCode == GameHelper.PICK_PICTURE_REQUEST_CODE) {
            // The gallery returns the chosen image's URI in the result intent.
            GameHelper.cropPicture(data.getData());
        } else if (requestCode == GameHelper.CROP_PICTURE_REQUEST_CODE) {
            GameHelper.onPictureSaved();
        }
    }
}

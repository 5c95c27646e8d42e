/*
 * Lets Lua scripts use the Google Play in-app billing service (API version 3) to buy, list owned
 * purchases and consume them. The service binder arrives through mServiceConn, and until it
 * connects buy, query and consume only show a toast. buy stores one Lua callback in s_callback and
 * launches the purchase screen on the UI thread. onActivityResult receives that screen's result,
 * passes 'response|data|signature' to Lua and releases the callback. query and consume make their
 * remote calls on new background threads, and query returns each owned purchase on the GL thread.
 */
package com.lansavel.alliancebattle;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class BillingPlugin {

    /**
     * Tags the purchase flow so that onActivityResult can pick its result out from the activity's
     * other results.
     */
    public static final int REQUEST_CODE_BUY = 2001;

    /**
     * Shared billing binder. It is null until the service connects and again after it disconnects,
     * so each entry point that calls it checks for null first.
     */
    public static IInAppBillingService mService;
    public static final String TAG = "BillingPlugin";

    /**
     * Sets and clears mService as the billing service connects and disconnects, so callers see
     * null whenever the service is unavailable.
     */
    public static ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            BillingPlugin.mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BillingPlugin.mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    /**
     * Lua function handle for the pending purchase result. 0 means none, and only positive handles
     * are called or released.
     */
    private static int s_callback = 0;

    /**
     * Releases the previous handle before storing the new one, so a replaced Lua function is not
     * kept alive. Passing 0 just empties the slot.
     */
    public static void _setBuyCallback(int callback) {
        if (s_callback > 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(s_callback);
        }
        s_callback = callback;
    }

    /**
     * Replaces any pending callback. If buy is called a second time before the first purchase
     * finishes, only the newer callback can receive a result.
     */
    public static void buy(final String sku, final String payload, int callback) {
        _setBuyCallback(callback);
        MainActivity.s_instance.runOnUiThread(new Runnable() {
            public void run() {
                if (BillingPlugin.mService == null) {
                    Toast.makeText(MainActivity.s_instance, "GooglePlay service not startup.", Toast.LENGTH_SHORT).show();
                }
                else {
                    try {
                        // Requests a buy intent under billing API version 3 for a one-time 'inapp'
                        // product, passing payload along with the request.
                        Bundle buyIntentBundle = BillingPlugin.mService.getBuyIntent(3, MainActivity.s_instance.getPackageName(), sku, "inapp", payload);
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                        if (pendingIntent == null) {
                            Toast.makeText(MainActivity.s_instance, "Can not get pending intent.", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            // Opens the Play purchase screen. Its result comes back to the
                            // activity under REQUEST_CODE_BUY.
                            MainActivity.s_instance.startIntentSenderForResult(pendingIntent.getIntentSender(),
                                    REQUEST_CODE_BUY, new Intent(), 0, 0, 0);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Ignores any request code other than REQUEST_CODE_BUY. For example, response 0 with data D
     * and signature S sends '0|D|S' to Lua.
     */
    static protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_BUY) {
            // If the RESPONSE_CODE extra is missing, it reads as 0.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            Log.d(TAG, "Response Code:" + responseCode);
            Log.d(TAG, "Purchase Data:" + purchaseData);
            Log.d(TAG, "Data Signature:" + dataSignature);
            if (s_callback > 0) {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
                        s_callback, responseCode + "|" + purchaseData + "|" + dataSignature);
                // Releasing the callback here makes it one-shot, so only the first result after
                // each buy call reaches Lua.
                _setBuyCallback(0);
            }
        }
    }

    /**
     * Unlike buy, this does not store or release the callback. It is called once per owned
     * purchase, or not at all when nothing is owned.
     */
    public static void query(final int callback) {
        MainActivity.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (BillingPlugin.mService == null) {
                    Toast.makeText(MainActivity.s_instance, "GooglePlay service not startup.", Toast.LENGTH_SHORT).show();
                }
                else {
                    // getPurchases is a blocking remote call, so it runs on a fresh thread rather
                    // than on the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A null continuation token asks for the first page of owned
                                // one-time products.
                                Bundle ownedItems = BillingPlugin.mService.getPurchases(3, MainActivity.s_instance.getPackageName(), "inapp", null);
                                int response = ownedItems.getInt("RESPONSE_CODE");
                                // Results are read only when the response code is 0 (success). Any
                                // other code returns without calling Lua.
                                if (response == 0) {
                                    ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                                    ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                                    // The two lists are paired by index, so purchase i goes with
                                    // signature i.
                                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                                        final String purchaseData = purchaseDataList.get(i);
                                        final String signature = signatureList.get(i);
                                        if (callback > 0) {
                                            // Each pair is posted to the GL thread and reaches Lua
                                            // there as 'purchaseData|signature'.
                                            MainActivity.s_instance.runOnGLThread(new Runnable() {
                                                public void run() {
                                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
                                                            callback, purchaseData + "|" + signature);
                                                }
                                            });
                                        }
                                    }
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Consumes a purchase by its token on a background thread, which lets the item be bought
     * again. The response code is only logged, and Lua gets no callback.
     */
    public static void consume(final String token) {
        Log.d(TAG, "Consuming with token:" + token);
        if (BillingPlugin.mService == null) {
            Toast.makeText(MainActivity.s_instance, "GooglePlay service not startup.", Toast.LENGTH_SHORT).show();
        }
        else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int response = BillingPlugin.mService.consumePurchase(3, MainActivity.s_instance.getPackageName(), token);
                        Log.d(TAG, "Consume response:" + response);

                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
}

/*
 * Static helpers that Lua calls for device facts, the clipboard, location, restarting and leaving
 * the app, version info, local and scheduled notifications, a push service, and getting a square
 * picture. Most work goes through the activity in MainActivity.s_instance, with UI work moved onto
 * the UI thread. Results go back to Lua through handles kept in static fields. The picture flow
 * spans several calls: takePhoto or pickPicture stores a callback and starts an activity.
 * cropPicture and onPictureSaved are protected so that the activity's result handling can continue
 * the chain. onPictureSaved finally gives Lua the path of the cropped file.
 */
package com.lansavel.alliancebattle;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class GameHelper {

    public static final String TAG = "GameHelper";

    public static int getSdkCode() {
        return Build.VERSION.SDK_INT;
    }

    public static String getSdkName() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Reads the first two lines of /proc/meminfo as total and free memory and strips every
     * non-digit. For example, 'MemTotal: 2048000 kB' and 'MemFree: 512000 kB' give
     * '2048000|512000'. An I/O error returns '0|0'.
     */
    public static String getMemInfo() {
        try (FileReader fr = new FileReader("/proc/meminfo");
             BufferedReader reader = new BufferedReader(fr, 8192)) {
            String memTotal = reader.readLine();
            String memFree = reader.readLine();
            Log.d(TAG, "mem total: " + memTotal);
            Log.d(TAG, "mem free: " + memFree);
            return memTotal.replaceAll("\\D", "") + "|" + memFree.replaceAll("\\D", "");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "0|0";
    }

    /**
     * Below API 11 this uses the older text ClipboardManager; from API 11 on it sets a plain-text
     * ClipData. Both paths run on the UI thread.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void clipText(final String str) {
        Log.d(TAG, str);
        MainActivity.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager)MainActivity.s_instance.
                            getSystemService(MainActivity.CLIPBOARD_SERVICE);
                    clipboard.setText(str);
                }
                else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager)MainActivity.s_instance.
                            getSystemService(MainActivity.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("clip_text", str);
                    clipboard.setPrimaryClip(clip);
                }
            }
        });
    }

    /**
     * Joins the telephony device ID, the Wi-Fi MAC and the Android ID with underscores. Any
     * missing part appears as 'null', for example 'null_null_abc' when only the Android ID is
     * present.
     */
    public static String getMacAddress() {
        TelephonyManager phoneMgr=(TelephonyManager)MainActivity.s_instance.getSystemService(MainActivity.TELEPHONY_SERVICE);
        String imei = phoneMgr.getDeviceId();

        WifiManager wifiMgr = (WifiManager) MainActivity.s_instance.getSystemService(MainActivity.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        String macAddress = null;
        if (wifiInfo != null) {
            macAddress = wifiInfo.getMacAddress();
        }

        String androidId = android.provider.Settings.Secure.getString(
                MainActivity.s_instance.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        return imei + "_" + macAddress + "_" + androidId;
    }

    public static String getAndroidId() {
        return android.provider.Settings.Secure.getString(
                MainActivity.s_instance.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
    }

    /**
     * Lua handle for location fixes. 0 stops delivery and removes the listener, and each
     * getLocation call overwrites it.
     */
    private static int s_locationChangedCallback = 0;
    /**
     * One listener serves both providers, so a single removeUpdates call stops GPS and network
     * updates together.
     */
    private static final LocationListener s_locationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d(TAG, "location provider: " + provider + " enabled");
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d(TAG, "location provider: " + provider + " disabled");
        }

        @Override
        public void onLocationChanged(Location location) {
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            Log.d(TAG, "longitude:" + longitude + ", latitude:" + latitude);
            // Sends fixes to Lua as 'longitude|latitude'; for example, longitude 116.4 and
            // latitude 39.9 give '116.4|39.9'. Updates are requested on the UI thread without a
            // looper argument, so this runs on that thread's looper.
            if (s_locationChangedCallback > 0) {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
                        s_locationChangedCallback, longitude + "|" + latitude);
            }
        }
    };

    /**
     * The handle is stored before the UI-thread work runs. Passing 0 therefore stops forwarding at
     * once, even before the listener is removed.
     */
    public static void getLocation(final int callback) {
        s_locationChangedCallback = callback;
        MainActivity.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LocationManager locationManager = (LocationManager)MainActivity.s_instance.getSystemService(Context.LOCATION_SERVICE);
                if (callback == 0) {
                    locationManager.removeUpdates(s_locationListener);
                    return;
                }
                // Requests updates from both GPS and the network provider, at most every 3000 ms
                // and 0.1 m of movement. Fixes from either provider reach the same listener.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0.1f, s_locationListener);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 0.1f, s_locationListener);
            }
        });
    }

    public static void exitGame() {
        // Sends the task to the background rather than finishing the activity, so the process
        // keeps running.
        MainActivity.s_instance.moveTaskToBack(true);
    }

    /**
     * The new MainActivity is started in a fresh task before the current process is killed, so the
     * start request is issued while the process is still alive.
     */
    public static void reboot() {
        Intent mStartActivity = new Intent(MainActivity.s_instance, MainActivity.class);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainActivity.s_instance.startActivity(mStartActivity);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Returns '0' when the package lookup fails.
     */
    public static String getVersionName() {
        String version = "0";
        try {
            PackageInfo pInfo = MainActivity.s_instance.getPackageManager().getPackageInfo(
                    MainActivity.s_instance.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getVersionCode() {
        int version = 0;
        try {
            PackageInfo pInfo = MainActivity.s_instance.getPackageManager().getPackageInfo(
                    MainActivity.s_instance.getPackageName(), 0);
            version = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Incremented after each notification, so every shown notification gets a new ID and none
     * replaces an earlier one. The counter starts again at 1 with each new process.
     */
    static private int notificationId = 1;

    public static void showNotification(Context context, String title, String text) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                // 设置通知图标
                .setSmallIcon(R.mipmap.icon)
                // 设置通知标题
                .setContentTitle(title)
                        // 设置通知内容
                .setContentText(text);
        Intent resultIntent = new Intent(context, MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Builds the back stack from MainActivity's declared parent activities, so Back from the
        // opened activity follows that parent chain.
        stackBuilder.addParentStack(MainActivity.class);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // that opens MainActivity.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 设置通知 ID 为notificationId
        mNotificationManager.notify(notificationId++, mBuilder.build());
    }

    /**
     * Schedules a broadcast to NotificationReceiver delay seconds from now, using a wall-clock
     * alarm that wakes the device. For example, delay 60 at time T fires at T + 60000 ms. The
     * 1000L literal turns the multiplication into long math, so large delays do not overflow int.
     */
    public static void addNotification(int id, int delay, String title, String text) {
        long triggerTime = System.currentTimeMillis() + delay * 1000L;
        Intent intent = new Intent(MainActivity.s_instance, NotificationReceiver.class);
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        intent.putExtra("packageName", MainActivity.s_instance.getPackageName());
        // The id is the PendingIntent request code, so scheduling again with the same id replaces
        // the earlier alarm and its extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.s_instance, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) MainActivity.s_instance.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
    }

    /**
     * Cancels by rebuilding an intent that matches on target class and request code id. Intent
     * matching ignores extras, so the title and text are not needed here.
     */
    public static void removeNotification(int id) {
        Intent intent = new Intent(MainActivity.s_instance, NotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.s_instance, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) MainActivity.s_instance.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    public static void startPushService(String host, int port, String uid) {
        PushService.init(host, port, uid);
        Intent intent = new Intent(MainActivity.s_instance, PushService.class);
        MainActivity.s_instance.startService(intent);
    }

    /**
     * Lua handle for the picture flow. takePhoto and pickPicture share it, so starting either one
     * releases and replaces the other's pending callback.
     */
    private static int s_getPictureCallback = 0;

    public static final String PHOTO_NAME = "tmp.jpg";
    public static final String OUTPUT_NAME = "out.jpg";

    public static final int TAKE_PHOTO_REQUEST_CODE = 801;
    public static final int PICK_PICTURE_REQUEST_CODE = 802;
    public static final int CROP_PICTURE_REQUEST_CODE = 803;

    /**
     * Width and height, in pixels, of the square cropped output.
     */
    public static final int PICTURE_SIZE = 160;

    public static void takePhoto(int callback) {
        if (s_getPictureCallback > 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(s_getPictureCallback);
        }
        s_getPictureCallback = callback;
        MainActivity.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full photo to tmp.jpg in external storage instead of
                // returning it in the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_NAME)));
                MainActivity.s_instance.startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
            }
        });
    }

    public static void pickPicture(int callback) {
        if (s_getPictureCallback > 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(s_getPictureCallback);
        }
        s_getPictureCallback = callback;
        MainActivity.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                // Limits the picker to images in shared external media.
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                MainActivity.s_instance.startActivityForResult(intent, PICK_PICTURE_REQUEST_CODE);
            }
        });
    }

    /**
     * Asks the system crop activity for a 1:1 crop scaled to PICTURE_SIZE by PICTURE_SIZE. The
     * crop is saved as a JPEG to out.jpg in external storage rather than returned as data, and the
     * result comes back under CROP_PICTURE_REQUEST_CODE.
     */
    static protected void cropPicture(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", PICTURE_SIZE);
        intent.putExtra("outputY", PICTURE_SIZE);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(Environment.getExternalStorageDirectory(), OUTPUT_NAME)));
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        MainActivity.s_instance.startActivityForResult(intent, CROP_PICTURE_REQUEST_CODE);
    }

    /**
     * This is not one-shot: the handle stays set after the call. Lua receives the external storage
     * directory plus '/out.jpg' on the GL thread.
     */
    static protected void onPictureSaved() {
        if (s_getPictureCallback > 0) {
            MainActivity.s_instance.runOnGLThread(new Runnable() {
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_getPictureCallback,
                            Environment.getExternalStorageDirectory() + "/" + OUTPUT_NAME);
                }
            });
        }
    }
}

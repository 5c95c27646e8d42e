/*
 * Drives GameHelper and AppsflyerPlugin on the Robolectric device that AppTestBase starts. It
 * reads results back from the Lua bridge log lines, the system-service shadows, the intents
 * started for result and the AppsFlyer log. The picture test answers each started screen through
 * the activity, so the camera or gallery, crop and Lua chain runs through
 * MainActivity.onActivityResult exactly as on a device.
 */
package com.lansavel.alliancebattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowProcess;

public class GameHelperTest extends AppTestBase {

    @Test
    public void deviceFacts() {
        assertEquals(35, GameHelper.getSdkCode());
        // Two whole numbers joined by a bar, the first non-zero, as in "2048|512".
        assertTrue(GameHelper.getMemInfo().matches("[1-9]\\d*\\|\\d+"));
        assertEquals("1.0", GameHelper.getVersionName());
        assertEquals(1, GameHelper.getVersionCode());
        assertNotNull(GameHelper.getModel());
        assertNotNull(GameHelper.getSdkName());

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("3582400511");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi.getConnectionInfo()).setMacAddress("02:00:00:aa:bb:cc");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", GameHelper.getAndroidId());
        // Device id, MAC address and Android ID joined with underscores.
        assertEquals("3582400511_02:00:00:aa:bb:cc_a1b2", GameHelper.getMacAddress());
    }

    @Test
    public void clipTextSetsPrimaryClip() {
        GameHelper.clipText("Guild code 7781");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Guild code 7781", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void locationFixReachesLua() {
        // Asks for a single fix for Lua handle 11.
        GameHelper.getLocation(11);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(2.35);
        fix.setLatitude(48.85);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.simulateLocation(fix);
        // Runs the main looper so the location listener's callback is delivered.
        shadowOf(Looper.getMainLooper()).idle();
        // Reported as longitude then latitude.
        assertEquals(Collections.singletonList("call 11: 2.35|48.85"), lua(11));

        // After a call with handle 0, neither the GPS nor the network provider has a pending
        // request.
        GameHelper.getLocation(0);
        assertTrue(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertTrue(locations.getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void exitAndReboot() {
        // Moves the task to the back instead of finishing the activity.
        GameHelper.exitGame();
        assertTrue(shadowOf(activity).isTaskMovedToBack());

        // Starts MainActivity in a new task and then kills this process.
        GameHelper.reboot();
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Takes the next screen started for result, checks its request code and returns the given
     * result through the activity, which routes it to onActivityResult.
     */
    private ShadowActivity.IntentForResult answer(int requestCode, int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        return started;
    }

    /** The device's media scanner, which Android asks to index the file the camera will write. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }

        @Override
        public boolean onCreate() {
            // Returns true so the provider counts as started.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The picture flow does not use the other operations, so they give empty answers.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pictureGoesThroughCropToLua() {
        // Registered under the media store authority before takePhoto runs.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        File external = Environment.getExternalStorageDirectory();
        GameHelper.takePhoto(12);
        // The camera is answered with OK and no data; its output target is tmp.jpg in external
        // storage.
        ShadowActivity.IntentForResult camera = answer(GameHelper.TAKE_PHOTO_REQUEST_CODE, Activity.RESULT_OK, null);
        assertEquals(Uri.fromFile(new File(external, "tmp.jpg")), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // Crops that same file, with a width of 160 pixels.
        ShadowActivity.IntentForResult crop = answer(GameHelper.CROP_PICTURE_REQUEST_CODE, Activity.RESULT_OK, null);
        assertEquals(Uri.fromFile(new File(external, "tmp.jpg")), crop.intent.getData());
        assertEquals(160, crop.intent.getIntExtra("outputX", 0));
        // Handle 12 gets one call with the path of out.jpg and no release line.
        assertEquals(Collections.singletonList("call 12: " + external + "/out.jpg"), lua(12));

        Uri picked = Uri.parse("content://media/external/images/media/5");
        GameHelper.pickPicture(13);
        // The picked image's URI becomes the data of the crop screen started next.
        answer(GameHelper.PICK_PICTURE_REQUEST_CODE, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, shadowOf(activity).getNextStartedActivityForResult().intent.getData());

        GameHelper.takePhoto(14);
        // A cancelled camera shot starts no crop.
        answer(GameHelper.TAKE_PHOTO_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void payTracksPurchases() {
        // The log shows content id 0 and type coin for this form, the sku and monthlycard_package
        // for the other, and USD with the first argument as revenue for both.
        AppsflyerPlugin.pay(4.99f, 500f, 1);
        AppsflyerPlugin.pay(9.99f, "monthly_card", 1, 9.99f, 1);
        assertEquals(Arrays.asList(
                "af_purchase {af_content_id=0, af_content_type=coin, af_currency=USD, af_revenue=4.99}",
                "af_purchase {af_content_id=monthly_card, af_content_type=monthlycard_package, af_currency=USD, af_revenue=9.99}"),
                logs("AppsFlyerLib"));
    }
}

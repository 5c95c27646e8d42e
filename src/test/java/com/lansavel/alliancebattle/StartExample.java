package com.lansavel.alliancebattle;

import org.junit.Test;

/**
 * The start (not a test): Android launches MainActivity, and this prints what the started app holds.
 * Run: mvn -q test -Dtest=StartExample
 */
public class StartExample extends AppTestBase {

    @Test
    public void start() {
        System.out.println("package: " + activity.getPackageName());
        System.out.println("versionName: " + GameHelper.getVersionName()
                + ", versionCode: " + GameHelper.getVersionCode());
        System.out.println("billing bound: " + (BillingPlugin.mService != null));
        System.out.println("Google client connected: " + MainActivity.s_googleApiClient.isConnected());
    }
}

/*
 * Checks MainActivity's lifecycle wiring. After setup the activity is in s_instance, billing is
 * bound and the Google client is connected. Stopping disconnects the client, and destroying
 * unbinds the same billing connection that was bound.
 */
package com.lansavel.alliancebattle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startBindsBillingAndConnectsGoogleUntilStopped() {
        assertSame(activity, MainActivity.s_instance);
        assertNotNull(BillingPlugin.mService);
        assertTrue(MainActivity.s_googleApiClient.isConnected());

        controller.pause().stop();
        assertFalse(MainActivity.s_googleApiClient.isConnected());
        controller.destroy();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(BillingPlugin.mServiceConn));
    }
}

/*
 * Tests BillingPlugin against the billing service that AppTestBase binds. Results go through
 * MainActivity.onActivityResult and are read from the Lua bridge log lines.
 */
package com.lansavel.alliancebattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class BillingPluginTest extends AppTestBase {

    @Test
    public void buyStartsPurchaseScreenAndSendsItsResultOnce() {
        // Sku, developer payload and Lua handle 7.
        BillingPlugin.buy("coins_100", "p1", 7);
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertNotNull(request);
        assertEquals(BillingPlugin.REQUEST_CODE_BUY, request.requestCode);

        // The result is cancelled, yet MainActivity still forwards it to BillingPlugin.
        shadowOf(activity).callOnActivityResult(BillingPlugin.REQUEST_CODE_BUY, Activity.RESULT_CANCELED,
                new Intent().putExtra("RESPONSE_CODE", 1));
        // The handle gets one call, the response code followed by two nulls, and is then released,
        // so a later result cannot reach it.
        assertEquals(Arrays.asList("call 7: 1|null|null", "release 7"), lua(7));
    }

    @Test
    public void buyWithoutServiceOnlyShowsToast() {
        // Drops the plugin's service, so buy finds none.
        BillingPlugin.mServiceConn.onServiceDisconnected(null);
        BillingPlugin.buy("coins_100", "p1", 8);
        assertEquals("GooglePlay service not startup.", ShadowToast.getTextOfLatestToast());
        assertTrue(lua(8).isEmpty());
    }

    @Test
    public void queryListsHeldPurchasesUntilConsumed() throws InterruptedException {
        store.addPurchase("d1", "s1", "t1");
        store.addPurchase("d2", "s2", "t2");
        // The query runs off the main thread, so the test polls with await.
        BillingPlugin.query(9);
        await(() -> lua(9).size() == 2);
        // One call per held purchase, as "data|signature" in the store's order; the handle is not
        // released.
        assertEquals(Arrays.asList("call 9: d1|s1", "call 9: d2|s2"), lua(9));

        BillingPlugin.consume("t1");
        // Consumption is asynchronous too, so the test waits until the store holds one purchase
        // before querying again.
        await(() -> store.getPurchases(3, "", "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").size() == 1);
        BillingPlugin.query(10);
        await(() -> !lua(10).isEmpty());
        assertEquals(Collections.singletonList("call 10: d2|s2"), lua(10));
    }
}

/*
 * Checks the Facebook and Google sign-in plugins through MainActivity.onActivityResult. A login
 * starts a screen for result. An OK result reports "id|token" to the registered Lua handle, while
 * a cancellation adds no call. Google login needs the client connected, which onStop ends.
 */
package com.lansavel.alliancebattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTestBase {

    private ShadowActivity.IntentForResult nextScreen() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void facebookLoginReportsTokenUntilLogout() {
        // Logs out first so that no earlier token lets login skip the screen.
        FacebookPlugin.logout();
        FacebookPlugin.registerCallback(5);
        FacebookPlugin.login();
        ShadowActivity.IntentForResult screen = nextScreen();
        assertEquals(LoginManager.LOGIN_ACTION, screen.intent.getAction());
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK,
                new Intent().putExtra("user_id", "u1").putExtra("token", "t1"));
        assertEquals(Collections.singletonList("call 5: u1|t1"), lua(5));

        // While a token is held, login starts no screen and reports the same token again.
        FacebookPlugin.login();
        assertNull(nextScreen());
        assertEquals(Arrays.asList("call 5: u1|t1", "call 5: u1|t1"), lua(5));

        FacebookPlugin.logout();
        FacebookPlugin.login();
        screen = nextScreen();
        // Uses LoginManager's request code, so the result is handled by the callback manager.
        assertEquals(LoginManager.REQUEST_CODE, screen.requestCode);
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        // The cancelled login adds no call.
        assertEquals(2, lua(5).size());
    }

    @Test
    public void googleLoginReportsAccountOrFails() {
        GooglePlusPlugin.registerCallback(6);
        GooglePlusPlugin.login();
        ShadowActivity.IntentForResult screen = nextScreen();
        assertEquals(Auth.SIGN_IN_ACTION, screen.intent.getAction());
        // GooglePlusPlugin recognises its own result by RC_SIGN_IN.
        assertEquals(GooglePlusPlugin.RC_SIGN_IN, screen.requestCode);
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK,
                new Intent().putExtra("id", "g1").putExtra("idToken", "tok"));
        assertEquals(Collections.singletonList("call 6: g1|tok"), lua(6));

        GooglePlusPlugin.login();
        shadowOf(activity).receiveResult(nextScreen().intent, Activity.RESULT_CANCELED, null);
        // A cancelled sign-in shows a toast and calls no Lua.
        assertEquals("Sign in Google+ fail!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, lua(6).size());

        // Stopping the activity disconnects the client, so login only shows a toast and starts no
        // screen.
        controller.pause().stop();
        GooglePlusPlugin.login();
        assertEquals("Not connected to google!", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen());
    }
}

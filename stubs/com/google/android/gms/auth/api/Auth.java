// Stand-in for Google Sign-In's entry point (sign-in services are not rebuilt). The sign-in screen
// is an intent that the host answers; its result signs in when it carries an account "id" (and,
// optionally, an "idToken").
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {

    public static final String SIGN_IN_ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public static final Api GOOGLE_SIGN_IN_API = new Api();

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(SIGN_IN_ACTION);
        }

        @Override
        public void signOut(GoogleApiClient client) {
            Log.i("GoogleSignInApi", "signed out");
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String id = data == null ? null : data.getStringExtra("id");
            return new GoogleSignInResult(
                    id == null ? null : new GoogleSignInAccount(id, data.getStringExtra("idToken")));
        }
    };
}

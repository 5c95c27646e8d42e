// Stand-in for the Facebook SDK's callback type (sign-in services are not rebuilt).
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}

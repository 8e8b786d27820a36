// Stand-in for Facebook Login's CallbackManager, used because no account service can be had here:
// it hands the result of a LoginButton's login to the callback registered on that button.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

public class CallbackManager {

    /**
     * The request code LoginButton starts its login with.
     */
    private static final int LOGIN_REQUEST_CODE = 64206;

    private FacebookCallback<LoginResult> loginCallback;

    private CallbackManager() {
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /**
     * For LoginButton.registerCallback.
     */
    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    /**
     * A cancelled result is a cancel, a result carrying LoginButton.EXTRA_EMAIL a success with
     * that email as token, and any other an error. Returns whether the result was a login's.
     */
    public boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null) {
            return false;
        }
        String email = data == null ? null : data.getStringExtra(LoginButton.EXTRA_EMAIL);
        if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
        } else if (email == null || email.isEmpty()) {
            loginCallback.onError(new FacebookException("The login result names no account."));
        } else {
            loginCallback.onSuccess(new LoginResult(new AccessToken(email)));
        }
        return true;
    }
}

// Stand-in for Facebook Login's LoginButton, used because no account service can be had here: a
// click starts, for result, an intent that names no real screen; its result names the account.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {

    /**
     * The extra of a login result intent that holds the logged-in account's email.
     */
    public static final String EXTRA_EMAIL = "com.facebook.login.extra.EMAIL";

    private static final String ACTION_LOGIN = "com.facebook.login.action.LOGIN";

    /**
     * The request code CallbackManager answers.
     */
    private static final int LOGIN_REQUEST_CODE = 64206;

    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No permissions are asked for here.
     */
    public void setReadPermissions(String... permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerLoginCallback(callback);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(new Intent(ACTION_LOGIN).setPackage(context.getPackageName()),
                    LOGIN_REQUEST_CODE);
        }
        return true;
    }
}

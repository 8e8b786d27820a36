/*
 * Signs the user into Firebase with a Google account or a Facebook login, then records the
 * provider and leaves. For Google, the button shows a progress dialog and starts the sign-in
 * intent; onActivityResult reads the result and passes the account to firebaseAuthWithGoogle. For
 * Facebook, the visible button shows the dialog and clicks the SDK's LoginButton, whose registered
 * callback passes the access token to handleFacebookAccessToken, after onActivityResult forwards
 * the matching request code to the CallbackManager. On Firebase success both paths set loggedIn,
 * store false under isSyncSongsLoaded, set MyApplication.bigSettingsChange and close the screen;
 * on failure they dismiss the dialog and show a toast.
 */
package com.lanrivan.freemusic_unlimitedmusic.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;

import com.lanrivan.freemusic_unlimitedmusic.MyApplication;
import com.lanrivan.freemusic_unlimitedmusic.R;
import com.lanrivan.freemusic_unlimitedmusic.util.Constants;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

public class SignInActivity extends AppCompatActivity {

    /**
     * Empty until a sign-in in this process succeeds, then "google" or "facebook"; it is static,
     * so other classes can read it after this screen closes, and this class never writes it to
     * storage.
     */
    public static String loggedIn = "";

    //FOR DISPLAYING PROGRESS BAR
    private AlertDialog alertDialog;

    //FIREBASE INSTANCE
    FirebaseAuth auth;
    /**
     * Filled from FirebaseAuth after either sign-in succeeds.
     */
    FirebaseUser firebaseUser;

    GoogleSignInClient googleApi;
    /**
     * Request code for the Google sign-in intent, matched in onActivityResult.
     */
    private static final int GOOGLE_SIGN_IN = 2;

    /**
     * onActivityResult forwards results with this request code to mCallbackManager.
     */
    private static final int FACEBOOK_SIGN_IN = 64206;

    //FOR FACEBOOK LOGIN CALLBACKS
    private CallbackManager mCallbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.DarkTheme_FullScreen);
        setContentView(R.layout.activity_sign_in);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        toolbar.setTitle(getString(R.string.sign_in));
        //noinspection ConstantConditions
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.sign_in));
            android.graphics.drawable.Drawable upArrow = getDrawable
                    (R.drawable.ic_arrow_back_vector);
            DrawableCompat.setTint(upArrow, Constants.tabTextColor);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setTitleTextColor(Constants.tabTextColor);

        ConstraintLayout constraintLayout = findViewById(R.id.activity_layout);
        constraintLayout.setBackgroundColor(Constants.backgroundColor);

        //FIREBASE INSTANCE
        auth = FirebaseAuth.getInstance();

        //FOR GOOGLE SIGN-IN
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        //for google api client
        googleApi = GoogleSignIn.getClient(this, gso);

        Button signInGoogleBtn = findViewById(R.id.sign_in_google_btn);
        final Button signInFaceBookBtn = findViewById(R.id.sign_in_facebook_btn);

        // Created before registerCallback, and it has to exist before onActivityResult forwards
        // anything to it.
        mCallbackManager = CallbackManager.Factory.create();
        final LoginButton loginButton = findViewById(R.id.facebook_login_button);
        // Asks for the email and public_profile read permissions.
        loginButton.setReadPermissions("email", "public_profile");
        loginButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A successful login hands its token to Firebase; onCancel does nothing, since
                // onActivityResult has already dismissed the dialog before forwarding.
                handleFacebookAccessToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(SignInActivity.this, "Error: " + exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        signInGoogleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored in the field so the later callbacks can dismiss it; the dialog cannot be
                // cancelled by the user, so those dismiss calls are what close it.
                alertDialog = displayDialogProgress();
                signInGoogle();
            }
        });

        signInFaceBookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog = displayDialogProgress();
                // performClick starts the SDK login as if LoginButton were tapped, so its result
                // goes to the callback registered above.
                loginButton.performClick();
            }
        });


    }

    //FOR GOOGLE SIGN-IN
    private void signInGoogle() {
        Intent signInIntent = googleApi.getSignInIntent();
        // The result comes back in onActivityResult under GOOGLE_SIGN_IN.
        startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
    }

    //FOR FACEBOOK SIGN-IN
    private void handleFacebookAccessToken(AccessToken token) {

        // Wraps the Facebook token string in a Firebase credential.
        final AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        auth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            if (alertDialog != null) {
                                alertDialog.dismiss();
                            }
                            loggedIn = "facebook";
                            // Stores false under isSyncSongsLoaded in LoadedSongsPref before the
                            // screen closes.
                            saveLoadedSyncSongs(false);
                            firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                            MyApplication.bigSettingsChange = true;
                            onBackPressed();
                        } else {
                            try {
                                if (alertDialog != null) {
                                    alertDialog.dismiss();
                                }
                                // When getException() returns null, toString throws
                                // NullPointerException and the catch below shows the
                                // auth_failed_email_registered string instead.
                                String error = task.getException().toString().replace("Sign in using a provider associated with this email address.","");
                                Toast.makeText(SignInActivity.this, "Authentication failed: " + error, Toast.LENGTH_LONG).show();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                if (alertDialog != null) {
                                    alertDialog.dismiss();
                                }
                                Toast.makeText(SignInActivity.this, R.string.auth_failed_email_registered,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }


    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        // Only the ID token asked for by requestIdToken in onCreate is passed; the access token
        // argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        auth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            if (alertDialog != null) {
                                alertDialog.dismiss();
                            }
                            // Same success steps as the Facebook path, recording "google" instead.
                            loggedIn = "google";
                            saveLoadedSyncSongs(false);
                            firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                            MyApplication.bigSettingsChange = true;
                            onBackPressed();
                        } else {
                            if (alertDialog != null) {
                                alertDialog.dismiss();
                            }
                            Toast.makeText(SignInActivity.this, "Authentication failed.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The dialog is dismissed for every request code before dispatch, so a cancelled or failed
        // result does not leave it up; the Firebase call that follows runs without it.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        if (requestCode == GOOGLE_SIGN_IN) {
            // Decodes the sign-in outcome from the returned intent data.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                firebaseAuthWithGoogle(result.getSignInAccount());
            } else {
                Toast.makeText(SignInActivity.this, "Authentication failed.", Toast.LENGTH_SHORT).show();
            }
        }else if (requestCode == FACEBOOK_SIGN_IN) {
            // Hands the result to the SDK, which then calls the FacebookCallback registered in
            // onCreate.
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds a dialog around the progress layout with a transparent window, blocks cancelling by
     * back key or outside touch, shows it and returns it so the caller can keep it for a later
     * dismiss.
     */
    AlertDialog displayDialogProgress() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);

        //instantiate a view
        LayoutInflater inflater = this.getLayoutInflater();

        // The null root is passed because the dialog supplies the parent for the inflated view.
        builder.setView(inflater.inflate(R.layout.dialog_progressbar, null));

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        //noinspection ConstantConditions
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertDialog.show();
        return alertDialog;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Both sign-in paths call this with false after Firebase succeeds.
     */
    void saveLoadedSyncSongs(boolean isLoaded) {
        SharedPreferences getPrefs = getSharedPreferences("LoadedSongsPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = getPrefs.edit();
        editor.putBoolean("isSyncSongsLoaded", isLoaded);
        editor.apply();
    }

}

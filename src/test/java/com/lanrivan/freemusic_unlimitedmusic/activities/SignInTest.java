/*
 * Signs in with Google and Facebook through SignInActivity, opened from MainActivity's drawer or
 * built directly. Each login is answered through receiveResult with an intent carrying an email
 * extra, and the test then checks SignInActivity.loggedIn, the drawer header and FirebaseAuth.
 * signIn depends on its order: tap the header button, build SignInActivity from the captured
 * intent, tap the provider button, answer the captured for-result intent, then pause and resume
 * MainActivity before reading the header. Signing out, from the drawer or from the settings user
 * row, goes through a list dialog whose first row is tapped; setUp signs out and resets
 * bigSettingsChange so each test starts from the same state.
 */
package com.lanrivan.freemusic_unlimitedmusic.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.FirebaseDatabase;
import com.lanrivan.freemusic_unlimitedmusic.Host;
import com.lanrivan.freemusic_unlimitedmusic.MainActivity;
import com.lanrivan.freemusic_unlimitedmusic.MyApplication;
import com.lanrivan.freemusic_unlimitedmusic.R;
import com.lanrivan.freemusic_unlimitedmusic.activities.Settings.MainSettingsActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.YouTubeStandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in with Google and Facebook through SignInActivity, and signing out again. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static YouTubeStandInServer standIn;

    /**
     * Started once for the whole class and stopped in stopStandIn.
     */
    @BeforeClass
    public static void startStandIn() throws Exception {
        standIn = Host.startStandIn();
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.stop();
    }

    @Before
    public void setUp() throws Exception {
        Host.installProviders();
        // Each test starts signed out; bigSettingsChange is reset so the later assertion on it
        // reflects only the current test.
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference("").removeValue();
        MyApplication.bigSettingsChange = false;
    }

    /** Opens SignInActivity from the drawer header, taps button and answers its login with data. */
    private void signIn(ActivityController<MainActivity> main, int button, Intent data) throws Exception {
        NavigationView nav = main.get().findViewById(R.id.nav_view);
        // The header's sign-in button starts SignInActivity; building the activity from that
        // captured intent keeps whatever extras MainActivity put on it.
        nav.getHeaderView(0).findViewById(R.id.sign_in_button).performClick();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, open).setup().get();
        signIn.findViewById(button).performClick();
        // The provider button launches its login for a result. The test answers that same intent
        // with RESULT_OK and the supplied data, as the login screen would.
        ShadowActivity.IntentForResult login = shadowOf(signIn).getNextStartedActivityForResult();
        shadowOf(signIn).receiveResult(login.intent, Activity.RESULT_OK, data);
        Host.settle(100);
        // A successful login must finish SignInActivity.
        assertTrue(signIn.isFinishing());
        // MainActivity is taken through pause and resume, and the header checks that follow rely
        // on this lifecycle pass.
        main.pause().resume();
        Host.settle(300);
    }

    private static TextView headerEmail(ActivityController<MainActivity> main) {
        return ((NavigationView) main.get().findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.nav_username);
    }

    /**
     * The dialog is captured before settling, then its first row is tapped once the list has laid
     * out.
     */
    private static void tapFirstRowOfLatestDialog() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Host.settle(100);
        RecyclerView list = dialog.findViewById(R.id.dialog_list_recyclerview);
        list.getChildAt(0).performClick();
        Host.settle(100);
    }

    @Test
    public void googleSignInShowsEmailInDrawerAndDrawerSignsOut() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle(300);
        signIn(main, R.id.sign_in_google_btn, new Intent().putExtra(GoogleSignInClient.EXTRA_EMAIL, "g@mail.test"));
        assertEquals("google", SignInActivity.loggedIn);
        assertEquals("g@mail.test", headerEmail(main).getText().toString());
        assertEquals(View.VISIBLE, headerEmail(main).getVisibility());

        // Tapping the email opens the sign-out list; its first row must clear the current user and
        // hide the email.
        headerEmail(main).performClick();
        tapFirstRowOfLatestDialog();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(View.GONE, headerEmail(main).getVisibility());
    }

    @Test
    public void facebookSignInShowsEmailInDrawer() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle(300);
        signIn(main, R.id.sign_in_facebook_btn, new Intent().putExtra(LoginButton.EXTRA_EMAIL, "f@mail.test"));
        assertEquals("facebook", SignInActivity.loggedIn);
        assertEquals("f@mail.test", headerEmail(main).getText().toString());
    }

    @Test
    public void failedOrCancelledSignInLeavesTheUserSignedOut() throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // Each provider is answered with RESULT_CANCELED and no data, and the dialog shown during
        // the attempt must be dismissed each time.
        for (int button : new int[]{R.id.sign_in_google_btn, R.id.sign_in_facebook_btn}) {
            signIn.findViewById(button).performClick();
            ShadowActivity.IntentForResult login = shadowOf(signIn).getNextStartedActivityForResult();
            shadowOf(signIn).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
            Host.settle(100);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // After both attempts, the latest toast is the failure message and no user is signed in.
        assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(signIn.isFinishing());
    }

    @Test
    public void settingsAccountRowSignsOut() throws Exception {
        // The credential is built with the email as its token, and the settings user row must show
        // that same string.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("s@mail.test", null));
        MainSettingsActivity settings = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        Host.settle(300);
        RecyclerView account = settings.findViewById(R.id.recyclerview_user);
        assertEquals("s@mail.test", ((TextView) account.getChildAt(0).findViewById(R.id.recyclerview_settings_text)).getText().toString());
        account.getChildAt(0).performClick();
        tapFirstRowOfLatestDialog();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Signing out from settings sets bigSettingsChange and finishes the screen.
        assertTrue(MyApplication.bigSettingsChange);
        assertTrue(settings.isFinishing());
    }
}

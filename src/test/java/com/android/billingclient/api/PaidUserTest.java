/*
 * Checks what a user with one owned purchase gets. Each test puts a Purchase into
 * BillingClient.ownedPurchases before MainActivity is built, then asserts on the main screen, the
 * settings screen or the cloud sync. The first test expects Constants.isSubscribed to turn true,
 * the ad and the premium drawer item to go, and settings to offer a cancel link. The second
 * expects songs to sync even when the day's count is already at five. One YouTubeStandInServer
 * serves the whole class.
 */
package com.android.billingclient.api;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.FirebaseDatabase;
import com.lanrivan.freemusic_unlimitedmusic.Host;
import com.lanrivan.freemusic_unlimitedmusic.MainActivity;
import com.lanrivan.freemusic_unlimitedmusic.R;
import com.lanrivan.freemusic_unlimitedmusic.activities.Settings.MainSettingsActivity;
import com.lanrivan.freemusic_unlimitedmusic.database.SaveSong;
import com.lanrivan.freemusic_unlimitedmusic.util.Constants;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.YouTubeStandInServer;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A paid user, made here only, where the billing stand-in's owned purchases can be reached. */
@RunWith(RobolectricTestRunner.class)
public class PaidUserTest {

    /**
     * Started once before all tests and stopped once after them, so every test in the class shares
     * it.
     */
    private static YouTubeStandInServer standIn;

    @BeforeClass
    public static void startStandIn() throws Exception {
        standIn = Host.startStandIn();
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.stop();
    }

    /**
     * ownedPurchases and isSubscribed are static, so without this reset the purchase would carry
     * into the next test in the same run.
     */
    @After
    public void unpaid() {
        BillingClient.ownedPurchases.clear();
        Constants.isSubscribed = false;
    }

    @Test
    public void paidUserSeesNoAdNorPremiumItemAndSettingsOffersToCancel() throws Exception {
        // The only owned purchase, added before the screen is built. The token text is not checked
        // anywhere.
        BillingClient.ownedPurchases.add(new Purchase("token"));
        Host.installProviders();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // settle(300) runs six rounds of a main-looper idle and a 50 ms sleep, then one last idle,
        // so background work can finish before the asserts.
        Host.settle(300);
        assertTrue(Constants.isSubscribed);
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        // Item id 1 is the premium entry that MainScreenTest finds for an unpaid user. For a paid
        // user it must be absent.
        assertNull(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(1));

        MainSettingsActivity settings = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        Button premium = settings.findViewById(R.id.premium_button);
        // The premium button's text switches to the cancel string.
        assertEquals(settings.getString(R.string.cancel_premium), premium.getText().toString());
        premium.performClick();
        // The click must start an activity whose data is the store's subscriptions page and finish
        // settings.
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals("https://play.google.com/store/account/subscriptions", store.getDataString());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void paidUserSyncsPastFiveStartsADay() throws Exception {
        BillingClient.ownedPurchases.add(new Purchase("token"));
        Host.installProviders();
        Context context = RuntimeEnvironment.getApplication();
        // Removing from the root clears every node, so only the entry written below can be synced.
        FirebaseDatabase.getInstance().getReference("").removeValue();
        // The sign-in supplies the uid that the entry is stored under.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("p@mail.test", null));
        File synced = new File(context.getFilesDir(), "MusicPlayerSongsUrls/Paid song");
        // One entry in "Users-songs-new" whose path is the file a sync would write. That file
        // appearing is this test's only proof that a sync ran.
        FirebaseDatabase.getInstance().getReference("Users-songs-new").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .push().setValue(new SaveSong("Paid song", synced.getPath(), "u", "i", "1:00"));
        // syncRow 5 together with a syncTime of now puts today's count at its limit. CloudSyncTest
        // shows that an unpaid user loads nothing at this count, so the file appearing here shows
        // a paid user is not held to it.
        context.getSharedPreferences("SyncRowPref", 0).edit().putInt("syncRow", 5).commit();
        context.getSharedPreferences("SyncTimePref", 0).edit().putLong("syncTime", System.currentTimeMillis()).commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle(300);

        // The main screen made again, as after a sign-in, knows the user has paid.
        main.recreate();
        // Polls up to 30 times at 100 ms each, about 3 s, and stops as soon as the file exists.
        for (int i = 0; i < 30 && !synced.exists(); i++)
            Host.settle(100);
        assertTrue(synced.exists());
        // Signs out so the next test does not start with this user.
        FirebaseAuth.getInstance().signOut();
    }
}

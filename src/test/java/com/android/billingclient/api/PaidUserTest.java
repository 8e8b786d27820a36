package com.android.billingclient.api;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.google.android.material.navigation.NavigationView;
import com.lanrivan.freemusic_unlimitedmusic.Host;
import com.lanrivan.freemusic_unlimitedmusic.MainActivity;
import com.lanrivan.freemusic_unlimitedmusic.R;
import com.lanrivan.freemusic_unlimitedmusic.activities.Settings.MainSettingsActivity;
import com.lanrivan.freemusic_unlimitedmusic.util.Constants;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.YouTubeStandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A paid user, made here only, where the billing stand-in's owned purchases can be reached. */
@RunWith(RobolectricTestRunner.class)
public class PaidUserTest {

    private static YouTubeStandInServer standIn;

    @BeforeClass
    public static void startStandIn() throws Exception {
        standIn = YouTubeStandInServer.start(0);
        System.setProperty("youtube.url", standIn.getUrl());
        System.setProperty("suggest.url", standIn.getUrl());
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.stop();
    }

    @After
    public void unpaid() {
        BillingClient.ownedPurchases.clear();
        Constants.isSubscribed = false;
    }

    @Test
    public void paidUserSeesNoAdNorPremiumItemAndSettingsOffersToCancel() throws Exception {
        BillingClient.ownedPurchases.add(new Purchase("token"));
        Host.installProviders();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle(300);
        assertTrue(Constants.isSubscribed);
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        assertNull(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(1));

        MainSettingsActivity settings = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        Button premium = settings.findViewById(R.id.premium_button);
        assertEquals(settings.getString(R.string.cancel_premium), premium.getText().toString());
        premium.performClick();
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals("https://play.google.com/store/account/subscriptions", store.getDataString());
        assertTrue(settings.isFinishing());
    }
}

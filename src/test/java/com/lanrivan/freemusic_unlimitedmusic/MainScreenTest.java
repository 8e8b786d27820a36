/*
 * Checks MainActivity for a signed-out, unpaid user. It covers theme colours read from the
 * "ThemeColor" preferences, the four tabs and which floating button each tab shows, drawer items
 * that move the pager or open settings, and the premium entry leading to SubscriptionActivity.
 * Each test clears the sign-in and the database, then start() builds the screen and settles it for
 * 300 ms.
 */
package com.lanrivan.freemusic_unlimitedmusic;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.lanrivan.freemusic_unlimitedmusic.activities.Settings.MainSettingsActivity;
import com.lanrivan.freemusic_unlimitedmusic.activities.SubscriptionActivity;
import com.lanrivan.freemusic_unlimitedmusic.util.Constants;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.YouTubeStandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: theme, tabs and their buttons, the drawer, and premium for an unpaid user. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static YouTubeStandInServer standIn;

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
        // Providers are created before any screen is built, as on a device.
        Host.installProviders();
        // Signing out and emptying the database keep sync and paid state from other tests away
        // from this screen.
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference("").removeValue();
        MyApplication.bigSettingsChange = false;
    }

    /**
     * Full setup of the activity, then about 300 ms for its background work and looper messages.
     */
    private MainActivity start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle(300);
        return activity;
    }

    @Test
    public void startsWithThemeColoursFourTabsAndTabButtons() throws Exception {
        // Only these two colours are set, and every other colour keeps its default.
        RuntimeEnvironment.getApplication().getSharedPreferences("ThemeColor", 0).edit()
                .putInt("background_color", Color.RED).putInt("buttons_color", Color.BLUE).commit();
        MainActivity activity = start();

        // The preference value is expected to land in the static Constants field and on the
        // drawer's background.
        assertEquals(Color.RED, Constants.backgroundColor);
        assertEquals(Color.RED, ((ColorDrawable) activity.findViewById(R.id.drawer_layout).getBackground()).getColor());
        assertEquals(Color.BLUE, activity.findViewById(R.id.addNewPlaylistBtn).getBackgroundTintList().getDefaultColor());
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        View addPlaylist = activity.findViewById(R.id.addNewPlaylistBtn);
        View searchSongs = activity.findViewById(R.id.searchSongBtn);
        // Row i belongs to tab i and holds {add playlist, search} visibility. Only tab 1 shows add
        // playlist and only tab 2 shows search.
        int[][] shown = {{View.GONE, View.GONE}, {View.VISIBLE, View.GONE}, {View.GONE, View.VISIBLE}, {View.GONE, View.GONE}};
        // The order starts away from tab 0, which is already selected, so each select is a real
        // change. Selecting 0 last checks the return to the first tab.
        for (int tab : new int[]{1, 2, 3, 0}) {
            tabs.getTabAt(tab).select();
            Host.settle(300);
            assertEquals(tab, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
            // Only "shown or not" is compared, so GONE and INVISIBLE count as the same.
            assertEquals("add playlist on tab " + tab, shown[tab][0] == View.VISIBLE, addPlaylist.getVisibility() == View.VISIBLE);
            assertEquals("search on tab " + tab, shown[tab][1] == View.VISIBLE, searchSongs.getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void drawerItemsSelectTheirTabAndOpenSettings() throws Exception {
        MainActivity activity = start();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // Each pair is a drawer item id and the tab index that item should select.
        int[][] items = {{R.id.nav_playlist, 1}, {R.id.nav_favourite, 3}, {R.id.nav_song, 0}};
        for (int[] item : items) {
            // Runs the item as a tap would, through the drawer's selection listener.
            menu.performIdentifierAction(item[0], 0);
            Host.settle(100);
            assertEquals(item[1], pager.getCurrentItem());
            assertEquals(item[1], tabs.getSelectedTabPosition());
        }
        // Settings is only checked as the next started activity, with no settle needed.
        menu.performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(MainSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unpaidUserSeesAdAndPremiumItemAndStaysUnpaid() throws Exception {
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals(activity.getString(R.string.premium), menu.findItem(1).getTitle().toString());

        // Item id 1 is the premium entry titled just above.
        menu.performIdentifierAction(1, 0);
        android.content.Intent premium = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), premium.getComponent().getClassName());
        // The subscription screen is built from the very intent the drawer started.
        SubscriptionActivity subscription = Robolectric.buildActivity(SubscriptionActivity.class, premium).setup().get();
        assertTrue(MainActivity.isPurchaseLoaded);
        // No purchase is owned, so the premium click must leave isSubscribed false and keep the
        // main screen open.
        subscription.findViewById(R.id.premium_button).performClick();
        Host.settle(200);
        assertFalse(Constants.isSubscribed);
        assertFalse(activity.isFinishing());
    }
}

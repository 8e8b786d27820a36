/*
 * Robolectric tests for the Search tab, which is tab 2 of MainActivity. They cover suggestions
 * while typing, opening SearchResultActivity from a suggestion or a submit, and paging as the
 * results list scrolls. They also cover the trending-artist grid and the chart slider. One
 * YouTubeStandInServer is shared by the whole class; @AfterClass stops it and clears the
 * youtube.url and suggest.url system properties. Each test builds a fresh activity through
 * searchTab and passes started intents to results, which builds SearchResultActivity from them.
 */
package com.lanrivan.freemusic_unlimitedmusic.fragments;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lanrivan.freemusic_unlimitedmusic.Host;
import com.lanrivan.freemusic_unlimitedmusic.MainActivity;
import com.lanrivan.freemusic_unlimitedmusic.R;
import com.lanrivan.freemusic_unlimitedmusic.activities.PlayerActivity;
import com.lanrivan.freemusic_unlimitedmusic.activities.SearchResultActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.YouTubeStandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Search tab: the search box with its suggestions, and the charts. */
@RunWith(RobolectricTestRunner.class)
public class SearchMusicTest {
    private static YouTubeStandInServer standIn;

    @BeforeClass
    public static void startStandIn() throws Exception {
        standIn = Host.startStandIn();
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.stop();
        System.clearProperty("youtube.url");
        System.clearProperty("suggest.url");
    }

    @Before
    public void setUp() throws Exception {
        Host.installProviders();
        // musicAvailability is static, so it is reset before every test.
        MainActivity.musicAvailability = "";
    }

    private MainActivity searchTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
        Host.settle(100);
        return main;
    }

    @Test
    public void typingSuggestsAndSubmittingOpensPagedResults() throws Exception {
        MainActivity main = searchTab();
        main.findViewById(R.id.searchSongBtn).performClick();
        SearchView searchView = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_searchmusic).getActionView();
        // false sets the text without submitting, so only suggestions load; the loop below polls
        // up to 100 rounds for the first one.
        searchView.setQuery("artist b", false);
        RecyclerView suggestions = main.findViewById(R.id.search_autocompleteRecyclerView);
        for (int i = 0; i < 100 && suggestions.getChildCount() == 0; i++)
            Host.settle(50);
        assertEquals("Artist B - Sample Song 4",
                ((TextView) suggestions.getChildAt(0).findViewById(R.id.recyclerview_autocomplete_text)).getText().toString());
        suggestions.getChildAt(0).performClick();
        Intent tapped = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals("Artist B - Sample Song 4", tapped.getStringExtra("urlResult"));

        // true submits, which starts SearchResultActivity with the query as urlResult.
        searchView.setQuery("sample", true);
        Intent submitted = shadowOf(main).getNextStartedActivity();
        assertEquals("sample", submitted.getStringExtra("urlResult"));
        RecyclerView list = results(submitted);
        // The first page holds 10 results; scrolling to index 9, the last one, makes the list load
        // another page, polled until the count leaves 10.
        assertEquals(10, list.getAdapter().getItemCount());
        list.smoothScrollToPosition(9);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 10; i++)
            Host.settle(50);
        assertEquals(20, list.getAdapter().getItemCount());
    }

    @Test
    public void chartsOpenTheirPlaylistsAndTrendingArtistsPlay() throws Exception {
        MainActivity main = searchTab();
        GridLayout grid = main.findViewById(R.id.gridLayoutArtists);
        for (int i = 0; i < 100 && grid.getVisibility() != View.VISIBLE; i++)
            Host.settle(50);
        // The six cards read Artist A to F with song numbers 3*i+1, e.g. i=4 gives "Artist E -
        // Sample Song 13".
        for (int i = 0; i < 6; i++)
            assertEquals("Artist " + "ABCDEF".charAt(i) + " - Sample Song " + (3 * i + 1),
                    ((TextView) card(grid, i).getChildAt(0)).getText().toString());
        // Tapping card 4 starts PlayerActivity with all six cards as songItems and pos 4.
        card(grid, 4).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(4, play.getIntExtra("pos", -1));
        assertEquals(6, play.getParcelableArrayListExtra("songItems").size());

        main.findViewById(R.id.moreartists_btn).performClick();
        assertEquals(8, results(shadowOf(main).getNextStartedActivity()).getAdapter().getItemCount());

        ViewPager slider = main.findViewById(R.id.view_pager_top);
        String[] titles = {"Top Music Videos", main.getString(R.string.top_country_music), "Weekly Top Music"};
        String[] firstRows = {"Artist A - Sample Song 1", "Artist A - Sample Song 2", "Artist D - Sample Song 11"};
        // The ViewPager can hold neighbouring pages as children, so each round clicks the child
        // whose title matches that page instead of taking a fixed index.
        for (int page = 0; page < 3; page++) {
            slider.setCurrentItem(page, false);
            Host.settle(50);
            for (int i = 0; i < slider.getChildCount(); i++)
                if (((TextView) slider.getChildAt(i).findViewById(R.id.top_search_text)).getText().toString().equals(titles[page]))
                    slider.getChildAt(i).performClick();
            Intent chart = shadowOf(main).getNextStartedActivity();
            assertEquals(titles[page], chart.getStringExtra("toolbarTitle"));
            RecyclerView rows = results(chart);
            assertEquals(firstRows[page], ((TextView) rows.getChildAt(0).findViewById(R.id.recyclerview_songs_title)).getText().toString());
        }
    }

    /**
     * Each grid cell wraps its card in one more layer; the card's first child is the title
     * TextView.
     */
    private static ViewGroup card(GridLayout grid, int i) {
        return (ViewGroup) ((ViewGroup) grid.getChildAt(i)).getChildAt(0);
    }

    /**
     * Builds SearchResultActivity from the started intent, then polls up to 100 rounds until its
     * list has laid out a row.
     */
    private static RecyclerView results(Intent intent) throws Exception {
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        RecyclerView list = results.findViewById(R.id.search_recyclerView);
        for (int i = 0; i < 100 && list.getChildCount() == 0; i++)
            Host.settle(50);
        return list;
    }
}

/*
 * Runs SearchResultActivity under Robolectric against local HTTP servers whose address is handed
 * over through the youtube.url system property. The class-wide server from Host.startStandIn is
 * the default. Any test that swaps in its own server (an empty-result HttpServer, a
 * YouTubeStandInServer on a custom catalogue, or a closed port) puts standIn's URL back in a
 * finally block so later tests reach it again. search builds the screen from the intent extras it
 * reads, and rows and menu drive its result list. Results arrive asynchronously, so each check
 * polls with bounded Host.settle loops rather than asserting at once.
 */
package com.lanrivan.freemusic_unlimitedmusic.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrivan.freemusic_unlimitedmusic.Host;
import com.lanrivan.freemusic_unlimitedmusic.MainActivity;
import com.lanrivan.freemusic_unlimitedmusic.MyApplication;
import com.lanrivan.freemusic_unlimitedmusic.R;
import com.lanrivan.freemusic_unlimitedmusic.util.Constants;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import standin.YouTubeStandInServer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The results screen: a search that finds nothing, and a result row's tap and menu. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {
    /**
     * Shared by every test in the class; its URL is the value each test restores into youtube.url
     * once it has pointed the property elsewhere.
     */
    private static YouTubeStandInServer standIn;

    /**
     * Started once for the whole class, so tests that change servers must always hand the property
     * back rather than restart it.
     */
    @BeforeClass
    public static void startStandIn() throws Exception {
        standIn = Host.startStandIn();
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.stop();
        // Clearing the property keeps later test classes in the same JVM from reaching a server
        // that has just been stopped.
        System.clearProperty("youtube.url");
    }

    @After
    public void tearDown() {
        // The chained assignment resets three static flags; being static, they would otherwise
        // carry into the next test method.
        MyApplication.shouldUpdateSongs = MyApplication.shouldUpdateFavorites = MyApplication.shouldUpdatePlaylists = false;
    }

    @Before
    public void setUp() throws Exception {
        Host.installProviders();
        MainActivity.musicAvailability = "";
    }

    /**
     * Builds the activity from an intent whose urlResult and toolbarTitle are both the query, with
     * an empty searchResult and isFromCharts false; setup() takes it through create, start and
     * resume before it is returned.
     */
    private SearchResultActivity search(String query) throws Exception {
        Intent intent = new Intent().putExtra("urlResult", query).putExtra("searchResult", "")
                .putExtra("isFromCharts", false).putExtra("toolbarTitle", query);
        return Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
    }

    /**
     * Polls up to 100 rounds of Host.settle(50) until the adapter is set and at least one row is
     * laid out. It returns the list either way, so a search that never loads fails the caller's
     * assertions instead of hanging.
     */
    private static RecyclerView rows(SearchResultActivity results) throws Exception {
        RecyclerView list = results.findViewById(R.id.search_recyclerView);
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getChildCount() == 0); i++)
            Host.settle(50);
        return list;
    }

    /**
     * The server answers every request with an empty item list; the screen is expected to ask
     * exactly twice, show the try_again toast and finish.
     */
    @Test
    public void searchThatFindsNothingRetriesOnceThenCloses() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        // Port 0 lets the system choose a free loopback port, and a backlog of 0 asks for the
        // system default.
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        empty.createContext("/", exchange -> {
            // Counting requests is what lets the final assertion tell a single retry apart from
            // none or from endless retries.
            asked.incrementAndGet();
            byte[] page = "{\"items\":[]}".getBytes(StandardCharsets.UTF_8);
            // Sending the exact body length puts the response in fixed-length mode, so closing the
            // exchange ends it cleanly.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        empty.start();
        // From here on, the activity's requests go to this empty server instead of the shared one.
        System.setProperty("youtube.url", "http://127.0.0.1:" + empty.getAddress().getPort());
        try {
            SearchResultActivity results = search("anything");
            // The search and its retry run asynchronously, so the test waits a bounded time for
            // isFinishing before asserting it.
            for (int i = 0; i < 100 && !results.isFinishing(); i++)
                Host.settle(50);
            assertTrue(results.isFinishing());
            assertEquals(results.getString(R.string.try_again), ShadowToast.getTextOfLatestToast());
            assertEquals(2, asked.get());
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges, and the property
            // is pointed back at the shared server.
            empty.stop(0);
            System.setProperty("youtube.url", standIn.getUrl());
        }
    }

    /**
     * The catalogue places three tricky titles at the start of both the first page and the second,
     * so both pages are checked for the same three artists.
     */
    @Test
    public void aTitleWithByTwiceOrAtTheEndKeepsEachRowsArtistOnEachPage() throws Exception {
        // Each line has three tab-separated fields. The assertions expect the first and third rows
        // to show "<unknown>" even though the third field names an artist, and the dash title to
        // show "Odin Reyes".
        String three = "by2\tStand by the Breakwater by Mira Vale\tMira Vale\n"
                + "dash\tOdin Reyes - Breakwater Lights\tOdin Reyes\n"
                + "byEnd\tBreakwater, Stand by \tMira Vale\n";
        StringBuilder lines = new StringBuilder(three);
        // Filler rows run from index 3 to PAGE_SIZE - 1, so the first block is exactly one page
        // and the repeated three rows start the next one.
        for (int i = 3; i < YouTubeStandInServer.PAGE_SIZE; i++)
            lines.append("fill").append(i).append("\tBreakwater ").append(i).append("\tNia Vale\n");
        File catalogue = File.createTempFile("catalogue", ".tsv");
        // The three rows are appended again after the filler, giving PAGE_SIZE + 3 lines in all.
        Files.write(catalogue.toPath(), lines.append(three).toString().getBytes(StandardCharsets.UTF_8));
        // A separate server on this catalogue replaces the shared one for this test only.
        YouTubeStandInServer own = YouTubeStandInServer.start(0, catalogue.getPath());
        System.setProperty("youtube.url", own.getUrl());
        try {
            RecyclerView list = rows(search("breakwater"));
            // The assertions take the first page to hold 10 rows; the second page is loaded only
            // on scroll.
            assertEquals(10, list.getAdapter().getItemCount());
            // Scrolling to the end of the first page loads the next, with the same three titles.
            list.smoothScrollToPosition(9);
            // Each round advances the main looper 50 ms so the smooth scroll and its scroll
            // listener run, and stops as soon as the item count moves past 10.
            for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Host.settle(50);
            }
            // 13 is the 10 rows of the first page plus the 3 repeated rows that make up the
            // second.
            assertEquals(13, list.getAdapter().getItemCount());
            // page takes the values 0 and 10, so rows 0 to 2 and rows 10 to 12 are checked against
            // the same expectations.
            for (int page = 0; page <= 10; page += 10) {
                assertEquals("<unknown>", artist(list, page));
                assertEquals("Odin Reyes", artist(list, page + 1));
                assertEquals("<unknown>", artist(list, page + 2));
            }
        } finally {
            own.stop();
            System.setProperty("youtube.url", standIn.getUrl());
        }
    }

    /**
     * Scrolls the row into view and settles so a view holder is bound for it. It then reads the
     * recyclerview_songs_time text, which these tests treat as the artist label. An unbound row
     * returns a null holder and fails with an exception.
     */
    private static String artist(RecyclerView list, int row) throws Exception {
        list.scrollToPosition(row);
        Host.settle(0);
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.recyclerview_songs_time)).getText().toString();
    }

    /**
     * Uses the shared server's "artist c" results: a tap starts PlayerActivity, and the first
     * row's menu writes the same three-line file into the songs, favourites and playlist folders.
     */
    @Test
    public void rowTapPlaysAndMenuAddsToSongsFavouritesAndPlaylist() throws Exception {
        SearchResultActivity results = search("artist c");
        RecyclerView list = rows(results);
        // The second row (index 1) is tapped, and the started intent must carry that same index as
        // pos.
        list.getChildAt(1).performClick();
        Intent play = shadowOf(results).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("pos", -1));

        File files = results.getFilesDir();
        // Before any playlist folder exists, the playlist menu item only shows the playlist_needed
        // toast.
        menu(list, R.id.add_to_playlist_item);
        assertEquals(results.getString(R.string.playlist_needed), ShadowToast.getTextOfLatestToast());
        // Creating the Mix folder gives the playlist dialog exactly one entry to list.
        new File(files, Constants.PLAYLIST_DIR + "/Mix").mkdirs();
        // The file holds three lines: the watch URL, the artist and the thumbnail URL.
        String expected = "https://www.youtube.com/watch?v=sampleVid07\nArtist C\nhttps://i.ytimg.com/vi/sampleVid07/hqdefault.jpg";
        // No dialog may appear on adds 1 to 3; on the fourth add one appears, and it holds
        // rate_button.
        for (int add = 1; add <= 4; add++) {
            menu(list, R.id.add_to_songs_item);
            assertEquals(add == 4, ShadowDialog.getLatestDialog() != null);
        }
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.rate_button));
        menu(list, R.id.add_to_favorites_item);
        // With Mix as the only playlist, tapping the dialog's first row adds the song to it.
        menu(list, R.id.add_to_playlist_item);
        RecyclerView playlists = ShadowDialog.getLatestDialog().findViewById(R.id.addSongToPlaylistRecycler);
        Host.settle(50);
        playlists.getChildAt(0).performClick();
        // All three folders must hold a file named "Artist C - Sample Song 7.txt" with the same
        // content.
        for (String folder : new String[]{Constants.SONGS_URL_DIR, Constants.FAVORITES_URL_DIR, Constants.PLAYLIST_DIR + "/Mix/urls"})
            assertEquals(expected, new String(Files.readAllBytes(new File(files, folder + "/Artist C - Sample Song 7.txt").toPath()),
                    StandardCharsets.UTF_8));
    }

    /**
     * Four adds bring up the rating prompt. Rating without stars is refused; rating with stars
     * opens a VIEW intent, and after that another four adds show no prompt.
     */
    @Test
    public void ratingWantsStarsAndEndsThePrompts() throws Exception {
        SearchResultActivity results = search("artist c");
        RecyclerView list = rows(results);
        for (int add = 0; add < 4; add++)
            menu(list, R.id.add_to_songs_item);
        Dialog rating = ShadowDialog.getLatestDialog();
        // With no stars set, tapping rate only shows the give_us_stars toast.
        rating.findViewById(R.id.rate_button).performClick();
        assertEquals(results.getString(R.string.give_us_stars), ShadowToast.getTextOfLatestToast());
        ((RatingBar) rating.findViewById(R.id.rating_bar)).setRating(5);
        rating.findViewById(R.id.rate_button).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(results).getNextStartedActivity().getAction());
        // Resetting the dialog record means the null check below proves that no new prompt
        // appeared during the next four adds.
        ShadowDialog.reset();
        for (int add = 0; add < 4; add++)
            menu(list, R.id.add_to_songs_item);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void loadFailureKeepsTheScreenOpen() throws Exception {
        // Nothing listens on port 1, so every request to the loopback address fails to connect.
        System.setProperty("youtube.url", "http://127.0.0.1:1");
        try {
            SearchResultActivity results = search("artist c");
            ProgressBar bar = results.findViewById(R.id.progressBarSearchResult);
            // Waits a bounded time until the progress bar is hidden, which marks the end of the
            // failed load.
            for (int i = 0; i < 100 && bar.getVisibility() != View.GONE; i++)
                Host.settle(50);
            assertEquals(View.GONE, bar.getVisibility());
            // Unlike a search that returns nothing, a failed load leaves the screen open.
            assertFalse(results.isFinishing());
        } finally {
            System.setProperty("youtube.url", standIn.getUrl());
        }
    }

    /**
     * Always uses the first row's more button, opens its popup and runs the menu item by id. It
     * then settles so the work that item starts can finish before the caller checks for toasts,
     * dialogs or files.
     */
    private static void menu(RecyclerView list, int item) throws Exception {
        list.getChildAt(0).findViewById(R.id.recyclerview_songs_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // performIdentifierAction runs the item's click handling as a tap would; 0 passes no
        // flags.
        popup.getMenu().performIdentifierAction(item, 0);
        Host.settle(50);
    }
}

/*
 * Robolectric tests that start MainActivity, open the Favourites page from the navigation drawer
 * and check three things: what the page lists from files under the app's files directory, what a
 * row tap and the row menu do, and how pull-to-refresh syncs with the Firebase Realtime Database.
 * Each test writes its files first and then calls openFavourites. That call builds the activity,
 * finds the FavouritesMusic fragment and sets activity and page, which menu, pull and drawer rely
 * on afterwards. setUp switches on real view animations and draw traversals and starts a
 * YouTubeStandInServer. tearDown stops the server, signs out, wipes the database root and clears
 * the static MyApplication update flags so nothing carries into the next test.
 */
package com.lanrivan.freemusic_unlimitedmusic.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lanrivan.freemusic_unlimitedmusic.Host;
import com.lanrivan.freemusic_unlimitedmusic.MainActivity;
import com.lanrivan.freemusic_unlimitedmusic.MyApplication;
import com.lanrivan.freemusic_unlimitedmusic.R;
import com.lanrivan.freemusic_unlimitedmusic.activities.PlayerActivity;
import com.lanrivan.freemusic_unlimitedmusic.database.SaveSong;
import com.lanrivan.freemusic_unlimitedmusic.items.SongsItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import standin.YouTubeStandInServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Favourites tab of the running app, opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavouritesMusicTest {

    /**
     * Three-line online favourite: the video URL, the time line shown under the title, then an
     * image URL. The row-menu tests expect these exact bytes copied unchanged into other folders.
     */
    private static final String URL_LINES = "https://www.youtube.com/watch?v=abc1\nArtist X • 3:00\nhttps://img/abc1.jpg";

    /**
     * A new server is started in setUp for each test and stopped in tearDown.
     */
    private YouTubeStandInServer standIn;
    /**
     * The application's files directory; every path the tests build, such as Music/,
     * MusicPlayerFavourites/ and MusicPlayerFavouritesUrl/, sits under it.
     */
    private File files;
    /**
     * Set by openFavourites; menu, pull and the tests read it afterwards, so they only work once
     * openFavourites has run.
     */
    private MainActivity activity;
    /**
     * Root view of the FavouritesMusic fragment, also set by openFavourites; drawer and pull look
     * up the swipe layout inside it.
     */
    private View page;

    @Before
    public void setUp() throws Exception {
        Host.installProviders();
        // the spinner calls the refresh listener when its animation ends, which takes drawn frames
        ShadowView.setUseRealViewAnimations(true);
        ShadowView.setUseRealDrawTraversals(true);
        // Stopped again in tearDown.
        standIn = Host.startStandIn();
        files = RuntimeEnvironment.getApplication().getFilesDir();
    }

    @After
    public void tearDown() {
        standIn.stop();
        // Undoes the setUp switches in reverse order; they are set through static ShadowView
        // methods, so they would otherwise stay on for later tests.
        ShadowView.setUseRealDrawTraversals(false);
        ShadowView.setUseRealViewAnimations(false);
        // Signing out and removing everything from the root leaves no user or cloud entries from
        // the signed-in sync tests.
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference("").removeValue();
        // These flags are static fields; reopeningTheTabShowsAFavouriteAddedElsewhere sets
        // shouldUpdateFavorites, so all three are cleared after every test.
        MyApplication.shouldUpdateFavorites = MyApplication.shouldUpdateSongs = MyApplication.shouldUpdatePlaylists = false;
    }

    /**
     * Creates missing parent folders first, so a path like MusicPlayerFavourites/Gone.txt can be
     * written into an empty files directory. Overwrites any existing file and returns it so the
     * test can check it later.
     */
    private static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }

    /**
     * Decodes as UTF-8 so contents holding the multi-byte bullet in "Artist X • 3:00" compare
     * equal to the Java string literals.
     */
    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /** Starts the app, picks Favourites in the drawer and waits for the list. */
    private RecyclerView openFavourites() throws Exception {
        // setup() takes the activity through create, start and resume, so its fragments are
        // attached before the loop below looks for FavouritesMusic.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment favourites = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof FavouritesMusic)
                favourites = fragment;
        // If no FavouritesMusic fragment was found, favourites is still null and this call throws,
        // failing the test here.
        page = favourites.getView();
        // Picking the drawer item is what makes the fragment visible, which the next assertion
        // checks through getUserVisibleHint.
        RecyclerView list = drawer(R.id.nav_favourite);
        assertTrue(favourites.getUserVisibleHint());
        return list;
    }

    /**
     * Performs a drawer menu item, then advances the main looper in 100 ms steps for as long as
     * the spinner runs, at most 100 rounds (10 s of looper time). The i < 2 term forces at least
     * two rounds even when the spinner never starts: an idle spinner gives exactly rounds 0 and 1,
     * that is 200 ms.
     */
    private RecyclerView drawer(int item) throws Exception {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipeRefresh);
        // the clock moves on too: a reload on reopening waits 200 ms
        for (int i = 0; i < 100 && (swipe.isRefreshing() || i < 2); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Host.settle(50);
        }
        // The list is looked up inside page, the fragment's own view, after the navigation has
        // settled.
        return page.findViewById(R.id.favourite_recyclerView);
    }

    /**
     * Formats a laid-out child as "title | time". The index counts child views, not adapter
     * positions, so it only fits rows that are on screen.
     */
    private static String row(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.favourite_title)).getText() + " | "
                + ((TextView) list.getChildAt(row).findViewById(R.id.favourite_time)).getText();
    }

    /** Opens the row's menu with its "more" button and picks an item. */
    private void menu(RecyclerView list, int row, int item) throws Exception {
        // The popup only exists after this click, so getLatestPopupMenu has to come after it.
        list.getChildAt(row).findViewById(R.id.favourite_more).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        Host.settle(100);
    }

    /** Picks the first playlist in the dialog the menu's "Add to playlist" opens. */
    private static void pickPlaylist() throws Exception {
        // The tests that call this create exactly one playlist folder, Road, so the first row in
        // the dialog is that playlist.
        Host.settle(50);
        RecyclerView playlists = ShadowDialog.getLatestDialog().findViewById(R.id.addSongToPlaylistRecycler);
        playlists.getChildAt(0).performClick();
    }

    /** Pulls the list down past the spinner's distance; the spinner's animation then starts the refresh. */
    private void pull() throws Exception {
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipeRefresh);
        // One timestamp serves the whole gesture; the drag is carried by the y positions alone.
        long t = SystemClock.uptimeMillis();
        // Down at y=10, then twenty moves in 30 px steps from 30 to 600, then up at 600: a 590 px
        // drag straight down at x=100.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 30)
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        // Advances 20 ms per round. It always runs at least 20 rounds (400 ms) so the release
        // animation can end and call the refresh listener. After that it stops once the spinner
        // has stopped, and it never runs more than 60 rounds (1.2 s).
        for (int i = 0; i < 60 && (swipe.isRefreshing() || i < 20); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Host.settle(20);
        }
    }

    /**
     * Reads every child under the reference once and converts each to SaveSong. The listener fills
     * the list asynchronously, so the list is returned after Host.settle(50). If the read is
     * cancelled, the list comes back empty.
     */
    private static ArrayList<SaveSong> cloud(DatabaseReference reference) throws Exception {
        final ArrayList<SaveSong> songs = new ArrayList<>();
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren())
                    songs.add(child.getValue(SaveSong.class));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
        Host.settle(50);
        return songs;
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE; the tests use it to set and read LoadedSongsPref,
     * SyncRowPref and SyncTimePref.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    /**
     * Signs in with a Google credential that has an id token and no access token, then returns
     * that user's node under Users-favorites-new, keyed by uid. getCurrentUser is read straight
     * after the sign-in call, so it has to be non-null by then.
     */
    private DatabaseReference signedInFavourites() {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("a@b.c", null));
        return FirebaseDatabase.getInstance().getReference("Users-favorites-new")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void listsOnlineThenLocalFavouritesAndPlaysTheTappedRow() throws Exception {
        File song = write(new File(files, "Music/Artist A - Song One.mp3"), "audio");
        // 185000 ms is 185 s, that is 3 min 5 s, which the row shows as "Band • 3:05": the artist
        // tag, then the duration.
        ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "185000");
        ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
        write(new File(files, "MusicPlayerFavourites/Artist A - Song One.txt"), song.getPath());
        // Points to a Music/Gone.mp3 that is never written, so listing deletes this pointer and
        // shows no row for it.
        File stale = write(new File(files, "MusicPlayerFavourites/Gone.txt"), files + "/Music/Gone.mp3");
        // Only two lines, with a &t=5 suffix; the listing adds a third, thumbnail line built from
        // the video id abc1 and leaves the first line as written.
        File online = write(new File(files, "MusicPlayerFavouritesUrl/Sample Song 1.txt"),
                "https://www.youtube.com/watch?v=abc1&t=5\nArtist X • 3:00");

        RecyclerView list = openFavourites();

        // Two rows, not three: the stale pointer is dropped, and the online entry comes before the
        // local one.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Sample Song 1 | Artist X • 3:00", row(list, 0));
        assertEquals("Artist A - Song One | Band • 3:05", row(list, 1));
        assertFalse(stale.exists());
        assertEquals("https://www.youtube.com/watch?v=abc1&t=5\nArtist X • 3:00\nhttps://i.ytimg.com/vi/abc1/hqdefault.jpg",
                read(online));

        // The whole list goes out as songItems along with the tapped index, so items.get(1) is the
        // local song's path.
        list.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("pos", -1));
        assertEquals(2, started.getIntExtra("fromFragment", -1));
        ArrayList<SongsItem> items = started.getParcelableArrayListExtra("songItems");
        assertEquals(song.getAbsolutePath(), items.get(1).getFilePath());
    }

    @Test
    public void aMalformedOnlineFavouriteIsKeptAndTheOthersStillList() throws Exception {
        write(new File(files, "MusicPlayerFavouritesUrl/Sample Song 1.txt"), URL_LINES);
        File noId = write(new File(files, "MusicPlayerFavouritesUrl/Short.txt"), "https://youtu.be/xyz\nArtist Y • 2:00");
        File oneLine = write(new File(files, "MusicPlayerFavouritesUrl/One.txt"), "https://www.youtube.com/watch?v=one");

        RecyclerView list = openFavourites();

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            shown.add(row(list, i));
        // Sorted before comparing, so the check does not depend on the order the folder's files
        // are listed in.
        Collections.sort(shown);
        // A file with one line has no time line, which shows as an empty time: "One | ".
        assertEquals(Arrays.asList("One | ", "Sample Song 1 | Artist X • 3:00", "Short | Artist Y • 2:00"), shown);
        assertEquals("https://youtu.be/xyz\nArtist Y • 2:00", read(noId));
        assertEquals("https://www.youtube.com/watch?v=one", read(oneLine));
    }

    @Test
    public void reopeningTheTabShowsAFavouriteAddedElsewhere() throws Exception {
        // With no favourite files, the empty page shows the willAppearTxt hint; the test then
        // moves to the songs item.
        RecyclerView list = openFavourites();
        assertEquals(View.VISIBLE, page.findViewById(R.id.willAppearTxt).getVisibility());
        drawer(R.id.nav_song);

        // The file is written while another page is shown, and the static shouldUpdateFavorites
        // flag is set before reopening; the assertions then expect the new row and the hint gone.
        write(new File(files, "MusicPlayerFavouritesUrl/Sample Song 1.txt"), URL_LINES);
        MyApplication.shouldUpdateFavorites = true;
        list = drawer(R.id.nav_favourite);

        assertEquals("Sample Song 1 | Artist X • 3:00", row(list, 0));
        assertEquals(View.GONE, page.findViewById(R.id.willAppearTxt).getVisibility());
    }

    @Test
    public void rowMenuAddsToSongsAndPlaylistSharesAndRemoves() throws Exception {
        File online = write(new File(files, "MusicPlayerFavouritesUrl/Sample Song 1.txt"), URL_LINES);
        // An empty Road folder makes Road the only playlist the picker offers.
        new File(files, "MusicPlayerPlaylist/Road").mkdirs();
        RecyclerView list = openFavourites();

        // item2 copies the favourite's file unchanged into MusicPlayerSongsUrls under the same
        // name.
        menu(list, 0, R.id.item2);
        assertEquals(URL_LINES, read(new File(files, "MusicPlayerSongsUrls/Sample Song 1.txt")));

        // item3 opens the playlist picker; an online favourite is copied into the chosen
        // playlist's urls subfolder.
        menu(list, 0, R.id.item3);
        pickPlaylist();
        assertEquals(URL_LINES, read(new File(files, "MusicPlayerPlaylist/Road/urls/Sample Song 1.txt")));

        menu(list, 0, R.id.share_song);
        // The started activity's intent carries the share intent in EXTRA_INTENT; for an online
        // row its text begins with the video URL line.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://www.youtube.com/watch?v=abc1\n"));

        // item1 deletes the file, empties the adapter and brings back the empty-page hint.
        menu(list, 0, R.id.item1);
        assertFalse(online.exists());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.willAppearTxt).getVisibility());
    }

    @Test
    public void localRowMenuGoesThroughItsPointerAndSongFile() throws Exception {
        File song = write(new File(files, "Music/Song Two.mp3"), "audio");
        File pointer = write(new File(files, "MusicPlayerFavourites/Song Two.txt"), song.getPath());
        new File(files, "MusicPlayerPlaylist/Road").mkdirs();
        RecyclerView list = openFavourites();

        menu(list, 0, R.id.item3);
        pickPlaylist();
        assertEquals("Song Two.mp3\n" + song.getPath(), read(new File(files, "MusicPlayerPlaylist/Road/Song Two.txt")));

        menu(list, 0, R.id.share_song);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(song), share.getParcelableExtra(Intent.EXTRA_STREAM));

        menu(list, 0, R.id.item1);
        assertFalse(pointer.exists());
        assertTrue(song.exists());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void rowMenuRefusesDuplicatesAndMissingPlaylists() throws Exception {
        write(new File(files, "MusicPlayerFavouritesUrl/Sample Song 1.txt"), URL_LINES);
        File inSongs = write(new File(files, "MusicPlayerSongsUrls/Sample Song 1.txt"), "kept");
        RecyclerView list = openFavourites();

        menu(list, 0, R.id.item2);
        assertEquals(activity.getString(R.string.song_exists_in_songs), ShadowToast.getTextOfLatestToast());
        assertEquals("kept", read(inSongs));

        menu(list, 0, R.id.item3);
        assertEquals(activity.getString(R.string.playlist_needed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullUploadsTheFavouritesOnceTheCloudCopyIsLoaded() throws Exception {
        DatabaseReference favourites = signedInFavourites();
        // An old cloud entry is there before the pull; afterwards the node holds just one entry,
        // the local favourite, so the upload replaces what was there.
        favourites.push().setValue(new SaveSong("Old.txt", files + "/MusicPlayerFavouritesUrl/Old.txt", "u", "i", "t"));
        // Marking the cloud copy as loaded beforehand is what sends this pull the upload way.
        prefs("LoadedSongsPref").edit().putBoolean("isSyncSongsLoaded", true).commit();
        File online = write(new File(files, "MusicPlayerFavouritesUrl/Sample Song 1.txt"),
                "https://www.youtube.com/watch?v=abc1&t=5\nArtist X • 3:00\nhttps://img/abc1.jpg");
        openFavourites();
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // With no active network the first pull ends with a toast and stops the spinner, and the
        // second pull needs the spinner stopped to be heard.
        shadowOf(network).setActiveNetworkInfo(null);
        pull(); // offline: the spinner stops, so the next pull is heard
        assertEquals("Check your internet connection", ShadowToast.getTextOfLatestToast());
        shadowOf(network).setActiveNetworkInfo(connected);

        pull();

        // The uploaded entry takes its parts from the file: the first line as the URL with &t=5
        // kept, the second as the time, and an image URL rebuilt from the video id instead of the
        // file's third line.
        ArrayList<SaveSong> saved = cloud(favourites);
        assertEquals(1, saved.size());
        assertEquals(online.getPath(), saved.get(0).getSongPath());
        assertEquals("https://www.youtube.com/watch?v=abc1&t=5", saved.get(0).getSongUrl());
        assertEquals("https://i.ytimg.com/vi/abc1/hqdefault.jpg", saved.get(0).getSongImgUrl());
        assertEquals("Artist X • 3:00", saved.get(0).getTime());
        assertEquals(activity.getString(R.string.songs_synchronized), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullKeepsTheDailyLimitThenDownloadsTheCloudCopy() throws Exception {
        DatabaseReference favourites = signedInFavourites();
        File inside = new File(files, "MusicPlayerFavouritesUrl/Cloud Song.txt");
        favourites.push().setValue(new SaveSong("Cloud Song.txt", inside.getPath(), "https://www.youtube.com/watch?v=c1", "https://img/c1.jpg", "Artist C"));
        // This entry's path steps out of the files directory with "..", and the check below
        // expects the download not to create it.
        favourites.push().setValue(new SaveSong("Out.txt", files + "/../Out.txt", "https://www.youtube.com/watch?v=c2", "https://img/c2.jpg", "Artist D"));
        prefs("SyncRowPref").edit().putInt("syncRow", 5).commit();
        prefs("SyncTimePref").edit().putLong("syncTime", Calendar.getInstance().getTimeInMillis()).commit();
        openFavourites();

        pull();
        assertEquals(activity.getString(R.string.synclimit_has_been_reached), ShadowToast.getTextOfLatestToast());
        assertFalse(inside.exists());

        // Moving syncTime back by one day plus 1 ms (86400000 + 1) ends the wait. The next pull
        // then downloads, sets syncRow back to 0 and marks the cloud copy loaded.
        prefs("SyncTimePref").edit().putLong("syncTime", Calendar.getInstance().getTimeInMillis() - 86400001L).commit();
        pull();
        // A downloaded file holds three lines: the URL, then the entry's time field, then its
        // image URL.
        assertEquals("https://www.youtube.com/watch?v=c1\nArtist C\nhttps://img/c1.jpg", read(inside));
        assertFalse(new File(files.getParentFile(), "Out.txt").exists());
        assertEquals(activity.getString(R.string.songs_loaded), ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs("SyncRowPref").getInt("syncRow", -1));
        assertTrue(prefs("LoadedSongsPref").getBoolean("isSyncSongsLoaded", false));
    }
}

/*
 * Drives the Songs tab of MainActivity under Robolectric. Each test puts placeholder audio files,
 * with shadow metadata, in the public Music and Downloads folders, and text files for saved online
 * songs in the app's files folder. It then starts the activity, waits for the tab's spinner to
 * stop and compares the shown rows as "title | time text". The cloud tests sign in, switch the
 * shadowed network off and on and fire the swipe refresh by hand, then check toasts, local files
 * and database nodes. Waiting mixes real sleeps with advancing the paused main looper, because
 * part of the loading is not on the main thread.
 */
package com.lanrivan.freemusic_unlimitedmusic.fragments;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.Context.MODE_PRIVATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lanrivan.freemusic_unlimitedmusic.Host;
import com.lanrivan.freemusic_unlimitedmusic.MainActivity;
import com.lanrivan.freemusic_unlimitedmusic.MyApplication;
import com.lanrivan.freemusic_unlimitedmusic.R;
import com.lanrivan.freemusic_unlimitedmusic.database.SaveSong;
import com.lanrivan.freemusic_unlimitedmusic.items.SongsItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The Songs tab, page 0 of the main screen, with the device's audio and the saved online songs. */
@RunWith(RobolectricTestRunner.class)
public class SongsMusicTest {

    /**
     * Saved files start with this link; the first test expects a thumbnail link built from the
     * v=abc id alone, so the &t=1 part must stay out of it.
     */
    private static final String URL = "https://www.youtube.com/watch?v=abc&t=1";

    private Application app;
    /**
     * Folder of saved online songs, one text file per song. The file name without .txt is the row
     * title, and the lines are link, time text and image link, as the tests write and expect them.
     */
    private File urls;
    private MainActivity activity;
    /**
     * Found by open() among the activity's fragments; if no SongsMusic is attached it stays null
     * and every helper fails on getView().
     */
    private SongsMusic songs;

    @Before
    public void setUp() throws Exception {
        Host.installProviders();
        app = RuntimeEnvironment.getApplication();
        // Granting all three up front lets setup() load the list without a prompt; the permission
        // test denies one of them to force the request.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE);
        urls = new File(app.getFilesDir(), "MusicPlayerSongsUrls");
        // These flags and the song list are static, so each test starts with them cleared and no
        // reload pending; tests that want a reload on return set a flag themselves.
        MyApplication.shouldUpdateSongs = MyApplication.shouldUpdateSongsMediaScan = false;
        MyApplication.setMySongsItems(new ArrayList<SongsItem>());
        // Tests start signed out; the pull that is expected to do nothing relies on this, and the
        // sync tests sign in on their own.
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference("").removeValue();
    }

    @Test
    public void listsSavedSongsThenDeviceSongsAtLeastAsLongAsTheFilter() throws Exception {
        // Durations are milliseconds: 3725000 is 3725 s, or 1 h 2 min 5 s, shown as 1:02:05.
        song(Environment.DIRECTORY_MUSIC, "First.mp3", "3725000", "Band");
        // Same tags as First but a .ogg file, and the expected rows leave it out.
        song(Environment.DIRECTORY_MUSIC, "Notes.ogg", "245000", "Band");
        // No artist tag, so the expected row shows the name's part before " - " followed by two
        // spaces; at 30000 ms it passes while Short.mp3, at 29999 ms, drops out.
        song(Environment.DIRECTORY_DOWNLOADS, "sub/Artist X - Second.wav", "30000", null);
        song(Environment.DIRECTORY_DOWNLOADS, "Short.mp3", "29999", "Band");
        write(new File(urls, "Saved.txt"), URL + "\n3:10");

        start();

        // The expected order is the saved song, then First from Music, then the Downloads file.
        assertEquals(Arrays.asList("Saved | 3:10", "First | Band • 1:02:05", "Artist X - Second | Artist X  • 0:30"), rows());
        // A two-line saved file gets a third line on load, the thumbnail link built from the id
        // abc.
        assertEquals(URL + "\n3:10\nhttps://i.ytimg.com/vi/abc/hqdefault.jpg", read(new File(urls, "Saved.txt")));
    }

    @Test
    public void asksForStorageAndListsTheSongsOnceAllowed() throws Exception {
        // Only READ_PHONE_STATE is denied, yet the request is expected to list
        // READ_EXTERNAL_STORAGE first.
        shadowOf(app).denyPermissions(READ_PHONE_STATE);
        song(Environment.DIRECTORY_MUSIC, "First.mp3", "245000", "Band");
        open();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so this
        // answers every requested permission as granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        // The list loads only after the grant, which is why open() and the wait are split here.
        waitForLoad();

        assertEquals(Arrays.asList("First | Band • 4:05"), rows());
    }

    @Test
    public void showsTheWillAppearTextWhenTheScanIsOffAndNothingIsSaved() throws Exception {
        song(Environment.DIRECTORY_MUSIC, "First.mp3", "245000", "Band");
        // A scanStateInt of -1 keeps the device songs out: First.mp3 exists, yet no row shows.
        app.getSharedPreferences("ScanRef", MODE_PRIVATE).edit().putInt("scanStateInt", -1).commit();

        start();

        assertEquals(new ArrayList<String>(), rows());
        assertEquals(View.VISIBLE, songs.getView().findViewById(R.id.willAppearTxt).getVisibility());
    }

    @Test
    public void aTapOpensThePlayerWithTheListAndThePosition() throws Exception {
        song(Environment.DIRECTORY_MUSIC, "First.mp3", "245000", "Band");
        // The file already has an image line, so loading has nothing to add.
        write(new File(urls, "Saved.txt"), URL + "\n3:10\nimg");
        start();

        // Row 1 is First, because the saved song takes row 0.
        row(1).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.lanrivan.freemusic_unlimitedmusic.activities.PlayerActivity", started.getComponent().getClassName());
        ArrayList<SongsItem> sent = started.getParcelableArrayListExtra("songItems");
        assertEquals(Arrays.asList("Saved", "First"), Arrays.asList(sent.get(0).getSongTitle(), sent.get(1).getSongTitle()));
        assertEquals(1, started.getIntExtra("pos", -1));
        assertEquals(1, started.getIntExtra("fromFragment", -1));
    }

    @Test
    public void theRowMenuOfADeviceSongAddsSharesAndDeletes() throws Exception {
        File first = song(Environment.DIRECTORY_MUSIC, "First.mp3", "245000", "Band");
        start();
        PopupMenu menu = openMenu(0);

        // With no playlist folder yet, item3 only shows the playlist_needed toast.
        menu.getMenu().performIdentifierAction(R.id.item3, 0);
        assertEquals(app.getString(R.string.playlist_needed), ShadowToast.getTextOfLatestToast());

        menu.getMenu().performIdentifierAction(R.id.item2, 0);
        // A device song's favourite is a file named after the song that holds just its path.
        assertEquals(first.getPath(), read(new File(app.getFilesDir(), "MusicPlayerFavourites/First.txt")));

        // An empty folder under MusicPlayerPlaylist is enough for the dialog to list it as a
        // playlist.
        File mix = new File(app.getFilesDir(), "MusicPlayerPlaylist/Mix");
        mix.mkdirs();
        menu.getMenu().performIdentifierAction(R.id.item3, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView playlists = dialog.findViewById(R.id.addSongToPlaylistRecycler);
        // Lets the dialog's RecyclerView lay out its rows before getChildAt(0).
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Mix", ((TextView) playlists.getChildAt(0)).getText().toString());
        playlists.getChildAt(0).performClick();
        // The playlist entry holds the file name, then the path.
        assertEquals("First.mp3\n" + first.getPath(), read(new File(mix, "First.txt")));

        menu.getMenu().performIdentifierAction(R.id.share_song, 0);
        // The share goes through a chooser, so the send intent is read from the started intent's
        // EXTRA_INTENT.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(first), shared.getParcelableExtra(Intent.EXTRA_STREAM));

        // item1 deletes the file from storage and its row; idling lets the list update.
        menu.getMenu().performIdentifierAction(R.id.item1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.exists());
        assertEquals(new ArrayList<String>(), rows());
        assertEquals(View.VISIBLE, songs.getView().findViewById(R.id.willAppearTxt).getVisibility());

        // a later reload from the scan's kept list, as after a cloud load, doesn't bring it back
        write(new File(urls, "Saved.txt"), URL + "\n3:10\nimg");
        MyApplication.shouldUpdateSongs = true;
        leaveAndComeBack(Arrays.asList("Saved | 3:10"));
    }

    @Test
    public void theRowMenuOfASavedSongCopiesItsLinesAndSharesItsUrl() throws Exception {
        File saved = new File(urls, "Saved.txt");
        write(saved, URL + "\n3:10\nimg");
        start();
        PopupMenu menu = openMenu(0);

        menu.getMenu().performIdentifierAction(R.id.item2, 0);
        // A saved song's favourite is a copy of all its lines, unlike a device song's favourite,
        // which holds only the path.
        assertEquals(URL + "\n3:10\nimg", read(new File(app.getFilesDir(), "MusicPlayerFavouritesUrl/Saved.txt")));

        menu.getMenu().performIdentifierAction(R.id.share_song, 0);
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the start is checked: the link and a newline, followed by text the test leaves
        // open.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith(URL + "\n"));

        menu.getMenu().performIdentifierAction(R.id.item1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(saved.exists());
        assertEquals(new ArrayList<String>(), rows());
    }

    @Test
    public void pullingWhenNotSignedInOnlyStops() throws Exception {
        start();

        // With no user the refresh just stops the spinner, with no toast at all, not even the
        // offline one.
        pull();

        assertFalse(((SwipeRefreshLayout) songs.getView().findViewById(R.id.swipeRefresh)).isRefreshing());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void pullingLoadsTheCloudFirstAndLaterPushesTheLocalSongs() throws Exception {
        // Offline at the start, so the main screen's own load at the start does not run.
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be switched back on after the offline pull.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // Signing in gives a user whose uid keys each node used below.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("a@b.c", null));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        String[] nodes = {"Users-songs-new", "Users-favorites-new", "Users-playlists-new"};
        String[] folders = {"MusicPlayerSongsUrls", "MusicPlayerFavouritesUrl", "MusicPlayerPlaylist/Mix/urls"};
        // Puts one Cloud.txt entry in each of the three nodes, each with a path in the matching
        // local folder.
        for (int i = 0; i < 3; i++)
            FirebaseDatabase.getInstance().getReference(nodes[i]).child(uid).push().setValue(new SaveSong("Cloud.txt",
                    new File(app.getFilesDir(), folders[i] + "/Cloud.txt").getPath(), URL, "img", "2:00"));
        // This entry's path climbs out of the files folder with "..", and the test expects nothing
        // written there.
        FirebaseDatabase.getInstance().getReference(nodes[0]).child(uid).push().setValue(new SaveSong("Out.txt",
                app.getFilesDir() + "/../Out.txt", URL, "img", "2:00"));
        write(new File(urls, "Saved.txt"), "https://www.youtube.com/watch?v=sav\n3:10\nimg");
        start();
        pull(); // offline: the spinner stops with the toast
        assertEquals("Check your internet connection", ShadowToast.getTextOfLatestToast());
        shadowOf(network).setActiveNetworkInfo(online);

        // The first online pull loads the cloud into the local folders and ends with songs_loaded.
        pull();

        for (String folder : folders)
            assertEquals(URL + "\n2:00\nimg", read(new File(app.getFilesDir(), folder + "/Cloud.txt")));
        assertFalse(new File(app.getFilesDir().getParentFile(), "Out.txt").exists());
        assertEquals(app.getString(R.string.songs_loaded), ShadowToast.getTextOfLatestToast());

        // The next pull pushes the local songs instead of loading.
        pull();

        @SuppressWarnings("unchecked")
        Map<String, Map<String, Object>> pushed = (Map<String, Map<String, Object>>) cloud(nodes[0] + "/" + uid);
        // One entry is left, the local song with id sav; the Cloud.txt and Out.txt entries put
        // there earlier are no longer under the node.
        assertEquals(1, pushed.size());
        assertEquals("https://www.youtube.com/watch?v=sav", pushed.values().iterator().next().get("songUrl"));
        assertEquals(app.getString(R.string.songs_synchronized), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMalformedSavedFileIsKeptAndListedAndSyncSkipsIt() throws Exception {
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null); // the main screen's own sync at the start stays off
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("a@b.c", null));
        // With isSyncSongsLoaded already true, the first online pull here ends in
        // songs_synchronized, where the previous test's first online pull ended in songs_loaded.
        app.getSharedPreferences("LoadedSongsPref", MODE_PRIVATE).edit().putBoolean("isSyncSongsLoaded", true).commit();
        File noId = new File(urls, "Short.txt"), oneLine = new File(urls, "One.txt");
        // A short link with no v= id and no image line.
        write(noId, "https://youtu.be/xyz\n2:00");
        // Only a link, with no time line.
        write(oneLine, URL);
        write(new File(urls, "Saved.txt"), "https://www.youtube.com/watch?v=sav\n3:10\nimg");

        start();

        List<String> shown = rows();
        // Sorted, because the test does not fix the order of these rows.
        Collections.sort(shown);
        assertEquals(Arrays.asList("One | ", "Saved | 3:10", "Short | 2:00"), shown);
        // Neither malformed file is rewritten; no image line is added to either.
        assertEquals("https://youtu.be/xyz\n2:00", read(noId));
        assertEquals(URL, read(oneLine));

        shadowOf(network).setActiveNetworkInfo(online);
        pull();
        @SuppressWarnings("unchecked")
        Map<String, Map<String, Object>> pushed = (Map<String, Map<String, Object>>)
                cloud("Users-songs-new/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        // Only Saved.txt reaches the cloud, and the two malformed files are left out of the push.
        assertEquals(1, pushed.size());
        assertEquals("https://www.youtube.com/watch?v=sav", pushed.values().iterator().next().get("songUrl"));
        assertEquals(app.getString(R.string.songs_synchronized), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnpaidUserSyncsFiveTimesADay() throws Exception {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("a@b.c", null));
        app.getSharedPreferences("LoadedSongsPref", MODE_PRIVATE).edit().putBoolean("isSyncSongsLoaded", true).commit();
        start(); // the main screen's start counts as the first sync of the day

        // Four pulls after the sync at start make five syncs in the day.
        for (int i = 0; i < 4; i++) {
            // Clearing the toast makes the check below see this pull's toast, not the same text
            // left over from the previous pull.
            ShadowToast.reset();
            pull();
            assertEquals(app.getString(R.string.songs_synchronized), ShadowToast.getTextOfLatestToast());
        }
        // The sixth sync of the day hits the limit.
        pull();
        assertEquals(app.getString(R.string.synclimit_has_been_reached), ShadowToast.getTextOfLatestToast());

        // 86401000 ms is 24 h (86400000 ms) plus 1 s, so the stored sync time is just over a day
        // old and syncing is allowed again.
        app.getSharedPreferences("SyncTimePref", MODE_PRIVATE).edit()
                .putLong("syncTime", System.currentTimeMillis() - 86401000L).commit();
        pull();
        assertEquals(app.getString(R.string.songs_synchronized), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void comingBackToTheTabShowsChangedSongsAndScanFilter() throws Exception {
        song(Environment.DIRECTORY_MUSIC, "First.mp3", "245000", "Band");
        song(Environment.DIRECTORY_DOWNLOADS, "Second.mp3", "40000", "Band");
        start();
        // Second, at 40000 ms, passes the default limit, so both device songs show.
        assertEquals(2, rows().size());

        write(new File(urls, "Saved.txt"), URL + "\n3:10\nimg");
        MyApplication.shouldUpdateSongs = true;
        leaveAndComeBack(Arrays.asList("Saved | 3:10", "First | Band • 4:05", "Second | Band • 0:40"));

        // With a 60000 ms limit, First at 245000 ms stays and Second at 40000 ms drops.
        app.getSharedPreferences("ScanRef", MODE_PRIVATE).edit().putInt("scanStateInt", 60000).commit();
        MyApplication.shouldUpdateSongsMediaScan = true;
        leaveAndComeBack(Arrays.asList("Saved | 3:10", "First | Band • 4:05"));
    }

    private void start() throws Exception {
        open();
        waitForLoad();
    }

    private void open() {
        // setup() takes the activity through create, start, resume and visible, so the tab's
        // fragment is attached when this returns.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // If several SongsMusic fragments were attached, the last one found wins.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof SongsMusic)
                songs = (SongsMusic) fragment;
    }

    /**
     * Goes to the next tab and back, then waits for the rows (the spinner can't tell: the layout's
     * restored state stops it when the page comes back).
     */
    private void leaveAndComeBack(List<String> expected) throws Exception {
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        // Polls up to 100 rounds; each sleeps 10 ms of real time and advances the main looper 50
        // ms, so at least 1 s of sleep and 5 s of looper time before the assertion.
        for (int i = 0; i < 100 && !rows().equals(expected); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(expected, rows());
    }

    /** Lets the worker threads and the posted and delayed work run until the spinner stops. */
    private void waitForLoad() throws Exception {
        // Runs what is already due on the paused main looper, which may start the load.
        shadowOf(Looper.getMainLooper()).idle();
        SwipeRefreshLayout swipe = songs.getView().findViewById(R.id.swipeRefresh);
        // Up to 200 rounds, at least 2 s of real sleep and 10 s of looper time, before "still
        // loading" fails.
        for (int i = 0; i < 200 && swipe.isRefreshing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertFalse("still loading", swipe.isRefreshing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame lays the rows out
    }

    /**
     * The pull as the layout ends it: the spinner shows and the tab's refresh listener runs (the
     * layout calls it at the end of an animation that Robolectric does not draw).
     */
    private void pull() throws Exception {
        SwipeRefreshLayout swipe = songs.getView().findViewById(R.id.swipeRefresh);
        // setRefreshing(true) only shows the spinner and never calls the listener, so the listener
        // is read from the layout's private field by name; if that field were renamed,
        // getDeclaredField would throw NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitForLoad();
    }

    private View row(int position) {
        // getChildAt indexes attached row views, not adapter positions; the two match while every
        // row fits on screen, as with these short lists.
        return ((RecyclerView) songs.getView().findViewById(R.id.songs_recyclerView)).getChildAt(position);
    }

    private PopupMenu openMenu(int position) {
        row(position).findViewById(R.id.recyclerview_songs_more).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /** Each shown row as "title | time text". */
    private List<String> rows() {
        RecyclerView list = songs.getView().findViewById(R.id.songs_recyclerView);
        List<String> rows = new ArrayList<>();
        // Counts only the attached row views, so rows() reflects what the screen shows after
        // layout.
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(((TextView) row(i).findViewById(R.id.recyclerview_songs_title)).getText() + " | "
                    + ((TextView) row(i).findViewById(R.id.recyclerview_songs_time)).getText());
        return rows;
    }

    private static Object cloud(String path) {
        // A one-slot array, because the anonymous listener can only write through an effectively
        // final variable.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
        // The database delivers its callback on the main thread, so idling the looper fills the
        // slot before it is returned; on cancel, or if nothing arrives, the result is null.
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    private static File song(String folder, String name, String duration, String artist) throws IOException {
        File file = new File(Environment.getExternalStoragePublicDirectory(folder), name);
        // The bytes are a placeholder; what the app reads about the song comes from the metadata
        // registered for this path.
        write(file, "audio");
        // The duration is a string of milliseconds, the same form the real METADATA_KEY_DURATION
        // value takes.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
        // With no artist the key is left unset rather than set to null.
        if (artist != null)
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        return file;
    }

    private static void write(File file, String text) throws IOException {
        // Creates missing folders such as MusicPlayerSongsUrls, which no test makes beforehand.
        file.getParentFile().mkdirs();
        // FileWriter uses the default charset while read() decodes UTF-8; the test texts are
        // ASCII, so both give the same bytes.
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}

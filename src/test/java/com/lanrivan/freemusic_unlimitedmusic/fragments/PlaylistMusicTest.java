/*
 * Robolectric tests for the Playlists tab, which is tab 1 of MainActivity's TabLayout. Each
 * playlist is a folder under Constants.PLAYLIST_DIR in the files directory, holding pointer files
 * and a urls subfolder. listAddRenameDeleteAndOpen drives the add button, the name dialog and a
 * row's menu through the start, dialog, menu, rows and row helpers. The two refresh tests sign in
 * and call the swipe layout's listener directly through refresh to cover cloud sync and its daily
 * limit. setUp clears the database, signs out and resets MyApplication's static playlist state
 * before every test.
 */
package com.lanrivan.freemusic_unlimitedmusic.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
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
import com.lanrivan.freemusic_unlimitedmusic.activities.PlaylistActivity;
import com.lanrivan.freemusic_unlimitedmusic.database.SaveSong;
import com.lanrivan.freemusic_unlimitedmusic.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.YouTubeStandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Playlists tab of the main screen: its rows, the add-playlist button, a row's menu and the pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistMusicTest {

    private YouTubeStandInServer standIn;
    private Context context;
    /**
     * PLAYLIST_DIR under the files directory; each child folder is one playlist.
     */
    private File root;
    /**
     * Set by start; every view lookup in the helpers goes through it.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        standIn = Host.startStandIn();
        Host.installProviders();
        FirebaseDatabase.getInstance().getReference("").removeValue();
        FirebaseAuth.getInstance().signOut();
        // Reset before any activity is built, since the static list and flag in MyApplication
        // would otherwise carry rows over from an earlier test.
        MyApplication.shouldUpdatePlaylists = false;
        MyApplication.setPlaylistsItems(new ArrayList<File>());
        context = RuntimeEnvironment.getApplication();
        root = new File(context.getFilesDir(), Constants.PLAYLIST_DIR);
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void listAddRenameDeleteAndOpen() throws Exception {
        // One pointer file plus one urls file give a count of 2, so both the folder's files and
        // its urls files are counted.
        write(new File(root, "Rock/a.txt"), "a.mp3\n/music/a.mp3");
        write(new File(root, "Rock/urls/v.txt"), "https://www.youtube.com/watch?v=v\n3:00\nimg");
        start();
        assertEquals(Arrays.asList("Rock Songs (2)"), rows());

        // Both reserved names are refused with a toast and no folder is made for them.
        for (String reserved : new String[]{"urls", "MusicPlayerFavourites"}) {
            activity.findViewById(R.id.addNewPlaylistBtn).performClick();
            dialog(reserved);
            assertEquals(context.getString(R.string.title_is_not_available), ShadowToast.getTextOfLatestToast());
            assertFalse(new File(root, reserved).exists());
        }
        activity.findViewById(R.id.addNewPlaylistBtn).performClick();
        dialog("Jazz");
        Host.settle(200);
        assertTrue(rows().contains("Jazz Songs (0)"));

        // Renaming moves the whole folder, urls subfolder included, so the count under the new
        // name is still 2.
        menu("Rock", R.id.edit_item);
        dialog("Pop");
        Host.settle(100);
        assertTrue(new File(root, "Pop/urls/v.txt").exists());
        assertTrue(rows().contains("Pop Songs (2)"));
        // deleting the renamed row takes out its renamed folder, and the list's adapter hears of
        // no removal that its emptied list disagrees with
        final RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(R.id.playlist_recyclerView)).getAdapter();
        final int before = adapter.getItemCount();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                // Checked at each removal notice: by then the adapter's count must already have
                // fallen by the removed amount.
                assertEquals(before - itemCount, adapter.getItemCount());
            }
        });
        menu("Pop", R.id.item1);
        Host.settle(200);
        assertFalse(new File(root, "Pop").exists());
        assertEquals(Arrays.asList("Jazz Songs (0)"), rows());

        // A row tap opens PlaylistActivity with the folder's path as playlistPath.
        row("Jazz").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaylistActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(new File(root, "Jazz").getPath(), started.getStringExtra("playlistPath"));
    }

    @Test
    public void refreshLoadsThenPushes() throws Exception {
        String uid = signIn();
        SharedPreferences loaded = context.getSharedPreferences("LoadedSongsPref", Context.MODE_PRIVATE);
        // loaded at start, so MainActivity's own start-up download stays off
        loaded.edit().putBoolean("isSyncSongsLoaded", true).commit();
        File local = new File(root, "Chill/urls/v.txt");
        write(local, "https://www.youtube.com/watch?v=v&t=1\n3:00\nimg");
        start();
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // Taking the active network away makes the first refresh end with the connection toast;
        // the saved NetworkInfo is put back afterwards.
        shadowOf(network).setActiveNetworkInfo(null);
        refresh(); // offline: the spinner stops with the toast
        assertEquals("Check your internet connection", ShadowToast.getTextOfLatestToast());
        shadowOf(network).setActiveNetworkInfo(online);

        DatabaseReference remote = FirebaseDatabase.getInstance().getReference("Users-playlists-new").child(uid);
        File cloud = new File(root, "Cloud/urls/w.txt");
        File outside = new File(context.getFilesDir().getParentFile(), "w.txt");
        // Two cloud entries share a file name. One path lies inside the playlist root; the other
        // lies in the folder above files. Only the inside one is expected to be written.
        remote.push().setValue(new SaveSong("w.txt", cloud.getPath(), "https://www.youtube.com/watch?v=w", "img", "1:00"));
        remote.push().setValue(new SaveSong("w.txt", outside.getPath(), "https://www.youtube.com/watch?v=w", "img", "1:00"));
        // Setting the flag to false makes the next refresh download the cloud copy; the download
        // sets it back to true.
        loaded.edit().putBoolean("isSyncSongsLoaded", false).commit();
        refresh();
        assertTrue(cloud.exists());
        assertFalse(outside.exists());
        assertEquals(context.getString(R.string.songs_loaded), ShadowToast.getTextOfLatestToast());
        assertTrue(loaded.getBoolean("isSyncSongsLoaded", false));

        // the next refresh pushes the entries the tab listed in place of the remote ones
        refresh();
        assertEquals(context.getString(R.string.songs_synchronized), ShadowToast.getTextOfLatestToast());
        List<String> pushed = new ArrayList<>();
        for (DataSnapshot entry : read(remote).getChildren()) {
            SaveSong song = entry.getValue(SaveSong.class);
            pushed.add(song.getSongPath() + " " + song.getSongImgUrl() + " " + song.getTime());
        }
        // One entry for the listed local file, with its image rebuilt from the video id and its
        // time taken from the second line; the two cloud entries are gone.
        assertEquals(Arrays.asList(local.getPath() + " https://i.ytimg.com/vi/v/hqdefault.jpg 3:00"), pushed);
    }

    @Test
    public void refreshLimitOfFiveADay() throws Exception {
        String uid = signIn();
        context.getSharedPreferences("LoadedSongsPref", Context.MODE_PRIVATE).edit().putBoolean("isSyncSongsLoaded", true).commit();
        SharedPreferences row = context.getSharedPreferences("SyncRowPref", Context.MODE_PRIVATE);
        row.edit().putInt("syncRow", 3).commit();
        start(); // MainActivity counts its start: 4
        DatabaseReference remote = FirebaseDatabase.getInstance().getReference("Users-songs-new").child(uid);
        remote.push().setValue(new SaveSong("s.txt", "/s.txt", "https://www.youtube.com/watch?v=s", "img", "1:00"));

        refresh(); // the fifth syncs and starts the day's wait
        assertEquals(context.getString(R.string.songs_synchronized), ShadowToast.getTextOfLatestToast());
        assertEquals(5, row.getInt("syncRow", 0));
        remote.push().setValue(new SaveSong("s.txt", "/s.txt", "https://www.youtube.com/watch?v=s", "img", "1:00"));
        refresh();
        assertEquals(context.getString(R.string.synclimit_has_been_reached), ShadowToast.getTextOfLatestToast());
        assertTrue(read(remote).exists());

        SharedPreferences time = context.getSharedPreferences("SyncTimePref", Context.MODE_PRIVATE);
        // Moves the stored time back exactly one day (86400000 ms) from the value the fifth sync
        // wrote.
        time.edit().putLong("syncTime", time.getLong("syncTime", 0) - 86400000L).commit();
        refresh(); // a day later it syncs again and the count starts over
        assertEquals(context.getString(R.string.songs_synchronized), ShadowToast.getTextOfLatestToast());
        assertEquals(0, row.getInt("syncRow", -1));
        assertFalse(read(remote).exists());
    }

    private void start() throws Exception {
        // Tab index 1 is the Playlists tab; Host.settle(300) follows the selection before any
        // lookup.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        Host.settle(300);
    }

    private String signIn() {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("a@b.c", null));
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Runs the tab's pull-to-refresh listener, as a pull does, and waits for the spinner to stop. */
    private void refresh() throws Exception {
        SwipeRefreshLayout swipe = ((View) activity.findViewById(R.id.playlist_recyclerView).getParent()).findViewById(R.id.swipeRefresh);
        // mListener is SwipeRefreshLayout's private listener field; reading it by reflection lets
        // the listener run without a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is started first, so the loop can see the listener stop it. The loop runs at
        // most 40 rounds, and the assertion fails if the spinner is still running after them.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        for (int i = 0; i < 40 && swipe.isRefreshing(); i++)
            Host.settle(50);
        assertFalse(swipe.isRefreshing());
    }

    /**
     * One string per laid-out row: its title, a space, then the count text, e.g. "Rock Songs (2)".
     */
    private List<String> rows() {
        RecyclerView list = activity.findViewById(R.id.playlist_recyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.playlist_title)).getText() + " "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.playlist_songs_count)).getText());
        return rows;
    }

    /**
     * Matches the title text exactly. If no row matches, it throws with the current rows in the
     * message.
     */
    private View row(String title) {
        RecyclerView list = activity.findViewById(R.id.playlist_recyclerView);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.playlist_title)).getText().toString().equals(title))
                return list.getChildAt(i);
        throw new AssertionError("no row " + title + " in " + rows());
    }

    private void menu(String title, int item) {
        row(title).findViewById(R.id.playlist_more).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
    }

    /**
     * Serves both the new-playlist and the rename dialogs: it types into the latest dialog and
     * presses OK.
     */
    private void dialog(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.playlistNameText)).setText(name);
        dialog.findViewById(R.id.ok_button).performClick();
    }

    private static DataSnapshot read(DatabaseReference reference) throws Exception {
        // The one-element array lets the anonymous listener hand back its snapshot. It stays null
        // if the read is cancelled or nothing has arrived by the time Host.settle(0) returns.
        final DataSnapshot[] answer = new DataSnapshot[1];
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                answer[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        Host.settle(0);
        return answer[0];
    }

    /**
     * Creates missing parent folders first; an existing file is overwritten.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }
}

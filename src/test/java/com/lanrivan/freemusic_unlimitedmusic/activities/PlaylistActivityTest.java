/*
 * Robolectric tests that build a playlist folder of text entry files under the app's files
 * directory, start PlaylistActivity on it through the "playlistPath" extra, and check the rows its
 * RecyclerView shows, the intent a row tap starts, and what each row's popup menu items write,
 * delete or share. setUp writes one online entry before each test, and tearDown resets the song
 * lists that MyApplication holds statically and that would otherwise leak between tests. Each test
 * writes its own entries, then calls open, which waits for the list to fill; rows, row and menu
 * only work after that.
 */
package com.lanrivan.freemusic_unlimitedmusic.activities;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrivan.freemusic_unlimitedmusic.Host;
import com.lanrivan.freemusic_unlimitedmusic.MyApplication;
import com.lanrivan.freemusic_unlimitedmusic.R;
import com.lanrivan.freemusic_unlimitedmusic.items.SongsItem;
import com.lanrivan.freemusic_unlimitedmusic.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The playlist screen, started as the Playlists tab starts it: its rows, a tap on one and a row's menu. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistActivityTest {

    /**
     * First line of every online entry these tests write; the share and tap checks look for it
     * again.
     */
    private static final String URL = "https://www.youtube.com/watch?v=abc";
    private Context context;
    private File dir;
    private PlaylistActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.installProviders();
        context = RuntimeEnvironment.getApplication();
        // Local entries sit directly in this folder, online entries in its urls subfolder.
        dir = new File(context.getFilesDir(), Constants.PLAYLIST_DIR + "/Mix");
        // An empty device song list means a one-line entry can only match a SongsItem the test
        // adds itself.
        MyApplication.setMySongsItems(new ArrayList<SongsItem>());
        // Three lines: link, duration, thumbnail; the tests expect it as row 0, titled by its file
        // name without ".txt".
        write(new File(dir, "urls/Online.txt"), URL + "\n3:00\nhttp://127.0.0.1:9/abc.jpg");
    }

    @After
    public void tearDown() {
        // These lists are static, so leaving a test's songs here would change what the next test's
        // screen finds.
        MyApplication.setMySongsItems(new ArrayList<SongsItem>());
        MyApplication.setSongsItems(new ArrayList<File>());
    }

    @Test
    public void listsLocalAndOnlineEntriesAndPlaysFromRow() throws Exception {
        // Three kinds of local entry follow: a one-line title matched against the device songs, a
        // two-line name and path, and a title with no matching song, whose file the screen
        // deletes.
        File one = new File(context.getFilesDir(), "device/One.mp3");
        write(one, "");
        MyApplication.setMySongsItems(new ArrayList<>(Arrays.asList(new SongsItem(one.getPath(), "", 0, "Artist - One", "", ""))));
        write(new File(dir, "Artist - One.txt"), "Artist - One");
        File two = new File(context.getFilesDir(), "device/Two.mp3");
        write(two, "");
        write(new File(dir, "Two.txt"), "Two.mp3\n" + two.getPath());
        write(new File(dir, "Gone.txt"), "Gone");
        open();

        List<String> rows = rows();
        assertEquals("Online", rows.get(0));
        // Local rows come in no fixed order, so only the set after the online row is compared;
        // "Artist - One" shows as "One".
        assertEquals(new HashSet<>(Arrays.asList("One", "Two")), new HashSet<>(rows.subList(1, 3)));
        assertFalse(new File(dir, "Gone.txt").exists());

        // The started intent carries the tapped position as "pos" and all rows as "songItems" in
        // row order, the online entry's link at index 0.
        row(2).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("pos", -1));
        ArrayList<SongsItem> items = started.getParcelableArrayListExtra("songItems");
        assertEquals(rows.get(2), items.get(2).getSongTitle());
        assertEquals(URL, items.get(0).getSongUrl());
    }

    @Test
    public void rowMenuRemovesItsOwnEntryAddsAndShares() throws Exception {
        File two = new File(context.getFilesDir(), "device/Two.mp3");
        write(two, "");
        // Of two entries, the one the folder lists first names no song, so the screen drops it.
        write(new File(dir, "A.txt"), "");
        write(new File(dir, "B.txt"), "");
        // listFiles gives no set order, so which file becomes the dropped entry is chosen after
        // listing, not by name.
        File[] entries = dir.listFiles(File::isFile);
        write(entries[0], "Gone");
        File entry = entries[1];
        write(entry, "Two.mp3\n" + two.getPath());
        open();
        assertEquals(Arrays.asList("Online", "Two"), rows());

        // On the online row, item2 copies the whole entry text into the favorites URL folder under
        // the same file name.
        menu(0, R.id.item2);
        assertEquals(URL + "\n3:00\nhttp://127.0.0.1:9/abc.jpg", read(new File(context.getFilesDir(), Constants.FAVORITES_URL_DIR + "/Online.txt")));
        // On a local row, item2 writes only the song's path into the favorites folder.
        menu(1, R.id.item2);
        assertEquals(two.getPath(), read(new File(context.getFilesDir(), Constants.FAVORITES_DIR + "/Two.txt")));
        assertEquals(context.getString(R.string.added_to_favorites), ShadowToast.getTextOfLatestToast());
        // item3 on the online row puts a copy of its entry into the songs URL folder.
        menu(0, R.id.item3);
        assertTrue(new File(context.getFilesDir(), Constants.SONGS_URL_DIR + "/Online.txt").exists());
        assertEquals(context.getString(R.string.added_to_songs_category), ShadowToast.getTextOfLatestToast());
        // share_song starts a chooser whose wrapped ACTION_SEND text begins with the link and a
        // newline.
        menu(0, R.id.share_song);
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith(URL + "\n"));

        // item1 deletes only that row's entry file; the online entry and the song file itself
        // stay, and the settle lets the deletion finish.
        menu(1, R.id.item1);
        Host.settle(100);
        assertFalse(entry.exists());
        assertTrue(new File(dir, "urls/Online.txt").exists());
        assertTrue(two.exists());
        assertEquals(Arrays.asList("Online"), rows());
        // Removing the last row also deletes the online file and shows the empty-list text.
        menu(0, R.id.item1);
        Host.settle(100);
        assertFalse(new File(dir, "urls/Online.txt").exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.willAppearTxt).getVisibility());
    }

    @Test
    public void onlineEntriesOfOneLineOrWithNoVideoIdStillShow() throws Exception {
        // A one-line entry and one whose link has another form must still each give a row, and the
        // file must stay unchanged on disk.
        write(new File(dir, "urls/Short.txt"), URL);
        write(new File(dir, "urls/Link.txt"), "https://youtu.be/abc\n2:00");
        open();
        assertEquals(new HashSet<>(Arrays.asList("Online", "Short", "Link")), new HashSet<>(rows()));
        assertEquals("https://youtu.be/abc\n2:00", read(new File(dir, "urls/Link.txt")));
    }

    @Test
    public void openingLeavesTheSongsTabsUploadList() throws Exception {
        // Opening the screen must not replace this list object in dataFilesFromSongs.
        ArrayList<File> songs = new ArrayList<>(Arrays.asList(new File(context.getFilesDir(), Constants.SONGS_URL_DIR + "/s.txt")));
        MyApplication.setSongsItems(songs);
        open();
        assertSame(songs, MyApplication.dataFilesFromSongs);
    }

    /** Starts the screen with the intent the Playlists tab sends for a tapped row. */
    private void open() throws Exception {
        Intent intent = new Intent(context, PlaylistActivity.class).putExtra("playlistPath", dir.getPath());
        // setup drives the activity through create, start and resume.
        activity = Robolectric.buildActivity(PlaylistActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.playlist_songs_recyclerview);
        // Rows arrive after setup, so the loop settles up to 40 times until the first row appears,
        // then once more so the rest are bound.
        for (int i = 0; i < 40 && list.getChildCount() == 0; i++)
            Host.settle(50);
        Host.settle(50);
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition returns null for a position not laid out, so callers
        // must use positions on screen.
        return ((RecyclerView) activity.findViewById(R.id.playlist_songs_recyclerview)).findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> rows() {
        RecyclerView list = activity.findViewById(R.id.playlist_songs_recyclerview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            rows.add(((TextView) row(i).findViewById(R.id.recyclerview_songs_title)).getText().toString());
        return rows;
    }

    private void menu(int position, int item) {
        // Opens that row's popup menu and runs the chosen item on it, as a tap would.
        row(position).findViewById(R.id.recyclerview_songs_more).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private static void write(File file, String text) throws Exception {
        // mkdirs lets nested paths such as urls/ be written, and FileWriter replaces any old
        // content, which the dropped-entry test relies on.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }
}

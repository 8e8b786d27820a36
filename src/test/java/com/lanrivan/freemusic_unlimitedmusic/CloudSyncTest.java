/*
 * Checks what MainActivity does with the cloud when a signed-in user starts it. setUp wipes the
 * database, signs in a user and resets static flags, and the tests write entries under that user's
 * uid. startAndSettle then runs the app until a condition holds, and read() fetches nodes back to
 * compare. One test expects old entries to be rewritten into the "-new" nodes with paths under the
 * files folder, the old nodes to be removed, and synced entries to become files. The other pins
 * the limit of five syncs a day, kept in the SyncRowPref and SyncTimePref preferences.
 */
package com.lanrivan.freemusic_unlimitedmusic;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.lanrivan.freemusic_unlimitedmusic.database.OldSaveSong;
import com.lanrivan.freemusic_unlimitedmusic.database.SaveSong;
import com.lanrivan.freemusic_unlimitedmusic.util.Constants;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.YouTubeStandInServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a signed-in user's start does with the cloud: moving old entries, writing synced ones. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {

    private static YouTubeStandInServer standIn;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Both fields are set in setUp. uid is only known after the sign-in, and node() needs it.
     */
    private Context context;
    private String uid;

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
        context = RuntimeEnvironment.getApplication();
        // Clearing the root removes every node, so no entry from an earlier test is read or
        // synced.
        FirebaseDatabase.getInstance().getReference("").removeValue();
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("c@mail.test", null));
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // These statics outlive a test, so each one starts unsubscribed and without a pending
        // settings change.
        MyApplication.bigSettingsChange = false;
        Constants.isSubscribed = false;
    }

    /**
     * Every cloud list is kept per user: first the list's name, then the uid.
     */
    private DatabaseReference node(String name) {
        return FirebaseDatabase.getInstance().getReference(name).child(uid);
    }

    /**
     * Turns the listener-based read into a plain return. The callback stores the snapshot in a
     * one-slot array, and idling the main looper delivers the callback before the array is read.
     * If nothing is delivered, or the read is cancelled, the result is null.
     */
    private static DataSnapshot read(Query reference) throws Exception {
        final DataSnapshot[] answer = new DataSnapshot[1];
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                answer[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
        // The callback runs on the main looper. Without this idle, answer[0] would still be null
        // when it is returned.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return answer[0];
    }

    /** An old entry: its song URL names a stored file whose first line is the video address. */
    private OldSaveSong oldEntry(String name, String video) throws Exception {
        File stored = temp.newFile();
        // The first line is the video address, and "rest" stands for the lines after it.
        Files.write(stored.toPath(), (video + "\nrest\n").getBytes(StandardCharsets.UTF_8));
        // The stored file's URI becomes the entry's song URL. "0" and "3:00" fill the remaining
        // fields.
        return new OldSaveSong(name, stored.toURI().toString(), "0", "3:00");
    }

    /**
     * Fails the test if the snapshot has no children, because next() throws, or if it has more
     * than one. Otherwise it returns the single child as a SaveSong.
     */
    private static SaveSong only(DataSnapshot snapshot) {
        java.util.Iterator<DataSnapshot> children = snapshot.getChildren().iterator();
        SaveSong song = children.next().getValue(SaveSong.class);
        assertFalse(children.hasNext());
        return song;
    }

    private static String content(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Starts the app and lets it run until done holds, or for a while when it is null. */
    private void startAndSettle(Callable<Boolean> done) throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // With a condition: at most 50 rounds of 100 ms, about 5 s, ending early once it holds.
        // Without one: a fixed 10 rounds, about 1 s. The condition is not asserted here, so
        // callers assert afterwards.
        for (int i = 0; i < (done == null ? 10 : 50) && (done == null || !done.call()); i++)
            Host.settle(100);
        // One more round after the loop, so writes made just after the condition turned true can
        // land.
        Host.settle(100);
    }

    @Test
    public void signedInStartMovesOldEntriesAndWritesSyncedOnes() throws Exception {
        // The test expects MainActivity.musicAvailability to carry this value after the start.
        FirebaseDatabase.getInstance().getReference("available").setValue("not_available");
        node("Users-songs").push().setValue(oldEntry("Old song", "https://www.youtube.com/watch?v=abc&t=1"));
        // The name carries where the entry lived. The test expects "Fav%Favorites%x" to become Fav
        // in the favourites folder and "Track%Playlist%Mix" to become Track under the urls folder
        // of playlist Mix.
        node("Users-favorites").push().setValue(oldEntry("Fav%Favorites%x", "https://www.youtube.com/watch?v=fav"));
        node("Users-playlists").push().setValue(oldEntry("Track%Playlist%Mix", "https://www.youtube.com/watch?v=pl"));
        File files = context.getFilesDir();
        File synced = new File(files, "MusicPlayerSongsUrls/Synced song");
        // A synced entry whose path is the file the start should write.
        node("Users-songs-new").push().setValue(new SaveSong("Synced song", synced.getPath(),
                "https://www.youtube.com/watch?v=syn", "https://i.ytimg.com/vi/syn/hqdefault.jpg", "2:00"));

        // Done once the synced file exists and all three old nodes are gone.
        startAndSettle(() -> synced.exists() && !read(node("Users-songs")).exists()
                && !read(node("Users-favorites")).exists() && !read(node("Users-playlists")).exists());

        assertEquals("not_available", MainActivity.musicAvailability);
        // The file holds three lines: video URL, length, then image URL. That order differs from
        // the SaveSong arguments, which give the image before the length.
        assertEquals("https://www.youtube.com/watch?v=syn\n2:00\nhttps://i.ytimg.com/vi/syn/hqdefault.jpg", content(synced));
        // This start counted one sync.
        assertEquals(1, context.getSharedPreferences("SyncRowPref", 0).getInt("syncRow", 0));
        assertTrue(context.getSharedPreferences("LoadedSongsPref", 0).getBoolean("isSyncSongsLoaded", false));

        // The query on "name" picks out the moved entry among the new songs, since the synced
        // entry is there too.
        SaveSong song = only(read(node("Users-songs-new").orderByChild("name").equalTo("Old song")));
        assertEquals(new File(files, "MusicPlayerSongsUrls/Old song").getPath(), song.getSongPath());
        assertEquals("https://www.youtube.com/watch?v=abc&t=1", song.getSongUrl());
        // The image URL is built from the video id abc, while the song URL keeps its &t=1 part.
        assertEquals("https://i.ytimg.com/vi/abc/hqdefault.jpg", song.getSongImgUrl());
        assertEquals(new File(files, "MusicPlayerFavouritesUrl/Fav").getPath(), only(read(node("Users-favorites-new"))).getSongPath());
        assertEquals(new File(files, "MusicPlayerPlaylist/Mix/urls/Track").getPath(), only(read(node("Users-playlists-new"))).getSongPath());
        for (String old : new String[]{"Users-songs", "Users-favorites", "Users-playlists"})
            assertFalse(old, read(node(old)).exists());
    }

    @Test
    public void unpaidUserSyncsAtMostFiveTimesADay() throws Exception {
        File synced = new File(context.getFilesDir(), "MusicPlayerSongsUrls/Synced song");
        node("Users-songs-new").push().setValue(new SaveSong("Synced song", synced.getPath(), "u", "i", "1:00"));
        // Starting from 4 makes this start the fifth of the day.
        context.getSharedPreferences("SyncRowPref", 0).edit().putInt("syncRow", 4).commit();
        startAndSettle(synced::exists);
        assertTrue(synced.exists());
        assertEquals(5, context.getSharedPreferences("SyncRowPref", 0).getInt("syncRow", 0));

        // A sixth start the same day, after a new sign-in asked for a new load, loads nothing.
        assertTrue(synced.delete());
        // Clearing the loaded flag makes the sixth start try again, so only the day's count can
        // stop it.
        context.getSharedPreferences("LoadedSongsPref", 0).edit().putBoolean("isSyncSongsLoaded", false).commit();
        startAndSettle(null);
        assertFalse(synced.exists());

        // A day later the count starts again.
        context.getSharedPreferences("SyncTimePref", 0).edit()
                .putLong("syncTime", System.currentTimeMillis() - 86400000L - 60000L).commit();
        startAndSettle(synced::exists);
        assertTrue(synced.exists());
        // The default of 5 makes a missing key fail here. The count must be stored as 0.
        assertEquals(0, context.getSharedPreferences("SyncRowPref", 0).getInt("syncRow", 5));
    }
}

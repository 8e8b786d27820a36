/*
 * Checks PlayerActivity and MediaPlayerService together, sharing one service object that the tests
 * inspect directly. open() creates the service, hands it the start intent the screen sent and
 * routes the screen's bind to the service's binder. Three shadows fill in system routing that
 * Robolectric leaves out. SessionShadow records every MediaSession. TransportControlsShadow
 * delivers a controller's play, pause, stop, next and previous to the matching session.
 * PlayerShadow records the thread each prepared listener is set on. press() taps notification
 * buttons by replaying their saved intents into onStartCommand. Local items get ShadowMediaPlayer
 * media info, and online items are marked by a ".txt" path.
 */
package com.lanrivan.freemusic_unlimitedmusic.activities;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrivan.freemusic_unlimitedmusic.Host;
import com.lanrivan.freemusic_unlimitedmusic.MyApplication;
import com.lanrivan.freemusic_unlimitedmusic.R;
import com.lanrivan.freemusic_unlimitedmusic.items.SongsItem;
import com.lanrivan.freemusic_unlimitedmusic.service.MediaPlayerService;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player screen with its service: local files through MediaPlayer, online items through the
 * floating window with the YouTube player view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayerActivityTest.SessionShadow.class, PlayerActivityTest.TransportControlsShadow.class,
        PlayerActivityTest.PlayerShadow.class})
public class PlayerActivityTest {

    /** What the system's media session service knows here: every session the process made. */
    @Implements(MediaSession.class)
    public static class SessionShadow extends ShadowMediaSession {
        /**
         * Static, so the transport-controls shadow can search it. setUp clears it because it
         * outlives a test.
         */
        static final List<MediaSession> sessions = new ArrayList<>();
        /**
         * The MediaSession this shadow is attached to.
         */
        @RealObject MediaSession session;

        @Implementation
        protected void __constructor__(Context context, String tag) {
            // The usual shadow construction runs first so the session stays usable, and only then
            // is it recorded.
            super.__constructor__(context, tag);
            sessions.add(session);
        }
    }

    /**
     * As the system routes them (Robolectric's reach nothing): a controller's transport controls
     * reach the callback of the session whose token it holds, on that callback's handler.
     */
    @Implements(MediaController.TransportControls.class)
    public static class TransportControlsShadow {
        @RealObject MediaController.TransportControls controls;

        @Implementation protected void play() { dispatch("dispatchPlay"); }
        @Implementation protected void pause() { dispatch("dispatchPause"); }
        @Implementation protected void stop() { dispatch("dispatchStop"); }
        @Implementation protected void skipToNext() { dispatch("dispatchNext"); }
        @Implementation protected void skipToPrevious() { dispatch("dispatchPrevious"); }

        private void dispatch(String method) {
            // TransportControls is an inner class of MediaController, so its owning controller is
            // read from the outer-instance field this$0 to get the controller's token.
            MediaController controller = ReflectionHelpers.getField(controls, "this$0");
            // Every recorded session with a matching token gets the dispatch. The dispatch methods
            // take the caller's RemoteUserInfo, which is passed as null.
            for (MediaSession session : SessionShadow.sessions)
                if (session.getSessionToken().equals(controller.getSessionToken()))
                    ReflectionHelpers.callInstanceMethod(session, method,
                            ReflectionHelpers.ClassParameter.from(MediaSessionManager.RemoteUserInfo.class, null));
        }
    }

    /** The platform's MediaPlayer, noting the thread its prepared listener was attached on. */
    @Implements(MediaPlayer.class)
    public static class PlayerShadow extends ShadowMediaPlayer {
        /**
         * Overwritten on each setOnPreparedListener call, so it holds the thread of the latest
         * one.
         */
        Thread listenerThread;

        @Implementation
        protected void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
            listenerThread = Thread.currentThread();
            super.setOnPreparedListener(listener);
        }
    }

    private Application app;
    private MediaPlayerService service;
    private int startId;

    @Before
    public void setUp() throws Exception {
        Host.installProviders();
        app = RuntimeEnvironment.getApplication();
        // Sessions from an earlier test would otherwise still receive dispatches.
        SessionShadow.sessions.clear();
        // Overlay permission is granted by default. The permission test turns it off itself.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        if (service != null)
            service.mMediaPlayer = null;    // ends the screen's seek-bar threads
        // These statics outlive a test and would change how the next test's screen behaves.
        MyApplication.nowPlayingType = "";
        MyApplication.shouldUpdateFavorites = false;
        MyApplication.shouldUpdateSongs = false;
    }

    @Test
    public void localFilePlaysAndIsControlledFromScreenAndNotification() throws Exception {
        ArrayList<SongsItem> queue = new ArrayList<>();
        queue.add(localFile("One", 200000));
        queue.add(localFile("Two", 100000));
        // Threads alive before opening, so busySamples counts only threads started since then.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // Queue index 0, so "One" is the song that plays.
        PlayerActivity player = open(queue, 0, 1).get();
        TextView title = player.findViewById(R.id.songLabel);

        assertTrue(service.mMediaPlayer.isPlaying());
        assertEquals("One", title.getText().toString());
        assertEquals("Artist One", ((TextView) player.findViewById(R.id.artistLabelTxt)).getText().toString());
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("One", shown.extras.getString(Notification.EXTRA_TITLE));
        // The second notification action reads "Pause" while a song plays.
        assertEquals("Pause", button());

        player.findViewById(R.id.pause1_player).performClick();
        assertFalse(service.mMediaPlayer.isPlaying());
        assertEquals("Play", button());
        // While paused, fewer than 3 of 10 looks, taken 20 ms apart, may find a new thread
        // running. A loop spinning during the pause fails this check.
        assertTrue(busySamples(before) < 3);
        press("Play");
        assertTrue(service.mMediaPlayer.isPlaying());

        SeekBar seekBar = player.findViewById(R.id.seekBar);
        // The bar's maximum is the song's length in ms: 200000 for "One".
        assertEquals(200000, seekBar.getMax());
        // With a maximum of 200000 the bar's default key step is max/20 = 10000, so one right key
        // press must move playback to at least 10000 ms.
        seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        Host.settle(100);
        assertTrue(service.mMediaPlayer.getCurrentPosition() >= 10000);

        player.findViewById(R.id.next).performClick();
        Host.settle(100);
        assertEquals("Two", title.getText().toString());
        assertTrue(service.mMediaPlayer.isPlaying());
        // From index 1, Previous goes back to 0 and the label follows.
        press("Previous");
        assertEquals(0, service.position);
        assertEquals("One", title.getText().toString());

        press("Stop");
        // Stop is expected to kill the process and finish the screen. ShadowProcess records the
        // kill without ending the test run.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(player.isFinishing());
    }

    @Test
    public void onlineItemOpensTheFloatingWindowWithThePlayerView() throws Exception {
        ArrayList<SongsItem> queue = new ArrayList<>();
        queue.add(onlineItem());
        PlayerActivity player = open(queue, 0, 0).get();
        // The system's connectivity broadcast, which the player view waits for.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.settle(100);

        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        // The floating window is the last view added to the service's window manager.
        View window = windows.get(windows.size() - 1);
        View playerView = window.findViewById(R.id.minimized_videoPlayer);
        assertTrue(playerView instanceof YouTubePlayerView);
        // The player view's WebView is found by walking its children, and the base URL of its last
        // loaded page must point at the YouTube site.
        assertTrue(shadowOf(webView(playerView)).getLastLoadDataWithBaseURL().baseUrl.contains("youtube.com"));
        // The window's root takes the width held in MyApplication.curVideoWidth.
        assertEquals(MyApplication.curVideoWidth, window.findViewById(R.id.mroot_container).getLayoutParams().width);
        assertEquals("Video", MyApplication.nowPlayingType);
        assertEquals("Artist X - Sample Song 1", ((TextView) player.findViewById(R.id.songLabel)).getText().toString());
        // The service keeps the online item's URL as its current link.
        assertEquals("https://www.youtube.com/watch?v=abc", service.currentYTLink);
    }

    @Test
    public void shuffleRepeatAndSwipeFollowTheQueue() throws Exception {
        ArrayList<SongsItem> queue = new ArrayList<>();
        // Six songs of 60 s, so the next index wraps from 5 to 0.
        for (int i = 0; i < 6; i++)
            queue.add(localFile("Song" + i, 60000));
        // A copy of the starting order, which turning shuffle off must bring back.
        ArrayList<SongsItem> original = new ArrayList<>(queue);
        // Opens at index 2, which is Song2.
        PlayerActivity player = open(queue, 2, 1).get();
        TextView title = player.findViewById(R.id.songLabel);

        // Shuffled until the playing song has a new index.
        do {
            // When shuffle is off, one tap turns it on. When it is already on, two taps turn it
            // off and on again to get a new order. The loop repeats because a shuffle can leave
            // Song2 at index 2.
            for (int tap = service.shouldShuffle ? 0 : 1; tap < 2; tap++) {
                player.findViewById(R.id.shuffle_song_button).performClick();
                Host.settle(200);
            }
        } while (service.position == 2);
        assertTrue(service.shouldShuffle);
        // The playing song stays Song2, and only its index changes.
        assertEquals("Song2", service.songsItems.get(service.position).getSongTitle());

        player.findViewById(R.id.repeat_song_button).performClick();
        assertTrue(service.shouldRepeat);
        // Advances the main looper's clock 61 s, past the 60 s song's end. On repeat the same song
        // must play again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(61000));
        assertEquals("Song2", title.getText().toString());
        assertTrue(service.mMediaPlayer.isPlaying());

        player.findViewById(R.id.repeat_song_button).performClick();
        // With repeat off, the next song is the one after the current index in the shuffled queue,
        // wrapping with % 6.
        String next = service.songsItems.get((service.position + 1) % 6).getSongTitle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(61000));
        assertEquals(next, title.getText().toString());

        player.findViewById(R.id.shuffle_song_button).performClick();
        Host.settle(200);
        // Unshuffling restores the original order and moves the index to the playing song's place
        // in it.
        assertEquals(original, service.songsItems);
        assertEquals(next, original.get(service.position).getSongTitle());

        int at = service.position;
        // A drag from x 20 to x 300 across the title is expected to go to the next song. The
        // reverse drag below goes back one, to the song called next.
        fling(player, 20, 300);
        assertEquals((at + 1) % 6, service.position);
        assertEquals(original.get(service.position).getSongTitle(), title.getText().toString());
        fling(player, 300, 20);
        assertEquals(next, title.getText().toString());
    }

    @Test
    public void anEndedVideoOnRepeatReplaysItselfAfterAShuffle() throws Exception {
        ArrayList<SongsItem> queue = new ArrayList<>();
        for (int i = 0; i < 5; i++)
            queue.add(localFile("Song" + i, 60000));
        // The online item is inserted at index 2, the opened one. The five local songs take the
        // other places.
        queue.add(2, onlineItem());
        PlayerActivity player = open(queue, 2, 1).get();
        do {
            for (int tap = service.shouldShuffle ? 0 : 1; tap < 2; tap++) {
                player.findViewById(R.id.shuffle_song_button).performClick();
                Host.settle(200);
            }
        } while (service.position == 2);
        player.findViewById(R.id.repeat_song_button).performClick();

        // No video plays here, so the view's end is told to its listener as the view would.
        service.youTubePlayerListener.onStateChange(null, PlayerConstants.PlayerState.ENDED);
        Host.settle(100);
        // The repeated item replays as video: the type stays "Video" and no MediaPlayer is made.
        assertEquals("Video", MyApplication.nowPlayingType);
        assertEquals(null, service.mMediaPlayer);
    }

    @Test
    public void nextAndPreviousOfflineKeepTheQueueAtTheShownItem() throws Exception {
        ArrayList<SongsItem> queue = new ArrayList<>();
        queue.add(localFile("One", 60000));
        queue.add(onlineItem());
        PlayerActivity player = open(queue, 0, 1).get();
        // With no active network the device counts as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // Next would reach the online item at index 1. Offline, it shows the connection toast and
        // stays at index 0.
        player.findViewById(R.id.next).performClick();
        assertEquals("Check your internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(0, service.position);
        // Previous also leaves index 0 and the label unchanged.
        player.findViewById(R.id.previous).performClick();
        assertEquals(0, service.position);
        assertEquals("One", ((TextView) player.findViewById(R.id.songLabel)).getText().toString());
    }

    // The 800dp height gives the queue list room to lay out row 1. A row that is not laid out has
    // no view holder to look up.
    @Test
    @Config(qualifiers = "h800dp")
    public void heartAndAddToSongsWriteTheFilesTheTabsRead() throws Exception {
        ArrayList<SongsItem> queue = new ArrayList<>();
        queue.add(localFile("One", 60000));
        queue.add(onlineItem());
        PlayerActivity player = open(queue, 0, 2).get();
        File fav = new File(app.getFilesDir(), "MusicPlayerFavourites/One.txt");

        player.findViewById(R.id.favImg).performClick();
        // The heart writes a file named after the title plus ".txt" that holds the song's path.
        assertEquals("/sdcard/Music/One.mp3", new String(Files.readAllBytes(fav.toPath())));
        // A content description of "true" marks the heart as filled, and a second tap deletes the
        // file.
        assertEquals("true", player.findViewById(R.id.favImg).getContentDescription());
        player.findViewById(R.id.favImg).performClick();
        assertFalse(fav.exists());

        RecyclerView rows = player.findViewById(R.id.playerRecyclerView);
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.recyclerview_player_add).performClick();
        // Chooses the songs target in the row's popup menu.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.item_songs, 0);
        File song = new File(app.getFilesDir(), "MusicPlayerSongsUrls/Artist X - Sample Song 1.txt");
        // The saved online item holds three lines: URL, the item's artist-and-length label and
        // image URL. The file is named after the title plus ".txt".
        assertEquals("https://www.youtube.com/watch?v=abc\nArtist X • 3:00\nhttp://127.0.0.1:1/img.jpg",
                new String(Files.readAllBytes(song.toPath()), "UTF-8"));
    }

    @Test
    public void menusAndArtistLabel() throws Exception {
        ArrayList<SongsItem> queue = new ArrayList<>();
        queue.add(localFile("One", 60000));
        ActivityController<PlayerActivity> controller = open(queue, 0, 1);
        PlayerActivity player = controller.get();

        player.findViewById(R.id.artistLabelTxt).performClick();
        Intent search = shadowOf(player).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
        // The artist text goes to the search screen as "urlResult".
        assertEquals("Artist One", search.getStringExtra("urlResult"));

        player.findViewById(R.id.more_playerBtn).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.share_song, 0);
        Intent chooser = shadowOf(player).getNextStartedActivity();
        // Sharing goes through a chooser. The real share intent is its EXTRA_INTENT, and its
        // stream is the local file's URI.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File("/sdcard/Music/One.mp3")), share.getParcelableExtra(Intent.EXTRA_STREAM));

        player.findViewById(R.id.more_playerBtn).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.sleep_timer, 0);
        Host.settle(100);
        // The sleep timer is shown as a fragment tagged "sleepTimerBottomSheet".
        assertTrue(player.getSupportFragmentManager().findFragmentByTag("sleepTimerBottomSheet").isAdded());

        player.findViewById(R.id.more_playerBtn).performClick();
        // item1 is expected to end everything: the screen finishes, the service stops itself and
        // its player is set to null.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.item1, 0);
        Host.settle(100);
        assertTrue(player.isFinishing());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(null, service.mMediaPlayer);
    }

    @Test
    public void aSkipAttachesThePlayersListenersBeforeItsPreparedEvent() throws Exception {
        ArrayList<SongsItem> queue = new ArrayList<>();
        queue.add(localFile("One", 60000));
        queue.add(localFile("Two", 60000));
        PlayerActivity player = open(queue, 0, 1).get();
        player.findViewById(R.id.next).performClick();
        // The new player's prepared event waits on the main looper: the listener that starts the
        // song must be attached on that thread, before the event is handled.
        PlayerShadow next = Shadow.extract(service.mMediaPlayer);
        assertSame(Looper.getMainLooper().getThread(), next.listenerThread);
        // Only now is the queued prepared event handled, and the song starts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.mMediaPlayer.isPlaying());
    }

    @Test
    public void notificationControlsThePlayerAfterTheScreenCloses() throws Exception {
        ArrayList<SongsItem> queue = new ArrayList<>();
        queue.add(localFile("One", 60000));
        queue.add(localFile("Two", 60000));
        ActivityController<PlayerActivity> player = open(queue, 0, 1);
        // Back arrow first, then the screen is destroyed while the service keeps its notification.
        player.get().findViewById(R.id.back_arrow_player).performClick();
        close(player);

        press("Pause");
        assertFalse(service.mMediaPlayer.isPlaying());
        press("Next");
        assertEquals(1, service.position);
        assertTrue(service.mMediaPlayer.isPlaying());

        // The notification's tap intent is replayed into the service. The reopen may be started
        // from another thread, so the loop sleeps rather than idling, up to 100 times 50 ms.
        PendingIntent tap = shadowOf(service).getLastForegroundNotification().contentIntent;
        service.onStartCommand(shadowOf(tap).getSavedIntent(), 0, ++startId);
        for (int i = 0; i < 100 && shadowOf(app).peekNextStartedActivity() == null; i++)
            Thread.sleep(50);
        Intent reopen = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), reopen.getComponent().getClassName());
        // "pos" carries index 1, where Next left the queue.
        assertEquals(1, reopen.getIntExtra("pos", -1));
    }

    @Test
    public void withoutOverlayPermissionThePlayerAsksForItFirst() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        ArrayList<SongsItem> queue = new ArrayList<>();
        queue.add(localFile("One", 60000));
        Intent intent = new Intent(app, PlayerActivity.class).putExtra("songItems", queue).putExtra("fromFragment", 1);
        PlayerActivity refused = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // Without overlay permission the screen asks through a result-bearing settings request,
        // and no service is started yet.
        Intent ask = shadowOf(refused).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        assertEquals(null, shadowOf(app).getNextStartedService());
        // A cancelled answer finishes the screen, still without a service.
        shadowOf(refused).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertTrue(refused.isFinishing());
        assertEquals(null, shadowOf(app).getNextStartedService());

        PlayerActivity granted = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        ask = shadowOf(granted).getNextStartedActivityForResult().intent;
        // Permission is switched on before the OK answer arrives, as a user granting it in
        // settings would. The service then starts with the same queue.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(granted).receiveResult(ask, Activity.RESULT_OK, null);
        assertFalse(granted.isFinishing());
        assertEquals(queue, shadowOf(app).getNextStartedService().getParcelableArrayListExtra("songItems"));
    }

    /** A local file the player can open, with its length in milliseconds and an artist tag. */
    private SongsItem localFile(String name, int millis) {
        // The media info is registered for this exact path. MediaInfo(millis, 0) gives the length
        // and a prepare delay of 0 ms.
        String path = "/sdcard/Music/" + name + ".mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(path)),
                new ShadowMediaPlayer.MediaInfo(millis, 0));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist " + name);
        // The label's artist is "Band", but the screen is expected to show the retriever's "Artist
        // <name>" instead.
        return new SongsItem(path, "", 0, name, "Band • 3:20", "");
    }

    /** A search result: an online item, marked by its ".txt" path. */
    private static SongsItem onlineItem() {
        // The image URL points at port 1 on the local machine.
        return new SongsItem(".txt", "http://127.0.0.1:1/img.jpg", 0, "Artist X - Sample Song 1", "Artist X • 3:00",
                "https://www.youtube.com/watch?v=abc");
    }

    /**
     * Opens the player on the queue as the platform does with its service: the service is created,
     * gets the screen's start intent, then answers the screen's bind.
     */
    private ActivityController<PlayerActivity> open(ArrayList<SongsItem> queue, int pos, int fromFragment)
            throws Exception {
        // create() only. onStartCommand is delivered by hand with the screen's own start intent.
        service = Robolectric.buildService(MediaPlayerService.class).create().get();
        // A bind to MediaPlayerService from any context gets this service's binder, so the screen
        // and the test share it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                service.onBind(null));
        Intent intent = new Intent(app, PlayerActivity.class).putExtra("songItems", queue).putExtra("pos", pos)
                .putExtra("fromFragment", fromFragment);
        // Only created, so the service gets the start intent the screen sent before the screen
        // starts and resumes.
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, intent).create();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, ++startId);
        // Cleared so later getNextStartedService calls see only new starts.
        shadowOf(app).clearStartedServices();
        player.start().resume().visible();
        Host.settle(100);
        return player;
    }

    /** Destroys the screen; its unbind is the service's last, so the service hears onUnbind. */
    private void close(ActivityController<PlayerActivity> player) {
        player.pause().stop().destroy();
        // The unbind is recorded but not delivered, so onUnbind is called here when the screen did
        // unbind.
        if (!shadowOf(app).getUnboundServiceConnections().isEmpty())
            service.onUnbind(new Intent(app, MediaPlayerService.class));
    }

    /**
     * Taps the notification's button with this title: its intent goes to the service, which hands
     * it on from a thread of its own; waits until the notification is rebuilt or the process ends.
     */
    private void press(String title) throws Exception {
        // Kept by identity: a different object afterwards means the service rebuilt its
        // notification.
        Notification shown = shadowOf(service).getLastForegroundNotification();
        for (Notification.Action action : shown.actions)
            if (action.title.equals(title)) {
                // The action's saved intent reaches onStartCommand as the system would deliver it.
                service.onStartCommand(shadowOf(action.actionIntent).getSavedIntent(), 0, ++startId);
                // Waits up to 100 rounds of 50 ms for a rebuilt notification, or for the killed
                // process that Stop causes.
                for (int i = 0; i < 100 && shown == shadowOf(service).getLastForegroundNotification()
                        && !ShadowProcess.wasKilled(Process.myPid()); i++)
                    Host.settle(50);
                return;
            }
        throw new AssertionError("no button " + title);
    }

    private String button() {
        // The second action, which reads "Pause" while playing and "Play" while paused.
        return shadowOf(service).getLastForegroundNotification().actions[1].title.toString();
    }

    /** Of ten looks at the threads started since before, how many found one of them running. */
    private static int busySamples(Set<Thread> before) throws InterruptedException {
        int busy = 0;
        // Each look counts at most once because of the break, so the result runs from 0 to 10.
        for (int look = 0; look < 10; look++) {
            Thread.sleep(20);
            for (Thread thread : Thread.getAllStackTraces().keySet())
                if (!before.contains(thread) && thread.getState() == Thread.State.RUNNABLE) {
                    busy++;
                    break;
                }
        }
        return busy;
    }

    private void fling(PlayerActivity player, float fromX, float toX) {
        View label = player.findViewById(R.id.songLabel);
        int[] at = new int[2];
        label.getLocationInWindow(at);
        // The vertical middle of the title label in window coordinates, so every event lands on
        // the label.
        float y = at[1] + label.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down, a move halfway, then up, 10 ms apart: a 280 px horizontal move in 20 ms.
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    // Depth-first search that returns the first WebView found, or null when there is none.
    private static WebView webView(View view) {
        if (view instanceof WebView)
            return (WebView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}

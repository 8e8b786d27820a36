/*
 * Plays a queue of songs as a started and bound Android service: local files go through
 * MediaPlayer, and online items, marked by a file path ending in ".txt", go through a YouTube
 * player view inside a draggable floating overlay. onStartCommand stores the queue and index from
 * the start intent's extras, and initMediaPlayer then reads them, so the start has to come first.
 * Notification buttons send intents back here, and handleIntent turns them into transport commands
 * on a framework MediaSession; a compat session takes headphone and hardware media buttons, and
 * both sessions end in the same toggle, skip and stop methods. Those methods share position,
 * songsItems, mMediaPlayer, youTubePlayer and the static flags in MyApplication, report to one
 * MediaPlayerServiceListener, and rebuild the foreground notification with a Play or Pause button
 * as playback changes. Call-state, becoming-noisy and screen receivers pause playback from
 * outside.
 */
package com.lanrivan.freemusic_unlimitedmusic.service;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.media.session.MediaButtonReceiver;

import brt.games.floatinglayout.CallBack;
import brt.games.floatinglayout.FloatingLayout;

import com.lanrivan.freemusic_unlimitedmusic.MyApplication;
import com.lanrivan.freemusic_unlimitedmusic.R;
import com.lanrivan.freemusic_unlimitedmusic.activities.PlayerActivity;
import com.lanrivan.freemusic_unlimitedmusic.items.SongsItem;
import com.lanrivan.freemusic_unlimitedmusic.receiver.ScreenReceiver;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Switching to a local file releases the YouTube view, and the paths that switch to an online item
 * stop or reset the local player before calling initOnlineMusic. A local song's completion and a
 * video's ENDED state both continue through the same repeat-or-advance rule on the shared
 * position.
 */
public class MediaPlayerService extends Service implements LifecycleObserver {
    /**
     * Actions that the notification buttons put on intents aimed back at this service.
     * handleIntent compares them ignoring case: the first five go to the framework session's
     * transport controls, and ACTION_OPEN reopens PlayerActivity.
     */
    public static final String ACTION_PLAY = "action_play";
    public static final String ACTION_PAUSE = "action_pause";
    public static final String ACTION_PREVIOUS = "action_previous";
    public static final String ACTION_NEXT = "action_next";
    public static final String ACTION_STOP = "action_stop";
    public static final String ACTION_OPEN = "action_open";

    /**
     * Index into songsItems of the current item. Skips and completion move it with wrap-around,
     * and it is sent as the "pos" extra whenever PlayerActivity is reopened from here.
     */
    public int position;
    /**
     * Read from the start intent's "fromFragment" extra, 0 when absent, and handed back unchanged
     * as an extra when PlayerActivity is reopened.
     */
    public int fromFragment;
    public boolean audioFinished;
    public boolean videoFinished;
    /**
     * Set when unplugged headphones or a ringing call paused something that was playing. When the
     * call returns to idle, playback is toggled back only while this and ongoingCall are both set,
     * and both are cleared at that moment.
     */
    public boolean phoneWasPlaying = false;
    public boolean isStartedDraggingSeekbar = false;
    /**
     * Read when a local song completes or a video ends: true replays the item at the current
     * position instead of advancing to the next index.
     */
    public boolean shouldRepeat = false;
    public boolean shouldShuffle;
    /**
     * Set by the pause paths and cleared by the play paths. initPlayableMusicPlayer restarts a
     * kept local player only when this is set, so a song that is still playing is not started
     * twice.
     */
    public boolean isPaused = false;
    /**
     * While true, the ACTION_OPEN intent and a tap on the floating overlay start a fresh
     * PlayerActivity; while false both leave the screen alone.
     */
    public boolean playerActivityDestroyed = false;
    /**
     * Local-file player. Switches stop it, release it and set it to null before MediaPlayer.create
     * makes the next one, and stop does the same when the service ends.
     */
    public MediaPlayer mMediaPlayer;
    public ImageView youtubeMinOpenUrlImg;
    /**
     * Player handed over by the floating view's onReady callback. It is null until then and is
     * cleared again whenever the view is released.
     */
    public YouTubePlayer youTubePlayer;
    /**
     * Copy of songsItems as received from the start intent. When the extra is missing it stays an
     * empty list, because addAll throws on the null argument before anything is added.
     */
    public ArrayList<SongsItem> unshuffledSongsItems;
    /**
     * The listener currently attached to youTubePlayer or the view. Each path removes the old one
     * before creating a new one, so state changes of the previous video no longer reach this
     * service.
     */
    public YouTubePlayerListener youTubePlayerListener;
    /**
     * Link of the online item being played. The video id handed to loadVideo is the text after its
     * "watch?v=" marker.
     */
    public String currentYTLink = "";
    public String currentSongPath = "";
    public YouTubePlayerView videoView;
    /**
     * Url and path of the item that was current before onStartCommand replaced the queue.
     * initMediaPlayer compares the new item against them to decide whether to resume instead of
     * reload; the initial "-" differs from real urls and paths, so a first start loads normally.
     */
    public String prevSongUrl = "-";
    public String prevSongPath = "-";
    /**
     * Large icon for the notification. Local songs decode it from embedded art or a drawable;
     * online items set it to null and fill it when Picasso delivers, so a notification built
     * before the download finishes carries no large icon.
     */
    public Bitmap bitmap;
    /**
     * Static so other classes can read it without a service reference. The process lifecycle
     * observer sets it true on ON_STOP and false on ON_START for the app as a whole.
     */
    public static boolean isOnBackground;
    /**
     * Compat session that receives headphone and hardware media buttons; set up in
     * initMediaSessionHeadphones and released in onDestroy.
     */
    MediaSessionCompat mediaSessionHeadphones;
    MediaControllerCompat mediaControllerCompat;

    /**
     * One binder for the life of the service, so every client that binds reaches this same
     * instance through getService.
     */
    private final IBinder iBinder = new LocalBinder();
    private static MediaSessionManager mManager;
    /**
     * Static framework session and its controller. handleIntent drives the session's callback
     * through mController, and onCreate sets both before any start command can reach handleIntent.
     */
    private static MediaSession mSession;
    private static MediaController mController;
    /**
     * The bound screen's callbacks. Call sites check it for null first, so playback, notifications
     * and skips keep working with no screen bound.
     */
    public MediaPlayerServiceListener mediaPlayerServiceListener;
    /**
     * The play queue, with position as its index. Items whose file path ends in ".txt" are online
     * and play through the YouTube view; all others are treated as local files opened by path.
     */
    public ArrayList<SongsItem> songsItems;
    /**
     * Views of the floating overlay, looked up in the overlay's onCreateListener each time a new
     * overlay is built.
     */
    public RelativeLayout floatingVideoLayout;
    public ImageView closeMinimizeImg;
    /**
     * Draggable overlay window holding the YouTube view. initOnlineMusic reuses it while it is
     * showing and a view exists, and otherwise builds a new one.
     */
    public FloatingLayout floatingLayout;
    /**
     * True from a ringing call until the idle state that follows it; only an idle event that sees
     * this flag set may resume playback.
     */
    private boolean ongoingCall = false;
    /**
     * Picasso holds a Target only weakly, so the thumbnail's target is kept here until it loads.
     */
    private Target thumbnailTarget;
    /**
     * Registered in onCreate and removed in onDestroy. The telephony listener can fail to register
     * when the phone-state permission is missing, which is only logged.
     */
    private ScreenReceiver screenReceiver;
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    /**
     * True once startForeground has run. stop and both session stop callbacks call stopForeground
     * only while it is set, and clear it before doing so.
     */
    private boolean foregroundIsCalled = false;
    private boolean notificationStarted = false;

    /**
     * Returns the same LocalBinder for every bind, whatever the intent says.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    /**
     * Replaces any earlier listener; null detaches the screen while the service keeps playing.
     */
    public void setListener(MediaPlayerServiceListener mediaPlayerServiceListener) {
        this.mediaPlayerServiceListener = mediaPlayerServiceListener;
    }

    /**
     * Dispatches the action of an intent sent by a notification button. Play, pause, previous,
     * next and stop are passed to mSession's transport controls, so they arrive in the same
     * callback the framework session uses; open starts PlayerActivity. A null intent or a null
     * action returns at once, and onStartCommand deals with those cases itself.
     */
    private void handleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null)
            return;

        final String action = intent.getAction();

        // The dispatch runs on a new thread, so onStartCommand returns without waiting for it; the
        // action is captured as a final local so the thread can read it.
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (action.equalsIgnoreCase(ACTION_PLAY)) {
                    mController.getTransportControls().play();
                } else if (action.equalsIgnoreCase(ACTION_PAUSE)) {
                    mController.getTransportControls().pause();
                } else if (action.equalsIgnoreCase(ACTION_PREVIOUS)) {
                    mController.getTransportControls().skipToPrevious();
                } else if (action.equalsIgnoreCase(ACTION_NEXT)) {
                    mController.getTransportControls().skipToNext();
                } else if (action.equalsIgnoreCase(ACTION_STOP)) {
                    mController.getTransportControls().stop();
                } else if (action.equalsIgnoreCase(ACTION_OPEN)) {
                    // Open only acts once the player screen is gone; while it is alive, tapping
                    // the notification body changes nothing here. The listener's onFinishActivity
                    // is called before the new screen starts.
                    if (playerActivityDestroyed) {
                        // The playback type picks which player must exist: a local MediaPlayer for
                        // "Audio", the YouTube view for "Video". With neither, no screen is
                        // opened.
                        if (MyApplication.nowPlayingType.equals("Audio") && mMediaPlayer != null) {
                            if (mediaPlayerServiceListener != null) {
                                mediaPlayerServiceListener.onFinishActivity();
                            }
                            Intent i = new Intent(MediaPlayerService.this, PlayerActivity.class);
                            // The extras give the new screen the queue, index, shuffle flag and
                            // origin it needs to show what this service is playing.
                            i.putExtra("songItems", songsItems).putExtra("pos", position).putExtra("shouldShuffle", shouldShuffle).putExtra("fromFragment", fromFragment);
                            // Starting an activity from a service context requires
                            // FLAG_ACTIVITY_NEW_TASK; without it the platform rejects the start.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        } else if (MyApplication.nowPlayingType.equals("Video") && videoView != null) {
                            if (mediaPlayerServiceListener != null) {
                                mediaPlayerServiceListener.onFinishActivity();
                            }
                            Intent i = new Intent(MediaPlayerService.this, PlayerActivity.class);
                            i.putExtra("songItems", songsItems).putExtra("pos", position).putExtra("shouldShuffle", shouldShuffle).putExtra("fromFragment", fromFragment);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Wraps an intent with the given action, aimed back at this service, in a PendingIntent for a
     * notification button; a tap arrives in onStartCommand and from there in handleIntent. All
     * buttons use request code 1 and still stay distinct PendingIntents, because intents with
     * different actions do not match each other.
     */
    public Notification.Action generateAction(int icon, String title, String intentAction) {
        Intent intent = new Intent(this, MediaPlayerService.class);
        intent.setAction(intentAction);
        // Flag 0 makes a later call with the same action and request code return the existing
        // PendingIntent unchanged; these intents carry no extras, so nothing is lost by reusing
        // it.
        PendingIntent pendingIntent = PendingIntent.getService(this, 1, intent, 0);
        return new Notification.Action.Builder(icon, title, pendingIntent).build();
    }

    /**
     * Builds the media notification for the item at position and puts the service in the
     * foreground with it. The caller passes the middle button, Play or Pause, so the notification
     * reflects playback only as far as callers choose the right one. API 26 and up needs a
     * channel, API 22 to 25 uses the plain builder, and API 21 and below uses a different small
     * icon.
     */
    public void buildNotification(Notification.Action action) {
        Notification.MediaStyle mediaStyle = new Notification.MediaStyle();
        boolean isHuawei = false;

        // On API 21 and 22, a device whose manufacturer string matches the one checked here gets a
        // notification without MediaStyle; the API 26 branch ignores this flag.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
                isHuawei = true;
            }
        }

        // Swiping the notification away sends ACTION_STOP through the delete intent, and tapping
        // its body sends ACTION_OPEN; both PendingIntents target this service, not an activity.
        Intent intent = new Intent(getApplicationContext(), MediaPlayerService.class);
        intent.setAction(ACTION_STOP);
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, 0);
        Intent intentOpen = new Intent(getApplicationContext(), MediaPlayerService.class);
        intentOpen.setAction(ACTION_OPEN);
        PendingIntent openPendingIntent = PendingIntent.getService(getApplicationContext(), 1, intentOpen, 0);

        // The literal text "null" becomes the title when the queue or index cannot be read.
        String songTitle = "null";
        try {
            songTitle = songsItems.get(position).getSongTitle();
        } catch (RuntimeException e1) {
            e1.printStackTrace();
        }

        // The content text is the part after the first bullet: "Artist • 3:45" gives " 3:45" with
        // its leading space, and "Artist • 3:45 • x" gives " 3:45 ". Text without a bullet throws
        // on index 1 and the catch shows the whole text.
        String songTime = "";
        try {
            songTime = songsItems.get(position).getSongTime().split("•")[1];
        } catch (RuntimeException e1) {
            e1.printStackTrace();
            songTime = songsItems.get(position).getSongTime();
        }

        // The channel id passed to the builder must exist on API 26 and up, so it is created right
        // before building.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so repeating
            // this on every rebuild keeps a single channel; low importance shows the notification
            // without sound.
            NotificationChannel channel = new NotificationChannel("My_Service", "My Background Service", NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            Notification.Builder notificationBuilder = new Notification.Builder(this, "My_Service")
                    .setSmallIcon(R.drawable.ic_music_notification)
                    .setLargeIcon(bitmap)
                    .setContentTitle(songTitle)
                    .setContentText(songTime)
                    .setDeleteIntent(pendingIntent)
                    .setContentIntent(openPendingIntent)
                    .setStyle(mediaStyle);

            // The order of addAction fixes the indices used for the compact view: 0 is Previous, 1
            // the passed Play or Pause, 2 Next and 3 Stop.
            notificationBuilder.addAction(generateAction(R.drawable.ic_skip_previous_rounded, "Previous", ACTION_PREVIOUS));
            notificationBuilder.addAction(action);
            notificationBuilder.addAction(generateAction(R.drawable.ic_skip_next_rounded, "Next", ACTION_NEXT));
            notificationBuilder.addAction(generateAction(R.drawable.ic_close, "Stop", ACTION_STOP));

            mediaStyle.setShowActionsInCompactView(0, 1, 2, 3);
            Notification notification = notificationBuilder.build();
            // Id 1 is used in every branch, so each rebuild replaces the one foreground
            // notification instead of adding another.
            startForeground(1, notification);
            // Tells stop and the session stop callbacks that stopForeground is needed later.
            foregroundIsCalled = true;
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Notification.Builder notificationBuilder;
            // With the flag set, only API 22 reaches this branch; API 21 falls through to the last
            // branch.
            if (!isHuawei) {
                notificationBuilder = new Notification.Builder(this)
                        .setSmallIcon(R.drawable.ic_music_notification)
                        .setLargeIcon(bitmap)
                        .setContentTitle(songTitle)
                        .setContentText(songTime)
                        .setDeleteIntent(pendingIntent)
                        .setContentIntent(openPendingIntent)
                        .setStyle(mediaStyle);
            } else {
                notificationBuilder = new Notification.Builder(this)
                        .setSmallIcon(R.drawable.ic_music_notification)
                        .setLargeIcon(bitmap)
                        .setContentTitle(songTitle)
                        .setContentText(songTime)
                        .setDeleteIntent(pendingIntent)
                        .setContentIntent(openPendingIntent);
            }

            notificationBuilder.addAction(generateAction(R.drawable.ic_skip_previous_rounded, "Previous", ACTION_PREVIOUS));
            notificationBuilder.addAction(action);
            notificationBuilder.addAction(generateAction(R.drawable.ic_skip_next_rounded, "Next", ACTION_NEXT));
            notificationBuilder.addAction(generateAction(R.drawable.ic_close, "Stop", ACTION_STOP));

            mediaStyle.setShowActionsInCompactView(0, 1, 2, 3);
            Notification notification = notificationBuilder.build();
            startForeground(1, notification);
            foregroundIsCalled = true;
        } else {
            // API 21 and below: the same content and buttons, with the songsmusic_lollipop small
            // icon; on API 21 the flag drops MediaStyle here as well.
            Notification.Builder notificationBuilder;
            if (!isHuawei) {
                notificationBuilder = new Notification.Builder(this)
                        .setSmallIcon(R.drawable.songsmusic_lollipop)
                        .setLargeIcon(bitmap)
                        .setContentTitle(songTitle)
                        .setContentText(songTime)
                        .setDeleteIntent(pendingIntent)
                        .setContentIntent(openPendingIntent)
                        .setStyle(mediaStyle);
            } else {
                notificationBuilder = new Notification.Builder(this)
                        .setSmallIcon(R.drawable.songsmusic_lollipop)
                        .setLargeIcon(bitmap)
                        .setContentTitle(songTitle)
                        .setContentText(songTime)
                        .setDeleteIntent(pendingIntent)
                        .setContentIntent(openPendingIntent);
            }

            notificationBuilder.addAction(generateAction(R.drawable.ic_skip_previous_rounded, "Previous", ACTION_PREVIOUS));
            notificationBuilder.addAction(action);
            notificationBuilder.addAction(generateAction(R.drawable.ic_skip_next_rounded, "Next", ACTION_NEXT));
            notificationBuilder.addAction(generateAction(R.drawable.ic_close, "Stop", ACTION_STOP));

            mediaStyle.setShowActionsInCompactView(0, 1, 2, 3);
            Notification notification = notificationBuilder.build();
            startForeground(1, notification);
            foregroundIsCalled = true;
        }
    }

    /**
     * Sets up the compat session that takes headphone and hardware media buttons through
     * MediaButtonReceiver. Its callbacks behave like the framework session's: play and pause both
     * reach toggles, skips honour the lock screen, and stop ends the whole process.
     */
    private void initMediaSessionHeadphones() {
        ComponentName mediaButtonReceiver = new ComponentName(getApplicationContext(), MediaButtonReceiver.class);
        mediaSessionHeadphones = new MediaSessionCompat(getApplicationContext(), "Tag", mediaButtonReceiver, null);
        mediaSessionHeadphones.setCallback(new MediaSessionCompat.Callback() {

            @Override
            public void onPlay() {
                super.onPlay();
                // Play and pause both end in methods that check the real player state and toggle
                // it, so a headset button that sends either one flips playback.
                OnPlayEvent();
            }

            @Override
            public void onPause() {
                super.onPause();
                OnPauseEvent();
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                // The lock state is passed so skipToNext can refuse an online item while the
                // keyguard is locked; the notification is rebuilt with Pause only when the skip
                // went ahead.
                KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                if (km != null) {
                    try {
                        if (skipToNext(km.isKeyguardLocked())) {
                            buildNotification(generateAction(R.drawable.ic_pause_vector, "Pause", ACTION_PAUSE));
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), R.string.error_occurred, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Without a KeyguardManager the skip is treated as unlocked, and the
                    // notification is rebuilt whatever the skip returns.
                    try {
                        skipToNext(false);
                        buildNotification(generateAction(R.drawable.ic_pause_vector, "Pause", ACTION_PAUSE));
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), R.string.error_occurred, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                if (km != null) {
                    try {
                        if (skipToPrev(km.isKeyguardLocked())) {
                            buildNotification(generateAction(R.drawable.ic_pause_vector, "Pause", ACTION_PAUSE));
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), R.string.error_occurred, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        skipToPrev(false);
                        buildNotification(generateAction(R.drawable.ic_pause_vector, "Pause", ACTION_PAUSE));
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), R.string.error_occurred, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onStop() {
                super.onStop();
                // stop releases the players, leaves the foreground and calls stopSelf, and
                // killProcess then ends the app process at once, so nothing after it runs and
                // onDestroy is not guaranteed to be reached.
                stop();
                if (foregroundIsCalled) {
                    foregroundIsCalled = false;
                    stopForeground(true);
                }
                android.os.Process.killProcess(android.os.Process.myPid());
            }

            // Left to the base class, which turns media button key events into the play, pause and
            // skip callbacks above.
            @Override
            public boolean onMediaButtonEvent(@NonNull final Intent mediaButtonIntent) {
                return super.onMediaButtonEvent(mediaButtonIntent);
            }
        });

        // The advertised actions let the session receive these commands; the repeated ACTION_PLAY
        // and ACTION_PAUSE bits OR into the same mask. The state is set here once, as playing at
        // position 0 with rate 0, and this class never updates it afterwards.
        PlaybackStateCompat playbackStateCompat = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY |
                        PlaybackStateCompat.ACTION_PAUSE |
                        PlaybackStateCompat.ACTION_PLAY |
                        PlaybackStateCompat.ACTION_PAUSE |
                        PlaybackStateCompat.ACTION_PLAY_PAUSE |
                        PlaybackStateCompat.ACTION_STOP |
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                )
                // setState(state, position, playbackRate, updateTime)
                .setState(PlaybackStateCompat.STATE_PLAYING, 0, 0, 0)
                .build();

        mediaSessionHeadphones.setPlaybackState(playbackStateCompat);
        // The flags ask for media button and transport control events, and setActive makes the
        // session eligible to receive them.
        mediaSessionHeadphones.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSessionHeadphones.setActive(true);
    }

    /**
     * Sets up, before any command arrives, the process lifecycle observer, both media sessions,
     * the call-state listener and the screen and becoming-noisy receivers. onDestroy undoes all of
     * these except the noisy receiver, which stop unregisters.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // The framework session comes first because handleIntent uses its controller for every
        // notification action except open.
        initMediaSessionsPlayerActivity();
        initMediaSessionHeadphones();
        callStateListener();
        // Screen on and off broadcasts are only delivered to receivers registered at runtime,
        // which is why this receiver is registered here rather than in the manifest.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenReceiver();
        registerReceiver(screenReceiver, intentFilter);
        registerBecomingNoisyReceiver();
        // When the screen receiver calls onPause, only a YouTube player is paused; a local
        // MediaPlayer keeps playing.
        screenReceiver.setListener(new ScreenReceiver.ScreenReceiverListener() {
            @Override
            public void onPause() {
                if (youTubePlayer != null) {
                    youTubePlayer.pause();
                }
            }
        });
        notificationStarted = false;
    }

    /**
     * Lifecycle observer methods: ProcessLifecycleOwner calls them for the app process as a whole,
     * not for this service.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        isOnBackground = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        isOnBackground = false;
    }

    /**
     * handleIntent runs first for every start, so a notification action is dispatched before the
     * checks below. A start with no action but with extras replaces the queue and index; one with
     * no action and no extras, or a null intent, stops the service. START_STICKY lets the system
     * recreate a killed service and pass a null intent, which here leads straight to stop.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        if (intent == null) {
            stop();
        } else if (intent.getAction() == null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Before the queue is replaced, the current item's url and path are saved so
                // initMediaPlayer can tell whether the new start points at the song already
                // loaded.
                if (songsItems != null) {
                    try {
                        prevSongUrl = songsItems.get(position).getSongUrl();
                        prevSongPath = songsItems.get(position).getFilePath();
                    } catch (RuntimeException e1) {
                        e1.printStackTrace();
                    }
                }
                try {
                    // A missing "songItems" extra leaves songsItems null and makes addAll throw;
                    // the throw is caught, so position and fromFragment are still read.
                    songsItems = extras.getParcelableArrayList("songItems");
                    unshuffledSongsItems = new ArrayList<>();
                    unshuffledSongsItems.addAll(songsItems);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // Missing "pos" or "fromFragment" extras read as 0.
                position = extras.getInt("pos", 0);
                fromFragment = extras.getInt("fromFragment", 0);
            } else {
                stop();
            }
        }
        return Service.START_STICKY;
    }

    /**
     * Starts the item at position by one of three routes: continue what is already loaded, start
     * an online item, or load a local file. Runtime failures, such as a null queue or an index
     * past the end, end in the loading-error toast rather than reaching the caller.
     */
    public void initMediaPlayer() {
        try {
            // && binds tighter than ||, so this reads ("Audio", a local player exists and the new
            // path equals prevSongPath) or ("Video", a view exists and the new url equals
            // prevSongUrl). A match means the requested song is already loaded, and
            // initPlayableMusicPlayer continues it instead of starting over.
            if (MyApplication.nowPlayingType.equals("Audio") && mMediaPlayer != null && songsItems.get(position).getFilePath().equals(prevSongPath) ||
                    MyApplication.nowPlayingType.equals("Video") && videoView != null && songsItems.get(position).getSongUrl().equals(prevSongUrl)) {
                initPlayableMusicPlayer(position);
                return;
            }
            // A leftover local player is stopped, released and cleared before either kind of item
            // starts, so the old local song does not keep playing under the new one.
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;

                // A path ending in ".txt" marks an online entry: its url becomes currentYTLink,
                // the thumbnail starts downloading, the screen hears onInitOnlineMusic, and
                // initOnlineMusic starts the video.
                if (songsItems.get(position).getFilePath().endsWith(".txt")) {
                    try {
                        currentYTLink = songsItems.get(position).getSongUrl();
                        try {
                            if (mMediaPlayer != null) {
                                if (mMediaPlayer.isPlaying()) {
                                    mMediaPlayer.reset();
                                } else {
                                    mMediaPlayer.stop();
                                    mMediaPlayer.release();
                                    mMediaPlayer = null;
                                }
                            }
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                        try {
                            // bitmap is cleared before the load so a notification built meanwhile
                            // shows no art from the previous song. onBitmapFailed leaves it null,
                            // so the error drawable never reaches the notification.
                            bitmap = null;
                            Picasso.get()
                                    .load(songsItems.get(position).getImageResource())
                                    .error(R.drawable.standard_song_icon144x144)
                                    .into(thumbnailTarget = new Target() {
                                        @Override
                                        public void onBitmapLoaded(Bitmap resource, Picasso.LoadedFrom from) {
                                            bitmap = resource;
                                        }

                                        @Override
                                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                                        }

                                        @Override
                                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                                        }
                                    });
                        } catch (RuntimeException e1) {
                            e1.printStackTrace();
                        }

                        if (mediaPlayerServiceListener != null) {
                            mediaPlayerServiceListener.onInitOnlineMusic();
                        }
                        initOnlineMusic(position);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        try {
                            Toast.makeText(this, R.string.error_occurred_while_loading, Toast.LENGTH_SHORT).show();
                        } catch (NullPointerException e1) {
                            e1.printStackTrace();
                        }
                    }
                } else {
                    // Local files load through initMusicPlayer, which does not build the
                    // notification for the first song itself, so it is built here with a Pause
                    // button.
                    initMusicPlayer(position);
                    buildNotification(generateAction(R.drawable.ic_pause_vector, "Pause", ACTION_PAUSE));
                }
            } else {
                // No local player exists on this route, so it goes straight to the same online or
                // local start as the branch above.
                if (songsItems.get(position).getFilePath().endsWith(".txt")) {
                    try {
                        currentYTLink = songsItems.get(position).getSongUrl();
                        try {
                            if (mMediaPlayer != null) {
                                if (mMediaPlayer.isPlaying()) {
                                    mMediaPlayer.reset();
                                } else {
                                    mMediaPlayer.stop();
                                    mMediaPlayer.release();
                                    mMediaPlayer = null;
                                }
                            }
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                        try {
                            bitmap = null;
                            Picasso.get()
                                    .load(songsItems.get(position).getImageResource())
                                    .error(R.drawable.standard_song_icon144x144)
                                    .into(thumbnailTarget = new Target() {
                                        @Override
                                        public void onBitmapLoaded(Bitmap resource, Picasso.LoadedFrom from) {
                                            bitmap = resource;
                                        }

                                        @Override
                                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                                        }

                                        @Override
                                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                                        }
                                    });
                        } catch (RuntimeException e1) {
                            e1.printStackTrace();
                        }

                        if (mediaPlayerServiceListener != null) {
                            mediaPlayerServiceListener.onInitOnlineMusic();
                        }
                        initOnlineMusic(position);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        try {
                            Toast.makeText(this, R.string.error_occurred_while_loading, Toast.LENGTH_SHORT).show();
                        } catch (NullPointerException e1) {
                            e1.printStackTrace();
                        }
                    }
                } else {
                    initMusicPlayer(position);
                    buildNotification(generateAction(R.drawable.ic_pause_vector, "Pause", ACTION_PAUSE));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            try {
                Toast.makeText(this, R.string.error_occurred_while_loading, Toast.LENGTH_SHORT).show();
            } catch (NullPointerException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Creates the static framework session and a controller on its token. Notification intents
     * reach this session's callback through mController in handleIntent, and the callbacks match
     * the compat session's: play and pause toggle, skips honour the lock screen, stop kills the
     * process.
     */
    private void initMediaSessionsPlayerActivity() {
        mSession = new MediaSession(getApplicationContext(), "simple player session");
        // The controller is built on this process's own session token, so its transport controls
        // loop straight back into the callback set below.
        mController = new MediaController(getApplicationContext(), mSession.getSessionToken());
        mSession.setCallback(new MediaSession.Callback() {
            @Override
            public void onPlay() {
                super.onPlay();
                OnPlayEvent();
            }

            @Override
            public void onPause() {
                super.onPause();
                OnPauseEvent();
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                if (km != null) {
                    try {
                        if (skipToNext(km.isKeyguardLocked())) {
                            buildNotification(generateAction(R.drawable.ic_pause_vector, "Pause", ACTION_PAUSE));
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), R.string.error_occurred, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        skipToNext(false);
                        buildNotification(generateAction(R.drawable.ic_pause_vector, "Pause", ACTION_PAUSE));
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), R.string.error_occurred, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                if (km != null) {
                    try {
                        if (skipToPrev(km.isKeyguardLocked())) {
                            buildNotification(generateAction(R.drawable.ic_pause_vector, "Pause", ACTION_PAUSE));
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), R.string.error_occurred, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        skipToPrev(false);
                        buildNotification(generateAction(R.drawable.ic_pause_vector, "Pause", ACTION_PAUSE));
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), R.string.error_occurred, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onStop() {
                super.onStop();
                stop();
                if (foregroundIsCalled) {
                    foregroundIsCalled = false;
                    stopForeground(true);
                }
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    /**
     * Switches to the local file at index. It closes the floating video, releases the YouTube
     * view, reads the tags, replaces mMediaPlayer and attaches completion handling. nowPlayingType
     * is set to "Audio" first, so it reads "Audio" even if loading fails below.
     */
    public void initMusicPlayer(int index) {
        // The path lookup runs before the try, so an index past the end or a null queue throws to
        // the caller instead of showing the toast.
        currentSongPath = songsItems.get(index).getFilePath();
        MyApplication.nowPlayingType = "Audio";
        // A showing overlay is closed, and the YouTube player is paused and detached before the
        // view is released, so only the local song is heard.
        if (floatingLayout != null && floatingLayout.isShow()) {
            floatingLayout.close();
        }
        if (videoView != null) {
            if (youTubePlayer != null && youTubePlayerListener != null) {
                youTubePlayer.pause();
                youTubePlayer.removeListener(youTubePlayerListener);
            }
            videoView.release();
            // All three references are cleared together, so a later initOnlineMusic finds no view
            // and builds a fresh overlay instead of reusing one.
            videoView = null;
            youTubePlayer = null;
            youTubePlayerListener = null;
        }

        try {
            // One retriever serves both the artist tag and the embedded cover art read below.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            String songTime = "null";
            // Local files get an artist for the screen; online items pass their full song time
            // text instead.
            if (!songsItems.get(index).getFilePath().endsWith(".txt")) {
                String artist = null;
                try {
                    retriever.setDataSource(songsItems.get(index).getFilePath());
                    // If the file has no artist
                    // tag or cannot be read, the artist is taken from the song time instead.
                    artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }

                try {
                    songTime = songsItems.get(index).getSongTime();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                // Example: with no artist tag and song time "Artist • 3:45", split gives "Artist "
                // with its trailing space, and text without a bullet is used whole. songTime then
                // holds the artist, and that is what the listener receives as its first argument.
                if (artist == null) {
                    try {
                        if (songTime.contains("•")) {
                            String[] split = songTime.split("•");
                            artist = split[0];
                        } else {
                            artist = songTime;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        artist = "<unknown>";
                    }
                }
                songTime = artist;
            } else {
                try {
                    songTime = songsItems.get(index).getSongTime();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }

            position = index;
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.reset();
            } else if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }

            String songTitle = "null";
            try {
                songTitle = songsItems.get(index).getSongTitle();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // Embedded cover art becomes the notification icon; with none the standard song icon
            // is used, and a decoding failure falls back to lens_border_bg.
            try {
                byte[] data = retriever.getEmbeddedPicture();
                if (data != null) {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                } else {
                    bitmap = BitmapFactory.decodeResource(MyApplication.getAppResources(), R.drawable.standard_song_icon144x144);
                }
            } catch (RuntimeException e1) {
                e1.printStackTrace();
                bitmap = BitmapFactory.decodeResource(MyApplication.getAppResources(), R.drawable.lens_border_bg);
            }

            // The listener gets the artist text, the title, the retriever with the song's data
            // source still set, and the index.
            if (mediaPlayerServiceListener != null) {
                mediaPlayerServiceListener.onInitMusicPlayer(songTime, songTitle, retriever, index);
            } else {
                // With no listener to take it, the retriever is released here.
                try {
                    retriever.release();
                } catch (RuntimeException | IOException e) {
                    e.printStackTrace();
                }
            }

            // MediaPlayer.create prepares the player before returning and returns null when the
            // source cannot be opened. A null player makes the listener setup below throw, and its
            // catch takes it.
            mMediaPlayer = MediaPlayer.create(MediaPlayerService.this, Uri.parse(songsItems.get(index).getFilePath()));

            // The listeners are attached on this thread, before the prepared event that create
            // posted reaches its looper; from a worker thread they could come too late for it.
            new Thread() {

                @Override
                public void run() {
                    super.run();
                    try {
                        // On the prepared event the screen learns the duration in milliseconds and
                        // the raw song time, then playback starts; if the listener throws, start
                        // is skipped and the song stays silent.
                        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                try {
                                    if (mediaPlayerServiceListener != null) {
                                        mediaPlayerServiceListener.onMediaPlayerPrepared(mMediaPlayer.getDuration(), songsItems.get(index).getSongTime());
                                    }

                                    mMediaPlayer.start();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        // The completion handler reads position, shouldRepeat and songsItems when
                        // it fires, not when it is attached, so a queue or index changed since
                        // then decides what plays next.
                        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                try {
                                    // Repeat replays the current index, which shuffling may have
                                    // moved since this player started.
                                    if (shouldRepeat) {
                                        if (songsItems.get(position).getFilePath().endsWith(".txt")) {
                                            // No active network, or one that is not yet connected,
                                            // counts as offline: a toast appears and the online
                                            // item is not started.
                                            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                            if (connectivityManager != null) {
                                                try {
                                                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                                                    if (activeNetwork == null || !activeNetwork.isConnected()) {
                                                        Toast.makeText(MediaPlayerService.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                                                        return;
                                                    }
                                                    try {
                                                        currentYTLink = songsItems.get(position).getSongUrl();
                                                        try {
                                                            if (mMediaPlayer != null) {
                                                                if (mMediaPlayer.isPlaying()) {
                                                                    mMediaPlayer.reset();
                                                                } else {
                                                                    mMediaPlayer.stop();
                                                                    mMediaPlayer.release();
                                                                    mMediaPlayer = null;
                                                                }
                                                            }
                                                        } catch (RuntimeException e) {
                                                            e.printStackTrace();
                                                        }

                                                        try {
                                                            bitmap = null;
                                                            Picasso.get()
                                                                    .load(songsItems.get(position).getImageResource())
                                                                    .error(R.drawable.standard_song_icon144x144)
                                                                    .into(thumbnailTarget = new Target() {
                                                                        @Override
                                                                        public void onBitmapLoaded(Bitmap resource, Picasso.LoadedFrom from) {
                                                                            bitmap = resource;
                                                                        }

                                                                        @Override
                                                                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                                                                        }

                                                                        @Override
                                                                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                                                                        }
                                                                    });
                                                        } catch (RuntimeException e1) {
                                                            e1.printStackTrace();
                                                        }

                                                        if (mediaPlayerServiceListener != null) {
                                                            mediaPlayerServiceListener.onInitOnlineMusic();
                                                        }
                                                        initOnlineMusic(position);
                                                    } catch (RuntimeException e) {
                                                        e.printStackTrace();
                                                    }
                                                } catch (RuntimeException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else {
                                            // A local replay builds a new player through
                                            // initMusicPlayer, which attaches this same completion
                                            // handling again, and the notification is rebuilt with
                                            // Pause.
                                            initMusicPlayer(position);
                                            buildNotification(generateAction(R.drawable.ic_pause_vector, "Pause", ACTION_PAUSE));
                                        }
                                    } else {
                                        // Without repeat the index advances with wrap-around: with
                                        // 5 items, index 4 goes to 0. If the next item is online
                                        // and there is no connection, the toast appears and the
                                        // method returns with the index already advanced.
                                        if (position < songsItems.size() - 1) {
                                            position++;
                                        } else {
                                            position = 0;
                                        }

                                        if (songsItems.get(position).getFilePath().endsWith(".txt")) {
                                            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                            if (connectivityManager != null) {
                                                try {
                                                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                                                    if (activeNetwork == null || !activeNetwork.isConnected()) {
                                                        Toast.makeText(MediaPlayerService.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                                                        return;
                                                    }
                                                    try {
                                                        currentYTLink = songsItems.get(position).getSongUrl();
                                                        try {
                                                            if (mMediaPlayer != null) {
                                                                if (mMediaPlayer.isPlaying()) {
                                                                    mMediaPlayer.reset();
                                                                } else {
                                                                    mMediaPlayer.stop();
                                                                    mMediaPlayer.release();
                                                                    mMediaPlayer = null;
                                                                }
                                                            }
                                                        } catch (RuntimeException e) {
                                                            e.printStackTrace();
                                                        }
                                                        try {
                                                            bitmap = null;
                                                            Picasso.get()
                                                                    .load(songsItems.get(position).getImageResource())
                                                                    .error(R.drawable.standard_song_icon144x144)
                                                                    .into(thumbnailTarget = new Target() {
                                                                        @Override
                                                                        public void onBitmapLoaded(Bitmap resource, Picasso.LoadedFrom from) {
                                                                            bitmap = resource;
                                                                        }

                                                                        @Override
                                                                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                                                                        }

                                                                        @Override
                                                                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                                                                        }
                                                                    });
                                                        } catch (RuntimeException e1) {
                                                            e1.printStackTrace();
                                                        }
                                                        if (mediaPlayerServiceListener != null) {
                                                            mediaPlayerServiceListener.onInitOnlineMusic();
                                                        }
                                                        initOnlineMusic(position);
                                                    } catch (RuntimeException e) {
                                                        e.printStackTrace();
                                                    }
                                                } catch (RuntimeException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else {
                                            initMusicPlayer(position);
                                            buildNotification(generateAction(R.drawable.ic_pause_vector, "Pause", ACTION_PAUSE));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }.run();

            // The screen is told to set up its seek bar once the new player has been created and
            // its listeners attached.
            if (mediaPlayerServiceListener != null) {
                mediaPlayerServiceListener.onSetupMusicPlayerSeekbar();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, R.string.error_occurred_while_loading, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Switches to the online item at index through a YouTube view in a floating overlay. It
     * reuses the overlay if one is showing, or creates one. nowPlayingType becomes "Video" before
     * any of that can fail.
     */
    public void initOnlineMusic(final int index) {
        currentSongPath = songsItems.get(index).getFilePath();
        MyApplication.nowPlayingType = "Video";

        try {
            // Reuse needs both a view and a showing overlay. The old listener is removed first so
            // events from the previous video stop reaching this service before the next one loads.
            if (videoView != null && floatingLayout.isShow()) {
                if (youTubePlayerListener != null && youTubePlayer != null) {
                    youTubePlayer.removeListener(youTubePlayerListener);
                }
                youTubePlayerListener = new YouTubePlayerListener() {
                    @Override
                    public void onStateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerState playerState) {
                        // PLAYING while the keyguard restricts input pauses the video at once and
                        // shows Play, so video does not go on behind the lock screen; otherwise
                        // the notification shows Pause. MyApplication.isVideoPlaying follows these
                        // states, and the toggles read it to decide between pause and play.
                        switch (playerState) {
                            case PLAYING:
                                MyApplication.isVideoPlaying = true;
                                KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                                if (km.inKeyguardRestrictedInputMode()) {
                                    isPaused = true;
                                    MyApplication.isVideoPlaying = false;
                                    if (MediaPlayerService.this.youTubePlayer != null) {
                                        MediaPlayerService.this.youTubePlayer.pause();
                                    }
                                    buildNotification(generateAction(R.drawable.ic_play_arrow, "Play", ACTION_PLAY));
                                } else {
                                    buildNotification(generateAction(R.drawable.ic_pause_vector, "Pause", ACTION_PAUSE));
                                }
                                break;
                            case PAUSED:
                                MyApplication.isVideoPlaying = false;
                                // PAUSED only updates the shared flag and shows Play; isPaused is
                                // left as the toggles set it.
                                buildNotification(generateAction(R.drawable.ic_play_arrow, "Play", ACTION_PLAY));
                                break;
                            // An ended video continues the way a finished local song does. Repeat
                            // replays the current index; otherwise the next index is taken with
                            // wrap-around, and online items start only when a connection is
                            // present.
                            case ENDED:
                                try {
                                    if (shouldRepeat) {
                                        if (songsItems.get(position).getFilePath().endsWith(".txt")) {
                                            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                            if (connectivityManager != null) {
                                                try {
                                                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                                                    if (activeNetwork == null || !activeNetwork.isConnected()) {
                                                        Toast.makeText(MediaPlayerService.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                                                        return;
                                                    }
                                                    try {
                                                        currentYTLink = songsItems.get(position).getSongUrl();
                                                        try {
                                                            if (mMediaPlayer != null) {
                                                                if (mMediaPlayer.isPlaying()) {
                                                                    mMediaPlayer.reset();
                                                                } else {
                                                                    mMediaPlayer.stop();
                                                                    mMediaPlayer.release();
                                                                    mMediaPlayer = null;
                                                                }
                                                            }
                                                        } catch (RuntimeException e) {
                                                            e.printStackTrace();
                                                        }

                                                        try {
                                                            bitmap = null;
                                                            Picasso.get()
                                                                    .load(songsItems.get(position).getImageResource())
                                                                    .error(R.drawable.standard_song_icon144x144)
                                                                    .into(thumbnailTarget = new Target() {
                                                                        @Override
                                                                        public void onBitmapLoaded(Bitmap resource, Picasso.LoadedFrom from) {
                                                                            bitmap = resource;
                                                                        }

                                                                        @Override
                                                                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                                                                        }

                                                                        @Override
                                                                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                                                                        }
                                                                    });
                                                        } catch (RuntimeException e1) {
                                                            e1.printStackTrace();
                                                        }
                                                        if (mediaPlayerServiceListener != null) {
                                                            mediaPlayerServiceListener.onInitOnlineMusic();
                                                        }
                                                        initOnlineMusic(position);
                                                    } catch (RuntimeException e) {
                                                        e.printStackTrace();
                                                    }
                                                } catch (RuntimeException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else {
                                            initMusicPlayer(position);
                                            buildNotification(generateAction(R.drawable.ic_pause_vector, "Pause", ACTION_PAUSE));
                                        }
                                    } else {
                                        // Example: with 3 items, index 2 wraps to 0; if item 0 is
                                        // online and there is no connection, the index stays at 0
                                        // and nothing starts.
                                        if (position < songsItems.size() - 1) {
                                            position++;
                                        } else {
                                            position = 0;
                                        }

                                        if (songsItems.get(position).getFilePath().endsWith(".txt")) {
                                            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                            if (connectivityManager != null) {
                                                try {
                                                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                                                    if (activeNetwork == null || !activeNetwork.isConnected()) {
                                                        Toast.makeText(MediaPlayerService.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                                                        return;
                                                    }
                                                    try {
                                                        currentYTLink = songsItems.get(position).getSongUrl();
                                                        try {
                                                            if (mMediaPlayer != null) {
                                                                if (mMediaPlayer.isPlaying()) {
                                                                    mMediaPlayer.reset();
                                                                } else {
                                                                    mMediaPlayer.stop();
                                                                    mMediaPlayer.release();
                                                                    mMediaPlayer = null;
                                                                }
                                                            }
                                                        } catch (RuntimeException e) {
                                                            e.printStackTrace();
                                                        }
                                                        try {
                                                            bitmap = null;
                                                            Picasso.get()
                                                                    .load(songsItems.get(position).getImageResource())
                                                                    .error(R.drawable.standard_song_icon144x144)
                                                                    .into(thumbnailTarget = new Target() {
                                                                        @Override
                                                                        public void onBitmapLoaded(Bitmap resource, Picasso.LoadedFrom from) {
                                                                            bitmap = resource;
                                                                        }

                                                                        @Override
                                                                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                                                                        }

                                                                        @Override
                                                                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                                                                        }
                                                                    });
                                                        } catch (RuntimeException e1) {
                                                            e1.printStackTrace();
                                                        }
                                                        if (mediaPlayerServiceListener != null) {
                                                            mediaPlayerServiceListener.onInitOnlineMusic();
                                                        }
                                                        initOnlineMusic(position);
                                                    } catch (RuntimeException e) {
                                                        e.printStackTrace();
                                                    }
                                                } catch (RuntimeException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else {
                                            initMusicPlayer(position);
                                            buildNotification(generateAction(R.drawable.ic_pause_vector, "Pause", ACTION_PAUSE));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onReady(@NonNull YouTubePlayer youTubePlayer) {

                    }

                    @Override
                    public void onCurrentSecond(@NonNull YouTubePlayer youTubePlayer, float second) {
                        // Forwards playback progress, in seconds, to the screen.
                        if (mediaPlayerServiceListener != null) {
                            mediaPlayerServiceListener.onCurrentSecond(second);
                        }
                    }

                    @Override
                    public void onVideoDuration(@NonNull YouTubePlayer youTubePlayer, float duration) {
                        // The duration arrives in seconds as a float and is stored truncated, so
                        // 213.7 becomes 213; its arrival also marks the video as playing.
                        MyApplication.isVideoPlaying = true;
                        MyApplication.curVideoDur = (int) duration;
                        if (mediaPlayerServiceListener != null) {
                            mediaPlayerServiceListener.onVideoDuration(duration);
                        }
                    }

                    @Override
                    public void onPlaybackQualityChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlaybackQuality playbackQuality) {

                    }

                    @Override
                    public void onPlaybackRateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlaybackRate playbackRate) {

                    }

                    @Override
                    public void onError(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerError playerError) {

                    }

                    @Override
                    public void onApiChange(@NonNull YouTubePlayer youTubePlayer) {

                    }

                    @Override
                    public void onVideoId(@NonNull YouTubePlayer youTubePlayer, @NonNull String videoId) {

                    }

                    @Override
                    public void onVideoLoadedFraction(@NonNull YouTubePlayer youTubePlayer, float loadedFraction) {

                    }
                };
                // The new video loads only when a player already exists. The id is the text after
                // "watch?v=", so a link ending in "watch?v=abc123" loads "abc123" from second 0,
                // and anything after the id stays attached; a link without the marker throws on
                // index 1 and the outer catch logs it.
                if (youTubePlayer != null) {
                    youTubePlayer.addListener(youTubePlayerListener);
                    youTubePlayer.loadVideo(currentYTLink.split("watch\\?v=")[1], 0);
                }
            } else {
                try {
                    // Builds a new overlay from minimized_view. The CallBack wires the views once
                    // the layout exists, and the YouTube player only becomes available later, in
                    // onReady.
                    floatingLayout = new FloatingLayout(MediaPlayerService.this, R.layout.minimized_view, new CallBack() {

                        @Override
                        public void onCreateListener(View view) {
                            floatingVideoLayout = view.findViewById(R.id.mroot_container);
                            closeMinimizeImg = view.findViewById(R.id.closeMinimize);
                            youtubeMinOpenUrlImg = view.findViewById(R.id.min_open_youtube);
                            // The close button closes the overlay and then stops the whole
                            // service, not just the video.
                            closeMinimizeImg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    floatingLayout.close();
                                    stop();
                                }
                            });
                            // Opens the current link with whatever app handles ACTION_VIEW;
                            // failures, such as no app to handle it, are only logged.
                            youtubeMinOpenUrlImg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        Uri webpage = Uri.parse(currentYTLink);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            videoView = view.findViewById(R.id.minimized_videoPlayer);
                            // The overlay's size comes from the shared curVideoWidth and
                            // curVideoHeight in MyApplication.
                            floatingVideoLayout.setLayoutParams(new ConstraintLayout.LayoutParams(MyApplication.curVideoWidth, MyApplication.curVideoHeight));
                            floatingLayout.enableDragable();
                            // A listener left from an earlier view is removed before the new one
                            // is created and attached.
                            if (youTubePlayerListener != null) {
                                videoView.removeYouTubePlayerListener(youTubePlayerListener);
                            }
                            youTubePlayerListener = new YouTubePlayerListener() {
                                @Override
                                public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                                    // onReady is the first point where the player exists: it is
                                    // stored for the toggles and the video starts loading at
                                    // second 0.
                                    MediaPlayerService.this.youTubePlayer = youTubePlayer;
                                    try {
                                        MediaPlayerService.this.youTubePlayer.loadVideo(currentYTLink.split("watch\\?v=")[1], 0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onStateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerState playerState) {
                                    switch (playerState) {
                                        case PLAYING:
                                            MyApplication.isVideoPlaying = true;
                                            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                                            // Here the youTubePlayer field is paused, not the
                                            // callback parameter; onReady has already stored the
                                            // same player in it.
                                            if (km.inKeyguardRestrictedInputMode()) {
                                                isPaused = true;
                                                MyApplication.isVideoPlaying = false;
                                                if (MediaPlayerService.this.youTubePlayer != null) {
                                                    MediaPlayerService.this.youTubePlayer.pause();
                                                }
                                                buildNotification(generateAction(R.drawable.ic_play_arrow, "Play", ACTION_PLAY));
                                            } else {
                                                buildNotification(generateAction(R.drawable.ic_pause_vector, "Pause", ACTION_PAUSE));
                                            }
                                            break;
                                        case PAUSED:
                                            MyApplication.isVideoPlaying = false;
                                            buildNotification(generateAction(R.drawable.ic_play_arrow, "Play", ACTION_PLAY));
                                            break;
                                        case ENDED:
                                            try {
                                                if (shouldRepeat) {
                                                    if (songsItems.get(position).getFilePath().endsWith(".txt")) {
                                                        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                                        if (connectivityManager != null) {
                                                            try {
                                                                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                                                                if (activeNetwork == null || !activeNetwork.isConnected()) {
                                                                    Toast.makeText(MediaPlayerService.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                                                                    return;
                                                                }
                                                                try {
                                                                    currentYTLink = songsItems.get(position).getSongUrl();
                                                                    try {
                                                                        if (mMediaPlayer != null) {
                                                                            if (mMediaPlayer.isPlaying()) {
                                                                                mMediaPlayer.reset();
                                                                            } else {
                                                                                mMediaPlayer.stop();
                                                                                mMediaPlayer.release();
                                                                                mMediaPlayer = null;
                                                                            }
                                                                        }
                                                                    } catch (RuntimeException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    try {
                                                                        bitmap = null;
                                                                        Picasso.get()
                                                                                .load(songsItems.get(position).getImageResource())
                                                                                .error(R.drawable.standard_song_icon144x144)
                                                                                .into(thumbnailTarget = new Target() {
                                                                                    @Override
                                                                                    public void onBitmapLoaded(Bitmap resource, Picasso.LoadedFrom from) {
                                                                                        bitmap = resource;
                                                                                    }

                                                                                    @Override
                                                                                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                                                                                    }

                                                                                    @Override
                                                                                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                                                                                    }
                                                                                });
                                                                    } catch (RuntimeException e1) {
                                                                        e1.printStackTrace();
                                                                    }
                                                                    if (mediaPlayerServiceListener != null) {
                                                                        mediaPlayerServiceListener.onInitOnlineMusic();
                                                                    }
                                                                    initOnlineMusic(position);
                                                                } catch (RuntimeException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            } catch (RuntimeException e1) {
                                                                e1.printStackTrace();
                                                            }
                                                        }
                                                    } else {
                                                        initMusicPlayer(position);
                                                        buildNotification(generateAction(R.drawable.ic_pause_vector, "Pause", ACTION_PAUSE));
                                                    }
                                                } else {
                                                    if (position < songsItems.size() - 1) {
                                                        position++;
                                                    } else {
                                                        position = 0;
                                                    }

                                                    if (songsItems.get(position).getFilePath().endsWith(".txt")) {
                                                        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                                        if (connectivityManager != null) {
                                                            try {
                                                                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                                                                if (activeNetwork == null || !activeNetwork.isConnected()) {
                                                                    Toast.makeText(MediaPlayerService.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                                                                    return;
                                                                }
                                                                try {
                                                                    currentYTLink = songsItems.get(position).getSongUrl();
                                                                    try {
                                                                        if (mMediaPlayer != null) {
                                                                            if (mMediaPlayer.isPlaying()) {
                                                                                mMediaPlayer.reset();
                                                                            } else {
                                                                                mMediaPlayer.stop();
                                                                                mMediaPlayer.release();
                                                                                mMediaPlayer = null;
                                                                            }
                                                                        }
                                                                    } catch (RuntimeException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    try {
                                                                        bitmap = null;
                                                                        Picasso.get()
                                                                                .load(songsItems.get(position).getImageResource())
                                                                                .error(R.drawable.standard_song_icon144x144)
                                                                                .into(thumbnailTarget = new Target() {
                                                                                    @Override
                                                                                    public void onBitmapLoaded(Bitmap resource, Picasso.LoadedFrom from) {
                                                                                        bitmap = resource;
                                                                                    }

                                                                                    @Override
                                                                                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                                                                                    }

                                                                                    @Override
                                                                                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                                                                                    }
                                                                                });
                                                                    } catch (RuntimeException e1) {
                                                                        e1.printStackTrace();
                                                                    }
                                                                    if (mediaPlayerServiceListener != null) {
                                                                        mediaPlayerServiceListener.onInitOnlineMusic();
                                                                    }
                                                                    initOnlineMusic(position);
                                                                } catch (RuntimeException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            } catch (RuntimeException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    } else {
                                                        initMusicPlayer(position);
                                                        buildNotification(generateAction(R.drawable.ic_pause_vector, "Pause", ACTION_PAUSE));
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }

                                @Override
                                public void onCurrentSecond(@NonNull YouTubePlayer youTubePlayer, float second) {
                                    if (mediaPlayerServiceListener != null) {
                                        mediaPlayerServiceListener.onCurrentSecond(second);
                                    }
                                }

                                @Override
                                public void onVideoDuration(@NonNull YouTubePlayer youTubePlayer, float duration) {
                                    MyApplication.isVideoPlaying = true;
                                    MyApplication.curVideoDur = (int) duration;
                                    if (mediaPlayerServiceListener != null) {
                                        mediaPlayerServiceListener.onVideoDuration(duration);
                                    }
                                }

                                @Override
                                public void onPlaybackQualityChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlaybackQuality playbackQuality) {

                                }

                                @Override
                                public void onPlaybackRateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlaybackRate playbackRate) {

                                }

                                @Override
                                public void onError(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerError playerError) {

                                }

                                @Override
                                public void onApiChange(@NonNull YouTubePlayer youTubePlayer) {

                                }

                                @Override
                                public void onVideoId(@NonNull YouTubePlayer youTubePlayer, @NonNull String videoId) {

                                }

                                @Override
                                public void onVideoLoadedFraction(@NonNull YouTubePlayer youTubePlayer, float loadedFraction) {

                                }
                            };
                            // initialize attaches the listener and starts the player setup that
                            // ends in onReady.
                            videoView.initialize(youTubePlayerListener);
                        }

                        @Override
                        public void onClickListener() {
                            // A tap on the overlay does nothing while the keyguard restricts input
                            // or while PlayerActivity is alive; otherwise the screen is told to
                            // finish and a new one is started with the current queue and index.
                            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                            if (!km.inKeyguardRestrictedInputMode()) {
                                if (videoView != null && playerActivityDestroyed) {
                                    if (mediaPlayerServiceListener != null) {
                                        mediaPlayerServiceListener.onFinishActivity();
                                    }
                                    Intent i = new Intent(MediaPlayerService.this, PlayerActivity.class);
                                    i.putExtra("songItems", songsItems).putExtra("pos", position).putExtra("shouldShuffle", shouldShuffle).putExtra("fromFragment", fromFragment);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                }
                            }
                        }

                        @Override
                        public void onCloseListener() {
                            // When the overlay closes, the video is paused and detached and all
                            // three references are cleared, so a later online start builds a new
                            // overlay.
                            if (videoView != null) {
                                if (youTubePlayer != null && youTubePlayerListener != null) {
                                    youTubePlayer.pause();
                                    youTubePlayer.removeListener(youTubePlayerListener);
                                }
                                videoView.release();
                                youTubePlayer = null;
                                youTubePlayerListener = null;
                                videoView = null;
                            }
                        }
                    });

                    // create is skipped when the overlay is already showing.
                    if (!floatingLayout.isShow()) {
                        floatingLayout.create();
                    }
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Error occurred, can't create floating view", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Continues the item that is already loaded instead of reloading it, which initMediaPlayer
     * chooses when a new start points at the current song. It refreshes position, title, art and
     * the screen; a paused local song is restarted, and for video a new listener is attached and
     * play is called on the existing player.
     */
    public void initPlayableMusicPlayer(int index) {
        currentSongPath = songsItems.get(index).getFilePath();

        try {
            if (MyApplication.nowPlayingType.equals("Audio")) {
                // Only a paused local player is restarted; one that is still playing just keeps
                // going.
                if (isPaused) {
                    mMediaPlayer.start();
                    isPaused = false;
                }
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();

                // "<unknown>" survives only when setDataSource throws; a readable file without an
                // artist tag makes extractMetadata return null, and that null is what the screen
                // receives.
                String artist = "<unknown>";
                try {
                    retriever.setDataSource(songsItems.get(index).getFilePath());
                    artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }

                position = index;
                String songTitle = "null";
                try {
                    songTitle = songsItems.get(index).getSongTitle();
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                try {
                    byte[] data = retriever.getEmbeddedPicture();
                    if (data != null) {
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    } else {
                        // Unlike initMusicPlayer, missing cover art here falls back to
                        // lens_border_bg rather than the standard song icon.
                        bitmap = BitmapFactory.decodeResource(MyApplication.getAppResources(), R.drawable.lens_border_bg);
                    }
                } catch (RuntimeException e1) {
                    e1.printStackTrace();
                    bitmap = BitmapFactory.decodeResource(MyApplication.getAppResources(), R.drawable.lens_border_bg);
                }

                // The screen gets the artist, title, retriever and index, then sets up its seek
                // bar; with no listener nothing is reported.
                if (mediaPlayerServiceListener != null) {
                    mediaPlayerServiceListener.onInitPlayableMusic(artist, songTitle, retriever, position);
                    mediaPlayerServiceListener.onSetupMusicPlayerSeekbar();
                }

            } else {
                // For video, the song time text is what the screen receives in the artist slot.
                String songTime = "<unknown>";
                try {
                    songTime = songsItems.get(index).getSongTime();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                position = index;
                String songTitle = "null";
                try {
                    songTitle = songsItems.get(index).getSongTitle();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    bitmap = null;
                    Picasso.get()
                            .load(songsItems.get(index).getImageResource())
                            .error(R.drawable.standard_song_icon144x144)
                            .into(thumbnailTarget = new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap resource, Picasso.LoadedFrom from) {
                                    bitmap = resource;
                                }

                                @Override
                                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {

                                }
                            });
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }

                if (mediaPlayerServiceListener != null) {
                    mediaPlayerServiceListener.onInitPlayableOnlineMusic(songTime, songTitle, position);
                }

                // The listener is replaced so continuation after ENDED uses current state, and the
                // existing player resumes with play instead of loadVideo, so the video continues
                // where it was.
                if (youTubePlayerListener != null && youTubePlayer != null) {
                    youTubePlayer.removeListener(youTubePlayerListener);
                }
                youTubePlayerListener = new YouTubePlayerListener() {
                    @Override
                    public void onStateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerState playerState) {
                        switch (playerState) {
                            case PLAYING:
                                MyApplication.isVideoPlaying = true;
                                KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                                if (km.inKeyguardRestrictedInputMode()) {
                                    isPaused = true;
                                    MyApplication.isVideoPlaying = false;
                                    if (MediaPlayerService.this.youTubePlayer != null) {
                                        MediaPlayerService.this.youTubePlayer.pause();
                                    }
                                    buildNotification(generateAction(R.drawable.ic_play_arrow, "Play", ACTION_PLAY));
                                } else {
                                    buildNotification(generateAction(R.drawable.ic_pause_vector, "Pause", ACTION_PAUSE));
                                }
                                break;
                            case PAUSED:
                                MyApplication.isVideoPlaying = false;
                                buildNotification(generateAction(R.drawable.ic_play_arrow, "Play", ACTION_PLAY));
                                break;
                            case ENDED:
                                try {
                                    if (shouldRepeat) {
                                        if (songsItems.get(position).getFilePath().endsWith(".txt")) {
                                            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                            if (connectivityManager != null) {
                                                try {
                                                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                                                    if (activeNetwork == null || !activeNetwork.isConnected()) {
                                                        Toast.makeText(MediaPlayerService.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                                                        return;
                                                    }
                                                    try {
                                                        currentYTLink = songsItems.get(position).getSongUrl();
                                                        try {
                                                            if (mMediaPlayer != null) {
                                                                if (mMediaPlayer.isPlaying()) {
                                                                    mMediaPlayer.reset();
                                                                } else {
                                                                    mMediaPlayer.stop();
                                                                    mMediaPlayer.release();
                                                                    mMediaPlayer = null;
                                                                }
                                                            }
                                                        } catch (RuntimeException e) {
                                                            e.printStackTrace();
                                                        }

                                                        try {
                                                            bitmap = null;
                                                            Picasso.get()
                                                                    .load(songsItems.get(position).getImageResource())
                                                                    .error(R.drawable.standard_song_icon144x144)
                                                                    .into(thumbnailTarget = new Target() {
                                                                        @Override
                                                                        public void onBitmapLoaded(Bitmap resource, Picasso.LoadedFrom from) {
                                                                            bitmap = resource;
                                                                        }

                                                                        @Override
                                                                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                                                                        }

                                                                        @Override
                                                                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                                                                        }
                                                                    });
                                                        } catch (RuntimeException e1) {
                                                            e1.printStackTrace();
                                                        }
                                                        if (mediaPlayerServiceListener != null) {
                                                            mediaPlayerServiceListener.onInitOnlineMusic();
                                                        }
                                                        initOnlineMusic(position);
                                                    } catch (RuntimeException e) {
                                                        e.printStackTrace();
                                                    }
                                                } catch (RuntimeException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else {
                                            initMusicPlayer(position);
                                            buildNotification(generateAction(R.drawable.ic_pause_vector, "Pause", ACTION_PAUSE));
                                        }
                                    } else {
                                        // Example: with 2 items, index 1 wraps to 0, and the item
                                        // at 0 then starts through the online or local route by
                                        // its path.
                                        if (position < songsItems.size() - 1) {
                                            position++;
                                        } else {
                                            position = 0;
                                        }

                                        if (songsItems.get(position).getFilePath().endsWith(".txt")) {
                                            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                            if (connectivityManager != null) {
                                                try {
                                                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                                                    if (activeNetwork == null || !activeNetwork.isConnected()) {
                                                        Toast.makeText(MediaPlayerService.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                                                        return;
                                                    }
                                                    try {
                                                        currentYTLink = songsItems.get(position).getSongUrl();
                                                        try {
                                                            if (mMediaPlayer != null) {
                                                                if (mMediaPlayer.isPlaying()) {
                                                                    mMediaPlayer.reset();
                                                                } else {
                                                                    mMediaPlayer.stop();
                                                                    mMediaPlayer.release();
                                                                    mMediaPlayer = null;
                                                                }
                                                            }
                                                        } catch (RuntimeException e) {
                                                            e.printStackTrace();
                                                        }
                                                        try {
                                                            bitmap = null;
                                                            Picasso.get()
                                                                    .load(songsItems.get(position).getImageResource())
                                                                    .error(R.drawable.standard_song_icon144x144)
                                                                    .into(thumbnailTarget = new Target() {
                                                                        @Override
                                                                        public void onBitmapLoaded(Bitmap resource, Picasso.LoadedFrom from) {
                                                                            bitmap = resource;
                                                                        }

                                                                        @Override
                                                                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                                                                        }

                                                                        @Override
                                                                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                                                                        }
                                                                    });
                                                        } catch (RuntimeException e1) {
                                                            e1.printStackTrace();
                                                        }
                                                        if (mediaPlayerServiceListener != null) {
                                                            mediaPlayerServiceListener.onInitOnlineMusic();
                                                        }
                                                        initOnlineMusic(position);
                                                    } catch (RuntimeException e) {
                                                        e.printStackTrace();
                                                    }
                                                } catch (RuntimeException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else {
                                            initMusicPlayer(position);
                                            buildNotification(generateAction(R.drawable.ic_pause_vector, "Pause", ACTION_PAUSE));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onReady(@NonNull YouTubePlayer youTubePlayer) {

                    }

                    @Override
                    public void onCurrentSecond(@NonNull YouTubePlayer youTubePlayer, float second) {
                        if (mediaPlayerServiceListener != null) {
                            mediaPlayerServiceListener.onCurrentSecond(second);
                        }
                    }

                    @Override
                    public void onVideoDuration(@NonNull YouTubePlayer youTubePlayer, float duration) {
                        MyApplication.isVideoPlaying = true;
                        MyApplication.curVideoDur = (int) duration;
                        if (mediaPlayerServiceListener != null) {
                            mediaPlayerServiceListener.onVideoDuration(duration);
                        }
                    }

                    @Override
                    public void onPlaybackQualityChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlaybackQuality playbackQuality) {

                    }

                    @Override
                    public void onPlaybackRateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlaybackRate playbackRate) {

                    }

                    @Override
                    public void onError(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerError playerError) {

                    }

                    @Override
                    public void onApiChange(@NonNull YouTubePlayer youTubePlayer) {

                    }

                    @Override
                    public void onVideoId(@NonNull YouTubePlayer youTubePlayer, @NonNull String videoId) {

                    }

                    @Override
                    public void onVideoLoadedFraction(@NonNull YouTubePlayer youTubePlayer, float loadedFraction) {

                    }
                };
                // Without a player there is nothing to resume, and no notification is built on
                // this route.
                if (youTubePlayer != null) {
                    youTubePlayer.addListener(youTubePlayerListener);
                    youTubePlayer.play();
                    buildNotification(generateAction(R.drawable.ic_pause_vector, "Pause", ACTION_PAUSE));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Play callback of both sessions; it toggles rather than only playing. A local player is
     * paused when playing and started otherwise. A video toggles on MyApplication.isVideoPlaying,
     * but only while the keyguard is unlocked, so session commands leave a video alone on the lock
     * screen. Each route informs the screen and rebuilds the notification with the opposite
     * button.
     */
    public void OnPlayEvent() {
        try {
            // Any value other than "Audio" is treated as video.
            if (MyApplication.nowPlayingType.equals("Audio")) {
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    isPaused = true;
                    if (mediaPlayerServiceListener != null) {
                        mediaPlayerServiceListener.onPause();
                    }
                    buildNotification(generateAction(R.drawable.ic_play_arrow, "Play", ACTION_PLAY));
                } else if (mMediaPlayer != null) {
                    mMediaPlayer.start();
                    isPaused = false;
                    if (mediaPlayerServiceListener != null) {
                        mediaPlayerServiceListener.onPlay();
                    }
                    buildNotification(generateAction(R.drawable.ic_pause_vector, "Pause", ACTION_PAUSE));
                }
            } else {
                KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                if (km != null) {
                    // A locked keyguard, or a missing KeyguardManager, makes this a no-op for
                    // video: no toggle, no listener call, no notification rebuild.
                    if (!km.isKeyguardLocked()) {
                        try {
                            if (youTubePlayer != null) {
                                if (MyApplication.isVideoPlaying) {
                                    isPaused = true;
                                    youTubePlayer.pause();
                                    if (mediaPlayerServiceListener != null) {
                                        mediaPlayerServiceListener.onPause();
                                    }
                                    buildNotification(generateAction(R.drawable.ic_play_arrow, "Play", ACTION_PLAY));
                                } else {
                                    isPaused = false;
                                    youTubePlayer.play();
                                    if (mediaPlayerServiceListener != null) {
                                        mediaPlayerServiceListener.onPlay();
                                    }
                                    buildNotification(generateAction(R.drawable.ic_pause_vector, "Pause", ACTION_PAUSE));
                                }
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), R.string.error_occurred, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), R.string.error_occurred, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pause callback of both sessions; it toggles exactly as OnPlayEvent does, with one extra step
     * at the end for video.
     */
    public void OnPauseEvent() {
        try {
            if (MyApplication.nowPlayingType.equals("Audio")) {
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    isPaused = true;
                    if (mediaPlayerServiceListener != null) {
                        mediaPlayerServiceListener.onPause();
                    }
                    buildNotification(generateAction(R.drawable.ic_play_arrow, "Play", ACTION_PLAY));
                } else if (mMediaPlayer != null) {
                    mMediaPlayer.start();
                    isPaused = false;
                    if (mediaPlayerServiceListener != null) {
                        mediaPlayerServiceListener.onPlay();
                    }
                    buildNotification(generateAction(R.drawable.ic_pause_vector, "Pause", ACTION_PAUSE));
                }
            } else {
                KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                if (km != null) {
                    if (!km.isKeyguardLocked()) {
                        try {
                            if (youTubePlayer != null) {
                                if (MyApplication.isVideoPlaying) {
                                    isPaused = true;
                                    youTubePlayer.pause();
                                    if (mediaPlayerServiceListener != null) {
                                        mediaPlayerServiceListener.onPause();
                                    }
                                    buildNotification(generateAction(R.drawable.ic_play_arrow, "Play", ACTION_PLAY));
                                } else {
                                    isPaused = false;
                                    youTubePlayer.play();
                                    if (mediaPlayerServiceListener != null) {
                                        mediaPlayerServiceListener.onPlay();
                                    }
                                    buildNotification(generateAction(R.drawable.ic_pause_vector, "Pause", ACTION_PAUSE));
                                }
                            }
                            // Runs after the toggle, so its notification is the one left showing:
                            // Pause when screenWasLocked was set, which is then cleared, and Play
                            // otherwise. This happens even when no YouTube player exists.
                            if (MyApplication.screenWasLocked) {
                                MyApplication.screenWasLocked = false;
                                buildNotification(generateAction(R.drawable.ic_pause_vector, "Pause", ACTION_PAUSE));
                            } else {
                                buildNotification(generateAction(R.drawable.ic_play_arrow, "Play", ACTION_PLAY));
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), R.string.error_occurred, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), R.string.error_occurred, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves to the next index with wrap-around and starts that item. It returns false, with
     * position unchanged, only when the target is online and isLocked is true. Every other outcome
     * returns true, including a missing connection, where position is also kept. songsItems must
     * be non-empty, because the lookups before the try are not guarded.
     */
    public boolean skipToNext(boolean isLocked) {
        int prev = position;
        if (position < songsItems.size() - 1) {
            position++;
        } else {
            position = 0;
        }

        // Example: 4 items, position 3, item 0 online, keyguard locked: position goes to 0, is set
        // back to 3, and false is returned, so the session callbacks skip the notification
        // rebuild.
        if (songsItems.get(position).getFilePath().endsWith(".txt") && isLocked) {
            position = prev;
            return false;
        }

        // The local player is released before the connection check, so without a connection the
        // old song has already stopped although position is restored.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        try {
            if (songsItems.get(position).getFilePath().endsWith(".txt")) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // With no ConnectivityManager nothing starts, and true is returned with position
                // already advanced.
                if (connectivityManager != null) {
                    try {
                        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                        if (activeNetwork == null || !activeNetwork.isConnected()) {
                            Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                            // Returns true with position kept, as nothing new plays.
                            position = prev;
                            return true;
                        }
                        try {
                            currentYTLink = songsItems.get(position).getSongUrl();
                            try {
                                if (mMediaPlayer != null) {
                                    if (mMediaPlayer.isPlaying()) {
                                        mMediaPlayer.reset();
                                    } else {
                                        mMediaPlayer.stop();
                                        mMediaPlayer.release();
                                        mMediaPlayer = null;
                                    }
                                }
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                            try {
                                bitmap = null;
                                Picasso.get()
                                        .load(songsItems.get(position).getImageResource())
                                        .error(R.drawable.standard_song_icon144x144)
                                        .into(thumbnailTarget = new Target() {
                                            @Override
                                            public void onBitmapLoaded(Bitmap resource, Picasso.LoadedFrom from) {
                                                bitmap = resource;
                                            }

                                            @Override
                                            public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                                            }

                                            @Override
                                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                                            }
                                        });
                            } catch (RuntimeException e1) {
                                e1.printStackTrace();
                            }
                            if (mediaPlayerServiceListener != null) {
                                mediaPlayerServiceListener.onInitOnlineMusic();
                            }
                            initOnlineMusic(position);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            Toast.makeText(this, R.string.error_occurred_while_loading, Toast.LENGTH_SHORT).show();
                        }
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // The notification is not built here; the session callbacks in this class rebuild
                // it when this returns true.
                initMusicPlayer(position);
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            ex.printStackTrace();
            Toast.makeText(this, R.string.error_occurred_while_loading, Toast.LENGTH_SHORT).show();
        } catch (RuntimeException e1) {
            e1.printStackTrace();
            Toast.makeText(this, R.string.error_occurred_while_loading, Toast.LENGTH_SHORT).show();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return true;
    }

    /**
     * Moves to the previous index and starts that item: position 0 or below wraps to the last
     * index, so with 4 items 0 becomes 3. It returns false, with position restored, only for an
     * online target while locked; the other outcomes return true, and a missing connection also
     * restores position. songsItems must be non-empty, as the lookup before the try is not
     * guarded.
     */
    public boolean skipToPrev(boolean isLocked) {
        int prev = position;
        if (position <= 0) {
            position = songsItems.size() - 1;
        } else {
            position--;
        }

        if (songsItems.get(position).getFilePath().endsWith(".txt") && isLocked) {
            position = prev;
            return false;
        }

        // As in skipToNext, the local player is already released by the time a failed connection
        // check restores position.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        try {
            if (songsItems.get(position).getFilePath().endsWith(".txt")) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    try {
                        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                        if (activeNetwork == null || !activeNetwork.isConnected()) {
                            Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                            position = prev;
                            return true;
                        }
                        try {
                            currentYTLink = songsItems.get(position).getSongUrl();
                            try {
                                if (mMediaPlayer != null) {
                                    if (mMediaPlayer.isPlaying()) {
                                        mMediaPlayer.reset();
                                    } else {
                                        mMediaPlayer.stop();
                                        mMediaPlayer.release();
                                        mMediaPlayer = null;
                                    }
                                }
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                            try {
                                bitmap = null;
                                Picasso.get()
                                        .load(songsItems.get(position).getImageResource())
                                        .error(R.drawable.standard_song_icon144x144)
                                        .into(thumbnailTarget = new Target() {
                                            @Override
                                            public void onBitmapLoaded(Bitmap resource, Picasso.LoadedFrom from) {
                                                bitmap = resource;
                                            }

                                            @Override
                                            public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                                            }

                                            @Override
                                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                                            }
                                        });
                            } catch (RuntimeException e1) {
                                e1.printStackTrace();
                            }
                            if (mediaPlayerServiceListener != null) {
                                mediaPlayerServiceListener.onInitOnlineMusic();
                            }
                            initOnlineMusic(position);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            Toast.makeText(this, R.string.error_occurred_while_loading, Toast.LENGTH_SHORT).show();
                        }
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                initMusicPlayer(position);
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            ex.printStackTrace();
            Toast.makeText(this, R.string.error_occurred_while_loading, Toast.LENGTH_SHORT).show();
        } catch (RuntimeException e1) {
            e1.printStackTrace();
            Toast.makeText(this, R.string.error_occurred_while_loading, Toast.LENGTH_SHORT).show();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return true;
    }

    /**
     * Toggle for a bound screen: the same steps as OnPlayEvent, but without the keyguard check for
     * video and without catching exceptions, so a video can be toggled while the keyguard is
     * locked.
     */
    public void playPause() {
        if (MyApplication.nowPlayingType.equals("Audio")) {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                isPaused = true;
                if (mediaPlayerServiceListener != null) {
                    mediaPlayerServiceListener.onPause();
                }
                buildNotification(generateAction(R.drawable.ic_play_arrow, "Play", ACTION_PLAY));
            } else if (mMediaPlayer != null) {
                mMediaPlayer.start();
                isPaused = false;
                if (mediaPlayerServiceListener != null) {
                    mediaPlayerServiceListener.onPlay();
                }
                buildNotification(generateAction(R.drawable.ic_pause_vector, "Pause", ACTION_PAUSE));
            }
        } else {
            if (youTubePlayer != null) {
                if (MyApplication.isVideoPlaying) {
                    isPaused = true;
                    youTubePlayer.pause();
                    if (mediaPlayerServiceListener != null) {
                        mediaPlayerServiceListener.onPause();
                    }
                    buildNotification(generateAction(R.drawable.ic_play_arrow, "Play", ACTION_PLAY));
                } else {
                    isPaused = false;
                    youTubePlayer.play();
                    if (mediaPlayerServiceListener != null) {
                        mediaPlayerServiceListener.onPlay();
                    }
                    buildNotification(generateAction(R.drawable.ic_pause_vector, "Pause", ACTION_PAUSE));
                }
            }
        }
    }

    /**
     * Tears playback down and ends the service: the screen hears onStop first, the local player is
     * released, the YouTube player is paused and detached and the overlay closed, the noisy
     * receiver is unregistered, and the service leaves the foreground and calls stopSelf. The
     * sessions, the screen receiver and the call listener stay until onDestroy.
     */
    public void stop() {
        try {
            if (mediaPlayerServiceListener != null) {
                mediaPlayerServiceListener.onStop();
            }
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            if (videoView != null) {
                try {
                    if (youTubePlayer != null && youTubePlayerListener != null) {
                        youTubePlayer.pause();
                        youTubePlayer.removeListener(youTubePlayerListener);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                if (floatingLayout != null && floatingLayout.isShow()) {
                    floatingLayout.close();
                }
            }
            // A second stop finds the receiver already unregistered; the IllegalArgumentException
            // this throws is caught so the remaining steps still run.
            try {
                unregisterReceiver(becomingNoisyReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            if (foregroundIsCalled) {
                foregroundIsCalled = false;
                stopForeground(true);
            }
            // stopSelf ends the started state; while a client is still bound, the system keeps the
            // service alive until it unbinds.
            stopSelf();
        } catch (NullPointerException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), R.string.error_occurred, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binder for clients in the same process: getService hands out the service itself, so clients
     * call its public methods and read its fields directly.
     */
    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    /**
     * Builds the notification with a Pause button, which also moves the service into the
     * foreground.
     */
    public void startNotification() {
        buildNotification(generateAction(R.drawable.ic_pause_vector, "Pause", ACTION_PAUSE));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the static framework session with the service; the notification's buttons reach
        // it through mController until then, with or without a bound screen.
        mSession.release();
        // What onCreate set up goes with the service as well.
        mediaSessionHeadphones.release();
        // Unregisters the screen receiver and stops call-state callbacks with LISTEN_NONE; the
        // noisy receiver is left to stop.
        unregisterReceiver(screenReceiver);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
    }

    /**
     * Returns the base result, false, so onRebind is not called when a client binds again; a
     * started service keeps running after the last unbind.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Fires on ACTION_AUDIO_BECOMING_NOISY, sent when audio output is about to fall back to the
     * speaker, for example when headphones are unplugged. A playing local song is paused; a video
     * is paused whenever a player exists, without checking isVideoPlaying. phoneWasPlaying is set
     * whenever something was paused, and the notification shows Play even when nothing was.
     */
    private BroadcastReceiver becomingNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (MyApplication.nowPlayingType.equals("Audio")) {
                    if (mMediaPlayer != null) {
                        if (mMediaPlayer.isPlaying()) {
                            mMediaPlayer.pause();
                            isPaused = true;
                            if (mediaPlayerServiceListener != null) {
                                mediaPlayerServiceListener.onHeadphonesRemoved();
                            }
                            phoneWasPlaying = true;
                        }
                    }
                } else {
                    if (youTubePlayer != null) {
                        youTubePlayer.pause();
                        isPaused = true;
                        if (mediaPlayerServiceListener != null) {
                            mediaPlayerServiceListener.onHeadphonesRemoved();
                        }
                        phoneWasPlaying = true;
                    }
                }
                buildNotification(generateAction(R.drawable.ic_play_arrow, "Play", ACTION_PLAY));

            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Registered in onCreate and unregistered in stop, not in onDestroy.
     */
    private void registerBecomingNoisyReceiver() {
        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(becomingNoisyReceiver, intentFilter);
    }


    /**
     * Listens for call state. RINGING pauses playback the same way an unplug does and sets
     * ongoingCall; a later IDLE, with phoneWasPlaying set, toggles playback back on. Only these
     * two states are handled, so a call that never rings, such as an outgoing one, changes nothing
     * here.
     */
    private void callStateListener() {
        telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        try {
                            if (MyApplication.nowPlayingType.equals("Audio")) {
                                if (mMediaPlayer != null) {
                                    if (mMediaPlayer.isPlaying()) {
                                        mMediaPlayer.pause();
                                        isPaused = true;
                                        if (mediaPlayerServiceListener != null) {
                                            mediaPlayerServiceListener.onHeadphonesRemoved();
                                        }
                                        phoneWasPlaying = true;
                                    }
                                }
                            } else {
                                if (youTubePlayer != null) {
                                    youTubePlayer.pause();
                                    isPaused = true;
                                    if (mediaPlayerServiceListener != null) {
                                        mediaPlayerServiceListener.onHeadphonesRemoved();
                                    }
                                    phoneWasPlaying = true;
                                }
                            }
                            buildNotification(generateAction(R.drawable.ic_play_arrow, "Play", ACTION_PLAY));
                            ongoingCall = true;
                        } catch (RuntimeException e1) {
                            // On failure the same pause steps run once more, and a second failure
                            // is only logged.
                            e1.printStackTrace();
                            try {
                                if (MyApplication.nowPlayingType.equals("Audio")) {
                                    if (mMediaPlayer != null) {
                                        if (mMediaPlayer.isPlaying()) {
                                            mMediaPlayer.pause();
                                            isPaused = true;
                                            if (mediaPlayerServiceListener != null) {
                                                mediaPlayerServiceListener.onHeadphonesRemoved();
                                            }
                                            phoneWasPlaying = true;
                                        }
                                    }
                                } else {
                                    if (youTubePlayer != null) {
                                        youTubePlayer.pause();
                                        isPaused = true;
                                        if (mediaPlayerServiceListener != null) {
                                            mediaPlayerServiceListener.onHeadphonesRemoved();
                                        }
                                        phoneWasPlaying = true;
                                    }
                                }
                                buildNotification(generateAction(R.drawable.ic_play_arrow, "Play", ACTION_PLAY));
                                ongoingCall = true;
                            } catch (RuntimeException e2) {
                                e2.printStackTrace();
                            }
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        try {
                            // Both flags are cleared before the toggle, so a later idle event
                            // without a new ring does nothing. The local player was paused at the
                            // ring, so the toggle usually finds it stopped and starts it again.
                            if (ongoingCall && phoneWasPlaying) {
                                ongoingCall = false;
                                phoneWasPlaying = false;
                                if (MyApplication.nowPlayingType.equals("Audio")) {
                                    if (mMediaPlayer != null) {
                                        if (mMediaPlayer.isPlaying()) {
                                            mMediaPlayer.pause();
                                            isPaused = true;
                                            if (mediaPlayerServiceListener != null) {
                                                mediaPlayerServiceListener.onPause();
                                            }
                                            buildNotification(generateAction(R.drawable.ic_play_arrow, "Play", ACTION_PLAY));
                                        } else if (mMediaPlayer != null) {
                                            mMediaPlayer.start();
                                            isPaused = false;
                                            if (mediaPlayerServiceListener != null) {
                                                mediaPlayerServiceListener.onPlay();
                                            }
                                            buildNotification(generateAction(R.drawable.ic_pause_vector, "Pause", ACTION_PAUSE));
                                        }
                                    }
                                } else {
                                    if (youTubePlayer != null) {
                                        if (MyApplication.isVideoPlaying) {
                                            isPaused = true;
                                            youTubePlayer.pause();
                                            if (mediaPlayerServiceListener != null) {
                                                mediaPlayerServiceListener.onPause();
                                            }
                                            buildNotification(generateAction(R.drawable.ic_play_arrow, "Play", ACTION_PLAY));
                                        } else {
                                            isPaused = false;
                                            youTubePlayer.play();
                                            if (mediaPlayerServiceListener != null) {
                                                mediaPlayerServiceListener.onPlay();
                                            }
                                            buildNotification(generateAction(R.drawable.ic_pause_vector, "Pause", ACTION_PAUSE));
                                        }
                                    }
                                }
                            }
                        } catch (RuntimeException e1) {
                            e1.printStackTrace();
                            // A failure while resuming runs the ringing pause steps, which set
                            // ongoingCall and phoneWasPlaying again, so the next idle event tries
                            // to resume once more.
                            try {
                                if (MyApplication.nowPlayingType.equals("Audio")) {
                                    if (mMediaPlayer != null) {
                                        if (mMediaPlayer.isPlaying()) {
                                            mMediaPlayer.pause();
                                            isPaused = true;
                                            if (mediaPlayerServiceListener != null) {
                                                mediaPlayerServiceListener.onHeadphonesRemoved();
                                            }
                                            phoneWasPlaying = true;
                                        }
                                    }
                                } else {
                                    if (youTubePlayer != null) {
                                        youTubePlayer.pause();
                                        isPaused = true;
                                        if (mediaPlayerServiceListener != null) {
                                            mediaPlayerServiceListener.onHeadphonesRemoved();
                                        }
                                        phoneWasPlaying = true;
                                    }
                                }
                                buildNotification(generateAction(R.drawable.ic_play_arrow, "Play", ACTION_PLAY));
                                ongoingCall = true;
                            } catch (RuntimeException e2) {
                                e2.printStackTrace();
                            }
                        }
                        break;
                }
            }
        };
        try {
            // Without the phone-state permission, listen throws SecurityException; it is logged
            // and calls then never pause playback.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }


    /**
     * Callbacks from the service to the bound screen, registered through setListener. They fire
     * for commands from notifications, headsets and calls as well as from the screen itself.
     */
    public interface MediaPlayerServiceListener {
        /**
         * Video progress in seconds from the YouTube player; local songs do not report progress
         * through this method.
         */
        void onCurrentSecond(float second);

        /**
         * Video length in seconds as reported by the YouTube player, before truncation.
         */
        void onVideoDuration(float duration);

        /**
         * Duration in milliseconds from MediaPlayer.getDuration, plus the item's raw song time
         * text.
         */
        void onMediaPlayerPrepared(int duration, String songTime);

        /**
         * Also called when an incoming call pauses playback, not only when headphones are
         * unplugged.
         */
        void onHeadphonesRemoved();

        /**
         * onPlay and onPause follow each toggle, after the player has already been started or
         * paused.
         */
        void onPlay();

        void onPause();

        /**
         * Called first in stop, before any player is released.
         */
        void onStop();

        /**
         * Called after a local player has been created, and after a loaded local song is
         * continued.
         */
        void onSetupMusicPlayerSeekbar();

        /**
         * artist holds the tag, or the song time text before the bullet; the retriever arrives
         * with the song's data source set, and the service releases it only when no listener is
         * registered.
         */
        void onInitMusicPlayer(String artist, String songTitle, MediaMetadataRetriever retriever, int position);

        /**
         * Called before initOnlineMusic on every route that starts an online item.
         */
        void onInitOnlineMusic();

        /**
         * Called when an already-loaded video continues; the artist slot carries the song time
         * text.
         */
        void onInitPlayableOnlineMusic(String artist, String songTitle, int position);

        /**
         * artist may be null when the file has no artist tag; the retriever arrives with its data
         * source set.
         */
        void onInitPlayableMusic(String artist, String songTitle, MediaMetadataRetriever retriever, int position);

        /**
         * Called right before the service starts a new PlayerActivity, so a screen that is still
         * open can close first.
         */
        void onFinishActivity();

    }
}

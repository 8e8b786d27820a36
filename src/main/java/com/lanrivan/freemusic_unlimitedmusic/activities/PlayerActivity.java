/*
 * Runs the full-screen player: it starts and binds the media playback service, then mirrors that
 * service's state on screen. The mirrored state covers the title, artist, artwork, blurred
 * background, seek bar, timers, and the play, repeat, shuffle and favorite buttons. onCreate reads
 * the song queue and start index from the intent, waits for overlay permission where the platform
 * needs it, and starts the service. onServiceConnected installs a listener whose callbacks redraw
 * the screen for each local or online track, and only then calls initMediaPlayer. The activity and
 * the service read and write shared fields directly, such as position, songsItems, shouldShuffle,
 * shouldRepeat and the paused and finished flags. Favorites and the songs list are kept as one
 * small text file per song under the app's files directory.
 */
package com.lanrivan.freemusic_unlimitedmusic.activities;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrivan.freemusic_unlimitedmusic.MyApplication;
import com.lanrivan.freemusic_unlimitedmusic.R;
import com.lanrivan.freemusic_unlimitedmusic.adapters.SongsPlayerAdapter;
import com.lanrivan.freemusic_unlimitedmusic.bottomsheet.SleepTimerBottomSheet;
import com.lanrivan.freemusic_unlimitedmusic.items.SongsItem;
import com.lanrivan.freemusic_unlimitedmusic.service.MediaPlayerService;
import com.lanrivan.freemusic_unlimitedmusic.util.Constants;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import jp.wasabeef.picasso.transformations.BlurTransformation;

/**
 * The activity is its own gesture listener. Only onFling acts, and it only sees touches that reach
 * onTouchEvent and are passed to mGestureDetector.
 */
public class PlayerActivity extends AppCompatActivity implements GestureDetector.OnGestureListener {

    /**
     * The content description of this view holds the text "true" or "false" and serves as the
     * favorite state that the click handler reads. Every place that swaps the heart icon also
     * rewrites this text, so the two stay in step.
     */
    private ImageView favoriteImg;
    private ImageView repeatSongBtn;
    private ImageView shuffleSongBtn;
    private ImageView backgroundImg;

    /**
     * Identifies the list the player was opened from, taken from the intent (default 0) and also
     * passed to the service. 0 selects the search menus, 2 the favorites menus and 3 the playlist
     * menus. 1 selects the songs menus, and for the top menu so does any other value.
     */
    private int fromFragment;



    private TextView mSongTitle;
    private TextView nowPlayingArtist;

    private FloatingActionButton playFabBtn;


    private ProgressBar progressBar;


    private CardView imageCardView;

    private FrameLayout layoutImageVideo;

    /**
     * Start index taken from the intent, default 0. Once the service is bound, the current index
     * lives in mediaPlayerService.position and the click handlers read that instead.
     */
    private int position;

    private AdView mAdview;

    /**
     * Request code for the overlay-permission settings screen. onActivityResult compares against
     * it to know it should resume starting the service.
     */
    private int REQUEST_CODE = 5376;

    private ImageView bigSongIcon;
    private ImageView bigSongIconVideo;

    /**
     * Queue shown in the list and played by the service. Shuffling reorders it in place and copies
     * it into the service.
     */
    private ArrayList<SongsItem> songsItems;
    /**
     * Copy of the queue in intent order, kept so unshuffleSongs can restore it.
     */
    private ArrayList<SongsItem> unshuffledSongsItems;

    /**
     * Becomes true when onServiceConnected runs and false again on onServiceDisconnected.
     */
    private boolean serviceBound = false;
    /**
     * Initial shuffle wish from the intent. It only changes the icon here; onServiceConnected
     * copies it into the service.
     */
    private boolean shouldShuffle = false;
    /**
     * Set once the service listener has been detached, so onDestroy does not detach it a second
     * time.
     */
    private boolean serviceListenerDeleted = false;

    private TextView totalTimerText1;
    private TextView currentTimerText;
    private SeekBar mSeekBar;

    private SongsPlayerAdapter songsPlayerAdapter;

    private GestureDetector mGestureDetector;

    /**
     * Null until binding completes. Buttons are clickable before that, so each handler checks for
     * null and does nothing in the meantime.
     */
    private MediaPlayerService mediaPlayerService;

    /**
     * Builds the views and starts ad loading unless the user is subscribed. When the intent
     * carries extras, it copies the queue, restores shuffle and favorite state, and starts and
     * binds the service, possibly after an overlay-permission round trip. It then wires every
     * control. Without extras the activity just finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        //Init views
        mSeekBar = findViewById(R.id.seekBar);
        mSongTitle = findViewById(R.id.songLabel);
        nowPlayingArtist = findViewById(R.id.artistLabelTxt);
        // Tapping the artist opens SearchResultActivity, using the displayed artist text both as
        // the search query extra and as the toolbar title, with the charts flag false.
        nowPlayingArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent searchIntent = new Intent(PlayerActivity.this, SearchResultActivity.class);
                searchIntent.putExtra("urlResult",nowPlayingArtist.getText().toString()).putExtra("searchResult","").
                        putExtra("isFromCharts",false).putExtra("toolbarTitle",nowPlayingArtist.getText().toString());
                startActivity(searchIntent);
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }
        });
        // Selected state is what lets a marquee-ellipsized TextView scroll a long title.
        mSongTitle.setSelected(true);
        RecyclerView songsRV = findViewById(R.id.playerRecyclerView);

        ImageView playNext = findViewById(R.id.next);
        ImageView playPrev = findViewById(R.id.previous);
        ImageView backArrowBtn = findViewById(R.id.back_arrow_player);
        ImageView equalizerBtn = findViewById(R.id.equalizer_player);
        ImageView more_btnPlayer = findViewById(R.id.more_playerBtn);
        ImageView openYoutubeBtn = findViewById(R.id.open_youtube);
        playFabBtn = findViewById(R.id.pause1_player);
        backgroundImg = findViewById(R.id.backgroundImg);
        repeatSongBtn = findViewById(R.id.repeat_song_button);
        shuffleSongBtn = findViewById(R.id.shuffle_song_button);
        bigSongIcon = findViewById(R.id.big_songIconPlayer);
        imageCardView = findViewById(R.id.cardViewImage);

        bigSongIconVideo = findViewById(R.id.big_songIconVideo);
        layoutImageVideo = findViewById(R.id.layoutImageVideo);

        currentTimerText = findViewById(R.id.currentTime);
        totalTimerText1 = findViewById(R.id.totalTime1);


        progressBar = findViewById(R.id.progressBarActivity);

        favoriteImg = findViewById(R.id.favImg);
        // The detector reports back to this activity's OnGestureListener methods; onTouchEvent
        // feeds it the events.
        mGestureDetector = new GestureDetector(this, this);

        // The pause icon is shown from the start because opening the player starts playback.
        playFabBtn.setImageResource(R.drawable.ic_pause_vector);

        songsRV.setLayoutManager(new LinearLayoutManager(this));


        //Show ad if user is not subscriber
        if (!Constants.isSubscribed) {
            mAdview = findViewById(R.id.adViewPlayer);
            if (MyApplication.mobileAdsInitialized) {
                new Thread() {
                    @Override
                    public void run() {
                        final AdRequest adRequest = new AdRequest.Builder().build();
                        PlayerActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mAdview != null) {
                                    mAdview.setVisibility(View.VISIBLE);
                                    mAdview.loadAd(adRequest);
                                }
                            }
                        });
                    }
                }.start();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MobileAds.initialize(PlayerActivity.this, new OnInitializationCompleteListener() {
                            @Override
                            public void onInitializationComplete(InitializationStatus initializationStatus) {
                                MyApplication.mobileAdsInitialized = true;
                                final AdRequest adRequest = new AdRequest.Builder().build();
                                PlayerActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mAdview != null) {
                                            mAdview.setVisibility(View.VISIBLE);
                                            mAdview.loadAd(adRequest);
                                        }
                                    }
                                });
                            }
                        });
                    }
                }).start();
            }
        } else {
            // Subscribers get the ad view hidden with GONE, so it takes no layout space.
            mAdview = findViewById(R.id.adViewPlayer);
            mAdview.setVisibility(View.GONE);
        }

        //SEt player

        Bundle bundle = getIntent().getExtras();
        // A null bundle means no queue was passed, and the activity finishes at the bottom of
        // onCreate.
        if (bundle != null) {
            // getParcelableArrayList returns null when the key is missing. addAll then throws
            // NullPointerException, which shows an error toast and leaves the screen before
            // anything else touches the list.
            try {
                songsItems = bundle.getParcelableArrayList("songItems");
                unshuffledSongsItems = new ArrayList<>();
                unshuffledSongsItems.addAll(songsItems);
            } catch (NullPointerException e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                onBackPressed();
                return;
            }
            shouldShuffle = bundle.getBoolean("shouldShuffle", false);
            if (shouldShuffle) {
                shuffleSongBtn.setImageResource(R.drawable.ic_shuffle_pressed_vector);
            }

            // The index is used right away to read songsItems for the favorite icon, so it must be
            // inside the queue.
            position = bundle.getInt("pos", 0);
            fromFragment = bundle.getInt("fromFragment", 0);

            if (inFavorites(songsItems.get(position))) {
                favoriteImg.setImageResource(R.drawable.ic_favorite_pressed);
                favoriteImg.setContentDescription("true");
            } else {
                favoriteImg.setImageResource(R.drawable.ic_favorite);
                favoriteImg.setContentDescription("false");
            }

            // On Android 6.0 and later, the service starts only once overlay permission is held.
            // Without it, the settings screen opens and onActivityResult finishes the start-up. If
            // no settings screen exists, the service starts immediately anyway. On Android 8.0 and
            // later, startForegroundService is used, since plain background starts are restricted
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, REQUEST_CODE);

                    }catch (ActivityNotFoundException e){
                        e.printStackTrace();
                        Intent playerServiceIntent = new Intent(PlayerActivity.this, MediaPlayerService.class);
                        playerServiceIntent.putExtra("songItems", songsItems).putExtra("pos", position).
                                putExtra("fromFragment", fromFragment);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(playerServiceIntent);
                        } else {
                            startService(playerServiceIntent);
                        }
                        // BIND_AUTO_CREATE delivers the binder to serviceConnection. Until that
                        // callback runs, mediaPlayerService stays null.
                        bindService(playerServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                    }

                } else {
                    Intent playerServiceIntent = new Intent(PlayerActivity.this, MediaPlayerService.class);
                    playerServiceIntent.putExtra("songItems", songsItems).putExtra("pos", position).
                            putExtra("fromFragment", fromFragment);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(playerServiceIntent);
                    } else {
                        startService(playerServiceIntent);
                    }
                    bindService(playerServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                }
            } else {
                Intent playerServiceIntent = new Intent(PlayerActivity.this, MediaPlayerService.class);
                playerServiceIntent.putExtra("songItems", songsItems).putExtra("pos", position).
                        putExtra("fromFragment", fromFragment);
                startService(playerServiceIntent);
                bindService(playerServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            }


            // The adapter receives the queue and the index to highlight. Listener callbacks later
            // move the highlight with setCurrentPos.
            songsPlayerAdapter = new SongsPlayerAdapter(songsItems, position);
            songsRV.setAdapter(songsPlayerAdapter);

            songsPlayerAdapter.setOnItemClickListener(new SongsPlayerAdapter.OnItemClickListener() {
                // Jumps to a row by setting the service index and re-initializing its player. The
                // service's listener callbacks then redraw the screen for that row.
                @Override
                public void onItemClick(int pos, View view) {
                    if (mediaPlayerService != null) {
                        mediaPlayerService.position = pos;
                        mediaPlayerService.initMediaPlayer();
                    }
                }

                @Override
                public void onAddClick(int pos, View view) {
                    switch (fromFragment) {
                        case 0: {
                            showPopup_search(view, pos);
                            break;
                        }
                        case 1: {
                            showPopup_songs(view, pos);

                            break;
                        }
                        case 2: {
                            showPopup_favorites(view, pos);

                            break;
                        }
                        case 3: {
                            showPopup_playlists(view, pos);
                            break;
                        }
                    }

                }
            });

            // Opens the service's currentYTLink with any app that handles ACTION_VIEW for it. If
            // none exists, the ActivityNotFoundException is only logged.
            openYoutubeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (mediaPlayerService != null) {
                            Uri webpage = Uri.parse(mediaPlayerService.currentYTLink);
                            Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, webpage);
                            startActivity(openUrlIntent);
                        }
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }

                }
            });

            playFabBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // playPause toggles in the service. The icon follows later through the
                    // listener's onPause and onPlay.
                    if (mediaPlayerService != null) {
                        mediaPlayerService.playPause();
                    }
                }
            });

            playNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaPlayerService != null) {
                        mediaPlayerService.skipToNext(false);
                    }
                }
            });

            playPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaPlayerService != null) {
                        mediaPlayerService.skipToPrev(false);
                    }
                }
            });

            backArrowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // resolveActivity returns null when no app offers an audio-effect panel. Checking it
            // first avoids an ActivityNotFoundException and shows a toast instead.
            equalizerBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(intent, 1);
                        overridePendingTransition(android.R.anim.fade_in
                                , android.R.anim.fade_out);
                    } else {
                        Toast.makeText(PlayerActivity.this, "No device equalizer has found",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Reads the favorite state from the content description and acts on the song at the
            // service's current index, not on the start index.
            favoriteImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaPlayerService != null) {
                        if (favoriteImg.getContentDescription().equals("false")) {
                            addNewSongToFavorites(songsItems.get(mediaPlayerService.position), true);

                        } else {
                            removeSongFromFavorites(songsItems.get(mediaPlayerService.position));
                        }
                    }
                }
            });

            // Java matches case labels regardless of where they appear. The default arm placed
            // before cases 2 and 3 therefore only catches 1 and unmatched values.
            switch (fromFragment) {
                case 0: {
                    more_btnPlayer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPopup_player_search(v);
                        }
                    });
                    break;
                }
                default: {
                    more_btnPlayer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPopup_player_songs(v);
                        }
                    });
                    break;
                }
                case 2: {
                    more_btnPlayer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPopup_player_favorites(v);
                        }
                    });
                    break;
                }
                case 3: {
                    more_btnPlayer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPopup_player_playlists(v);
                        }
                    });
                    break;
                }
            }

            repeatSongBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    repeatSong();
                }
            });
            shuffleSongBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shuffleSongPressed();
                }
            });
        } else {
            // No extras means there is no queue to play, so the screen closes immediately.
            finish();
        }
    }

    /**
     * Receives the service's local binder. The listener is installed before initMediaPlayer runs,
     * so the first track's callbacks already reach this screen. On each connection the repeat icon
     * is read from the service and the shuffle flag is written to it.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
            mediaPlayerService = binder.getService();
            serviceBound = true;
            // Tells the service a player screen is attached again. onBackPressed, onDestroy and
            // the listener's onStop set it back to true.
            mediaPlayerService.playerActivityDestroyed = false;
            mediaPlayerService.setListener(new MediaPlayerService.MediaPlayerServiceListener() {
                // Redraws the screen for a local audio track at pos. It resets the service's
                // finished and paused flags, clears the old seek listener and highlights the row.
                // It then shows the artwork card instead of the video frame, sets the favorite
                // icon, artwork and blurred background, fills in title and artist, and asks the
                // service to post its notification. A RuntimeException stops the rest of the
                // redraw and is only logged.
                @Override
                public void onInitMusicPlayer(String artistName, String audioName, MediaMetadataRetriever mm, int pos) {
                    try {
                        mediaPlayerService.audioFinished = false;
                        mediaPlayerService.videoFinished = true;
                        mediaPlayerService.isPaused = false;
                        if (mSeekBar != null) {
                            // Detaching the previous listener stops drags from seeking while the
                            // new track is being set up. onSetupMusicPlayerSeekbar attaches the
                            // listener for this track.
                            mSeekBar.setOnSeekBarChangeListener(null);
                        }
                        if (songsPlayerAdapter != null) {
                            songsPlayerAdapter.setCurrentPos(pos);
                            songsPlayerAdapter.notifyDataSetChanged();
                            progressBar.setVisibility(View.GONE);
                            imageCardView.setVisibility(View.VISIBLE);
                            layoutImageVideo.setVisibility(View.INVISIBLE);

                        }
                        // The shared nowPlayingType is set to "Audio" here, "Video" for online
                        // items, and cleared to empty by the listener's onStop.
                        MyApplication.nowPlayingType = "Audio";


                        mediaPlayerService.audioFinished = false;
                        mediaPlayerService.videoFinished = true;
                        mediaPlayerService.isPaused = false;
                        if (inFavorites(songsItems.get(pos))) {
                            favoriteImg.setImageResource(R.drawable.ic_favorite_pressed);
                            favoriteImg.setContentDescription("true");

                        } else {
                            favoriteImg.setImageResource(R.drawable.ic_favorite);
                            favoriteImg.setContentDescription("false");
                        }

                        try {


                            // The embedded picture only decides which branch runs. The rounded
                            // icon is built from the service's bitmap, while the raw bytes are
                            // saved to a file so Picasso can load them for the blurred background.
                            byte[] data = mm.getEmbeddedPicture();


                            if (data != null) {


                                // A corner radius of 6 is in pixels, applied to the bitmap the
                                // service already decoded.
                                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(
                                        MyApplication.getAppResources(), mediaPlayerService.bitmap);
                                roundedBitmapDrawable.setCornerRadius(6);
                                if (bigSongIcon != null) {
                                    bigSongIcon.setImageDrawable(roundedBitmapDrawable);


                                    bigSongIcon.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                                }
                                // The file name is keyed by queue index, so pos 3 always uses
                                // image3.png in the app files directory. Any earlier file of that
                                // name is removed first.
                                File file = new File(getFilesDir(), "image" + pos + ".png");

                                if (file.exists()) {
                                    file.delete();
                                }


                                FileOutputStream fos;
                                try {
                                    fos = new FileOutputStream(file.getPath());
                                    fos.write(data);
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                // fit() sizes the decode to backgroundImg. BlurTransformation then
                                // blurs with radius 100 and sampling 100 before the image is
                                // shown.
                                Picasso.get().load(file).fit().transform(new BlurTransformation(PlayerActivity.this, 100, 100)).into(backgroundImg);

                            } else {
                                // With no embedded art, the default icon and the plain background
                                // color are shown.
                                if (bigSongIcon != null) {
                                    bigSongIcon.setImageResource(R.drawable.player_default_icon);

                                    backgroundImg.setImageResource(R.color.playerActivityBackground);
                                }

                            }
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            if (bigSongIcon != null) {
                                bigSongIcon.setImageResource(R.drawable.player_default_icon);

                                backgroundImg.setImageResource(R.color.playerActivityBackground);
                            }
                        }
                        if (mSongTitle != null) {
                            mSongTitle.setText(audioName);
                            nowPlayingArtist.setText(artistName);
                        }

                        // The notification is started last, after the screen already shows the new
                        // track.
                        mediaPlayerService.startNotification();

                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }

                // Redraws the screen for an online item. It stores the item's URL as
                // currentYTLink, swaps the artwork card for the video frame with a thumbnail, and
                // marks nowPlayingType as "Video". Artist, background and title are taken from the
                // queue item at the service's index, not from callback arguments.
                @Override
                public void onInitOnlineMusic() {
                    try {

                        // currentYTLink is also what the open button launches and what
                        // shuffleSongPressed searches for when the queue comes from search.
                        mediaPlayerService.currentYTLink = songsItems.get(mediaPlayerService.position).getSongUrl();


                        if (mSeekBar != null) {
                            mSeekBar.setOnSeekBarChangeListener(null);
                        }


                        if (songsPlayerAdapter != null) {
                            songsPlayerAdapter.setCurrentPos(mediaPlayerService.position);

                            songsPlayerAdapter.notifyDataSetChanged();

                        }
                        if (progressBar!=null) {
                            progressBar.setVisibility(View.GONE);
                        }



                        if (bigSongIcon != null) {

                            imageCardView.setVisibility(View.INVISIBLE);
                            layoutImageVideo.setVisibility(View.VISIBLE);

                            try {
                                // Replaces hqdefault.jpg with mqdefault.jpg in the thumbnail URL.
                                // A URL without that name is loaded unchanged.
                                String thumbUrl = songsItems.get(mediaPlayerService.position).getImageResource().replace("hqdefault.jpg", "mqdefault.jpg");
                                Picasso.get().load(thumbUrl).into(bigSongIconVideo);
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                        }

                        MyApplication.nowPlayingType = "Video";
                        // The flags are the opposite of the audio case. With audioFinished true,
                        // the local-player polling loop from an earlier audio track exits once
                        // that player stops.
                        mediaPlayerService.audioFinished = true;
                        mediaPlayerService.videoFinished = false;
                        if (inFavorites(songsItems.get(mediaPlayerService.position))) {
                            favoriteImg.setImageResource(R.drawable.ic_favorite_pressed);
                            favoriteImg.setContentDescription("true");

                        } else {
                            favoriteImg.setImageResource(R.drawable.ic_favorite);
                            favoriteImg.setContentDescription("false");
                        }

                        try {


                            // Starts as the text "null", so a failed lookup still leaves a string
                            // to test and show.
                            String artistText = "null";
                            try {
                                artistText = songsItems.get(mediaPlayerService.position).getSongTime();


                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }


                            if (backgroundImg != null) {
                                try {

                                    // For a song time text like "Band • 3:45", split gives "Band "
                                    // and " 3:45", and only the first part is shown as the artist,
                                    // trailing space included. A null text throws inside this try
                                    // and shows "<unknown>".
                                    if (artistText.contains("•")) {

                                        String[] artistNamesBySplit = artistText.split("•");


                                        String artistName = artistNamesBySplit[0];
                                        nowPlayingArtist.setText(artistName);

                                    } else {
                                        nowPlayingArtist.setText(artistText);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    nowPlayingArtist.setText("<unknown>");
                                }
                                // The blurred background uses the item's full thumbnail URL, while
                                // the small video frame uses the swapped one.
                                Picasso.get().load(songsItems.get(mediaPlayerService.position).getImageResource()).fit().transform(new BlurTransformation(PlayerActivity.this, 100, 100)).into(backgroundImg);
                            }

                            String songName = "null";
                            try {
                                songName = songsItems.get(mediaPlayerService.position).getSongTitle();
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                            if (mSongTitle != null) {
                                mSongTitle.setText(songName);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Playback is marked unpaused only after the notification has been
                        // started.
                        mediaPlayerService.startNotification();
                        mediaPlayerService.isPaused = false;


                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }

                }

                // A second redraw path for a local track. Unlike onInitMusicPlayer, it restores
                // the repeat and shuffle icons from the service, sets the seek maximum from the
                // player, shows the playing icon, and parses artist and total time from the item's
                // text. Everything after the row highlight runs only when mSeekBar exists.
                @Override
                public void onInitPlayableMusic(String artistName, String audioName, MediaMetadataRetriever mm, int pos) {
                    try {
                        songsPlayerAdapter.setCurrentPos(pos);
                        songsPlayerAdapter.notifyDataSetChanged();
                        if (mSeekBar != null) {

                            mSeekBar.setOnSeekBarChangeListener(null);

                            if (mediaPlayerService.shouldRepeat) {
                                repeatSongBtn.setImageResource(R.drawable.ic_repeat_pressed);
                            }
                            if (mediaPlayerService.shouldShuffle) {
                                shuffleSongBtn.setImageResource(R.drawable.ic_shuffle_pressed_vector);
                            }

                            layoutImageVideo.setVisibility(View.INVISIBLE);
                            nowPlayingArtist.setText(artistName);


                            if (inFavorites(songsItems.get(pos))) {
                                favoriteImg.setImageResource(R.drawable.ic_favorite_pressed);
                                favoriteImg.setContentDescription("true");

                            } else {
                                favoriteImg.setImageResource(R.drawable.ic_favorite);
                                favoriteImg.setContentDescription("false");
                            }

                            try {


                                byte[] data = mm.getEmbeddedPicture();

                                if (data != null) {
                                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(
                                            MyApplication.getAppResources(), mediaPlayerService.bitmap);
                                    roundedBitmapDrawable.setCornerRadius(6);
                                    if (bigSongIcon != null) {
                                        bigSongIcon.setImageDrawable(roundedBitmapDrawable);

                                        bigSongIcon.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                                    }
                                    File file = new File(getFilesDir(), "image" + pos + ".png");

                                    if (file.exists()) {
                                        file.delete();
                                    }

                                    FileOutputStream fos;
                                    try {
                                        fos = new FileOutputStream(file.getPath());
                                        fos.write(data);
                                        fos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    Picasso.get().load(file).fit().transform(new BlurTransformation(PlayerActivity.this, 100, 100)).into(backgroundImg);

                                } else {
                                    if (bigSongIcon != null) {
                                        bigSongIcon.setImageResource(R.drawable.player_default_icon);

                                        backgroundImg.setImageResource(R.color.playerActivityBackground);
                                    }

                                }
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                                if (bigSongIcon != null) {
                                    bigSongIcon.setImageResource(R.drawable.player_default_icon);

                                    backgroundImg.setImageResource(R.color.playerActivityBackground);
                                }
                            }

                            mSongTitle.setText(audioName);


                            // The maximum is in milliseconds, the same unit as getCurrentPosition
                            // in the polling loop, so progress values line up.
                            mSeekBar.setMax(mediaPlayerService.mMediaPlayer.getDuration());

                            // "Band • 3:45" sets the artist to "Band " and the total to " 3:45".
                            // Text without "•" yields one element, so index 1 throws after the
                            // artist is already set, and the whole text goes to both labels.
                            // ArrayIndexOutOfBoundsException is caught first because it is a
                            // subclass of IndexOutOfBoundsException; the later catch only sees
                            // other index errors.
                            try {
                                nowPlayingArtist.setText(songsItems.get(pos).getSongTime().split("•")[0]);
                                totalTimerText1.setText(songsItems.get(pos).getSongTime().split("•")[1]);

                            } catch (ArrayIndexOutOfBoundsException e) {
                                e.printStackTrace();
                                totalTimerText1.setText(songsItems.get(pos).getSongTime());
                                nowPlayingArtist.setText(songsItems.get(pos).getSongTime());
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                                totalTimerText1.setText(songsItems.get(pos).getSongTime());
                                nowPlayingArtist.setText(songsItems.get(pos).getSongTime());
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                                nowPlayingArtist.setText(songsItems.get(pos).getSongTime());
                            }
                            progressBar.setVisibility(View.GONE);

                            playFabBtn.setImageResource(R.drawable.ic_pause_vector);
                        }
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }

                }

                // Redraws the screen for an online item with title and artist passed in. It
                // highlights the row, switches to the video frame, and restores the repeat and
                // shuffle icons. It then sets the favorite icon and blurred background and sizes
                // the seek bar from MyApplication.curVideoDur. Finally it installs a seek listener
                // that drives the service's youTubePlayer.
                @Override
                public void onInitPlayableOnlineMusic(String artistName, String audioName, int pos) {

                    try {
                        songsPlayerAdapter.setCurrentPos(pos);
                        songsPlayerAdapter.notifyDataSetChanged();
                        if (bigSongIcon != null) {

                            imageCardView.setVisibility(View.INVISIBLE);
                            layoutImageVideo.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }



                        if (mediaPlayerService.shouldRepeat) {
                            repeatSongBtn.setImageResource(R.drawable.ic_repeat_pressed);
                        }
                        if (mediaPlayerService.shouldShuffle) {
                            shuffleSongBtn.setImageResource(R.drawable.ic_shuffle_pressed_vector);
                        }


                        if (mSongTitle != null) {
                            mSongTitle.setText(audioName);
                        }

                        if (backgroundImg != null) {

                            if (inFavorites(songsItems.get(pos))) {
                                favoriteImg.setImageResource(R.drawable.ic_favorite_pressed);
                                favoriteImg.setContentDescription("true");

                            } else {
                                favoriteImg.setImageResource(R.drawable.ic_favorite);
                                favoriteImg.setContentDescription("false");
                            }
                            try {

                                // Only the part before the first "•" is shown, so "Band • 3:45"
                                // displays "Band ". Text without the separator is shown whole.
                                if (artistName.contains("•")) {

                                    String[] artistNamesBySplit = artistName.split("•");


                                    nowPlayingArtist.setText(artistNamesBySplit[0]);

                                } else {
                                    nowPlayingArtist.setText(artistName);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                nowPlayingArtist.setText("<unknown>");
                            }
                            Picasso.get().load(songsItems.get(pos).getImageResource()).fit().transform(new BlurTransformation(PlayerActivity.this, 100, 100)).into(backgroundImg);


                        }

                        if (playFabBtn != null) {

                            playFabBtn.setImageResource(R.drawable.ic_pause_vector);


                            // The online range is in seconds, which is why the label uses
                            // createTimerLabel rather than the millisecond variant. For example,
                            // 245 gives 4:05.
                            mSeekBar.setMax(MyApplication.curVideoDur);
                            totalTimerText1.setText(createTimerLabel(MyApplication.curVideoDur));
                            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                                    // Only user drags seek. The setProgress calls from
                                    // onCurrentSecond arrive with fromUser false and so do not
                                    // loop back into seekTo.
                                    if (fromUser) {
                                        try {
                                            mediaPlayerService.youTubePlayer.seekTo(progress);
                                            mSeekBar.setProgress(progress);
                                            if (currentTimerText != null) {
                                                currentTimerText.setText(createTimerLabel(progress));
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {

                                    // While this flag is set, onCurrentSecond stops moving the
                                    // thumb, so it does not jump away from the finger. Releasing
                                    // the thumb clears the flag.
                                    mediaPlayerService.isStartedDraggingSeekbar = true;


                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                    mediaPlayerService.isStartedDraggingSeekbar = false;


                                }
                            });


                            // The small video-frame image gets the mqdefault variant of the
                            // thumbnail URL, loaded without fit().
                            String thumbUrl = songsItems.get(pos).getImageResource().replace("hqdefault.jpg", "mqdefault.jpg");
                            Picasso.get().load(thumbUrl).into(bigSongIconVideo);

                        }

                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }


                }

                // Runs once the local player is ready. The seek maximum comes from the player's
                // own getDuration in milliseconds. The total label is the part after "•" in
                // artistName, or the whole text when there is no separator. Example: "Band • 3:45"
                // shows " 3:45", and "3:45" shows "3:45".
                @Override
                public void onMediaPlayerPrepared(int duration, String artistName) {


                    try {


                        if (mSeekBar != null) {
                            mSeekBar.setMax(mediaPlayerService.mMediaPlayer.getDuration());
                            try {
                                totalTimerText1.setText(artistName.split("•")[1]);
                            } catch (ArrayIndexOutOfBoundsException e) {
                                e.printStackTrace();
                                totalTimerText1.setText(artistName);
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                                totalTimerText1.setText(artistName);
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                                totalTimerText1.setText(artistName);
                            }
                        }


                        if (playFabBtn != null) {
                            playFabBtn.setImageResource(R.drawable.ic_pause_vector);
                        }
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }

                // Installs the seek listener for the local MediaPlayer, whose positions are in
                // milliseconds and labelled with createTimerLabelMP3. For example, a drag to
                // 125000 seeks there and shows 2:05. It then starts the polling thread described
                // below.
                @Override
                public void onSetupMusicPlayerSeekbar() {
                    if (mSeekBar != null) {
                        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                if (fromUser) {
                                    try {
                                        mediaPlayerService.mMediaPlayer.seekTo(progress);
                                        mSeekBar.setProgress(progress);
                                        if (currentTimerText != null) {
                                            currentTimerText.setText(createTimerLabelMP3(progress));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                                // The flag is set while the thumb is held. onCurrentSecond checks
                                // it; the polling loop below does not.
                                mediaPlayerService.isStartedDraggingSeekbar = true;


                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {

                                mediaPlayerService.isStartedDraggingSeekbar = false;

                            }
                        });
                    }
                    // Polls the MediaPlayer on a worker thread every 500 ms, playing or paused,
                    // and while it plays posts the label and thumb update to the UI thread. The
                    // loop ends when the service's player reference becomes null, or when playback
                    // is not running and audioFinished is set. Every exception is caught and the
                    // loop goes on, an interrupt included.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (mediaPlayerService.mMediaPlayer != null) {
                                try {
                                    if (mediaPlayerService.mMediaPlayer.isPlaying() && currentTimerText != null) {
                                        // The position is read on the worker thread and captured
                                        // in a local, so the posted Runnable shows the value from
                                        // this tick even if it runs later.
                                        int mCurrentPosition = mediaPlayerService.mMediaPlayer.getCurrentPosition();
                                        PlayerActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                currentTimerText.setText(createTimerLabelMP3(mCurrentPosition));
                                                mSeekBar.setProgress(mCurrentPosition);

                                            }
                                        });
                                    } else {
                                        // The loop breaks only when the player is not playing and
                                        // the audio flag says finished. A plain pause keeps it
                                        // alive, so progress resumes after play.
                                        if (mediaPlayerService.audioFinished) {
                                            break;
                                        }
                                    }
                                    // One tick every 500 ms, so labels move at most half a second
                                    // behind playback.
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (RuntimeException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();
                }

                // Progress from the online player in seconds, truncated to int: 83.7 becomes 83
                // and the label 1:23. Updates are skipped while the thumb is being dragged.
                @Override
                public void onCurrentSecond(float second) {


                    try {
                        if (currentTimerText != null && !mediaPlayerService.isStartedDraggingSeekbar) {
                            currentTimerText.setText(createTimerLabel((int) second));
                            mSeekBar.setProgress((int) second);
                        }
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }

                // Sets the seek range from the reported video length in seconds; 245.6 becomes a
                // maximum of 245 and the label 4:05. It also installs a seek listener identical to
                // the one in onInitPlayableOnlineMusic, replacing whatever listener was there.
                @Override
                public void onVideoDuration(float duration) {


                    try {


                        if (playFabBtn != null) {

                            playFabBtn.setImageResource(R.drawable.ic_pause_vector);

                            mSeekBar.setMax((int) duration);

                            totalTimerText1.setText(createTimerLabel((int) duration));
                            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                                    if (fromUser) {
                                        try {
                                            mediaPlayerService.youTubePlayer.seekTo(progress);
                                            mSeekBar.setProgress(progress);
                                            if (currentTimerText != null) {
                                                currentTimerText.setText(createTimerLabel(progress));
                                            }

                                        } catch (NullPointerException e) {
                                            e.printStackTrace();
                                        } catch (RuntimeException e) {
                                            e.printStackTrace();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {
                                    mediaPlayerService.isStartedDraggingSeekbar = true;

                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                    mediaPlayerService.isStartedDraggingSeekbar = false;

                                }
                            });
                        }

                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }

                // Closes the screen with a fade. serviceListenerDeleted is still false here, so
                // onDestroy detaches the listener afterwards.
                @Override
                public void onFinishActivity() {
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }

                // Only the icon changes here; the service handles playback itself.
                @Override
                public void onHeadphonesRemoved() {
                    if (playFabBtn != null) {
                        playFabBtn.setImageResource(R.drawable.ic_play_arrow);
                    }
                }

                // This is the service listener's onStop, not the activity lifecycle method. It
                // clears nowPlayingType, marks the screen as gone, and detaches the listener
                // before finishing. serviceListenerDeleted then stops onDestroy from repeating the
                // detach.
                @Override
                public void onStop() {
                    MyApplication.nowPlayingType = "";
                    mediaPlayerService.playerActivityDestroyed = true;
                    mediaPlayerService.mediaPlayerServiceListener = null;
                    serviceListenerDeleted = true;
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }

                // The paused flag is mirrored into the service, and the button shows play while
                // paused.
                @Override
                public void onPause() {

                    mediaPlayerService.isPaused = true;

                    if (playFabBtn != null) {
                        playFabBtn.setImageResource(R.drawable.ic_play_arrow);
                    }
                }

                @Override
                public void onPlay() {
                    mediaPlayerService.isPaused = false;

                    if (playFabBtn != null) {
                        playFabBtn.setImageResource(R.drawable.ic_pause_vector);
                    }


                }
            });
            // The repeat setting lives in the service, so a re-bound screen shows the setting that
            // is already active.
            if (mediaPlayerService.shouldRepeat) {
                repeatSongBtn.setImageResource(R.drawable.ic_repeat_pressed);
            }
            // The intent's shuffle wish overwrites the service value on every connection, before
            // the player is initialized.
            mediaPlayerService.shouldShuffle = shouldShuffle;
            mediaPlayerService.initMediaPlayer();
        }

        // Only clears the bound flag. mediaPlayerService keeps its last reference.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };




    /**
     * Per-row menu for the songs source, with one action that adds the row's song to favorites.
     * The big heart icon changes only when that row is the song playing now.
     */
    private void showPopup_songs(View view, int position) {
        PopupMenu popupMenu = new PopupMenu(this, view, Gravity.END);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item_favs: {
                        addNewSongToFavorites(songsItems.get(position), position == mediaPlayerService.position);
                        break;
                    }
                }
                return true;
            }
        });
        popupMenu.inflate(R.menu.popupplayer_songs_menu);
        popupMenu.show();
    }

    /**
     * Per-row menu for search results. It can add the row to favorites, with the same current-song
     * rule for the icon, or add it to the songs list.
     */
    private void showPopup_search(View view, int position) {
        PopupMenu popupMenu = new PopupMenu(this, view, Gravity.END);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item_favs: {
                        addNewSongToFavorites(songsItems.get(position), position == mediaPlayerService.position);
                        break;
                    }
                    case R.id.item_songs: {
                        addNewSongToSongs(songsItems.get(position), position);
                        break;
                    }
                }
                return true;
            }
        });
        popupMenu.inflate(R.menu.popupplayer_addsearch_menu);
        popupMenu.show();

    }


    /**
     * Per-row menu for favorites, which only offers adding to the songs list. Unhandled items
     * return false.
     */
    private void showPopup_favorites(View view, int position) {
        PopupMenu popupMenu = new PopupMenu(this, view, Gravity.END);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item_songs: {
                        addNewSongToSongs(songsItems.get(position), position);
                        return true;
                    }


                }
                return false;
            }
        });
        popupMenu.inflate(R.menu.popupplayer_favs_menu);
        popupMenu.show();

    }

    /**
     * Per-row menu for playlists, offering favorites or songs. Handled items return true
     * immediately, and others return false.
     */
    private void showPopup_playlists(View view, int position) {
        PopupMenu popupMenu = new PopupMenu(this, view, Gravity.END);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item_favs: {
                        addNewSongToFavorites(songsItems.get(position), position == mediaPlayerService.position);
                        return true;
                    }
                    case R.id.item_songs: {
                        addNewSongToSongs(songsItems.get(position), position);
                        return true;
                    }
                }
                return false;
            }
        });
        popupMenu.inflate(R.menu.popupplayer_playlists_menu);
        popupMenu.show();
    }


    /**
     * Top menu for the songs source, with stop, share and sleep timer actions. Stop asks a bound
     * service to stop; if the service is not bound, it stops the service by intent and closes the
     * screen. Unknown items return false, so the menu treats them as unhandled.
     */
    private void showPopup_player_songs(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view, Gravity.END);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item1: {
                        if (mediaPlayerService != null) {
                            mediaPlayerService.stop();
                        } else {

                            Intent intent = new Intent(getApplicationContext(), MediaPlayerService.class);
                            stopService(intent);
                            finish();
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                        break;
                    }
                    case R.id.share_song:
                        try {
                            if (mediaPlayerService != null) {
                                // TextUtils.isEmpty is true for both null and "", so songs without
                                // a URL are shared as a file from their path.
                                if (!TextUtils.isEmpty(songsItems.get(mediaPlayerService.position).getSongUrl())) {
                                    shareSong(songsItems.get(mediaPlayerService.position).getSongUrl(), true);
                                } else {
                                    shareSong(songsItems.get(mediaPlayerService.position).getFilePath(), false);
                                }
                            }
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                            Toast.makeText(PlayerActivity.this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.sleep_timer: {
                        SleepTimerBottomSheet sleepTimerBottomSheet = new SleepTimerBottomSheet();
                        sleepTimerBottomSheet.show(getSupportFragmentManager(), "sleepTimerBottomSheet");
                        break;
                    }
                    default:
                        return false;
                }
                return true;
            }
        });
        popupMenu.inflate(R.menu.popupplayer_main_songs_menu);
        popupMenu.show();
    }

    /**
     * Top menu for the favorites source. It matches the songs menu and adds an action that copies
     * the current song into the songs list.
     */
    private void showPopup_player_favorites(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view, Gravity.END);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.item_songs: {
                        if (mediaPlayerService != null) {
                            addNewSongToSongs(songsItems.get(mediaPlayerService.position), mediaPlayerService.position);
                        }
                        break;
                    }
                    case R.id.item1: {
                        if (mediaPlayerService != null) {
                            mediaPlayerService.stop();
                        } else {
                            Intent intent = new Intent(getApplicationContext(), MediaPlayerService.class);
                            stopService(intent);
                            finish();
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                        break;
                    }
                    case R.id.share_song:
                        try {
                            if (mediaPlayerService != null) {
                                if (!TextUtils.isEmpty(songsItems.get(mediaPlayerService.position).getSongUrl())) {
                                    shareSong(songsItems.get(mediaPlayerService.position).getSongUrl(), true);
                                } else {
                                    shareSong(songsItems.get(mediaPlayerService.position).getFilePath(), false);
                                }
                            }
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                            Toast.makeText(PlayerActivity.this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.sleep_timer: {
                        SleepTimerBottomSheet sleepTimerBottomSheet = new SleepTimerBottomSheet();
                        sleepTimerBottomSheet.show(getSupportFragmentManager(), "sleepTimerBottomSheet");
                        break;
                    }
                    default:
                        return false;

                }
                return true;
            }
        });
        popupMenu.inflate(R.menu.popupplayer_main_favorites_menu);
        popupMenu.show();
    }

    /**
     * Top menu for the playlist source, with the same actions as the favorites top menu.
     */
    private void showPopup_player_playlists(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view, Gravity.END);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item_songs: {
                        if (mediaPlayerService != null) {
                            addNewSongToSongs(songsItems.get(mediaPlayerService.position), mediaPlayerService.position);
                        }
                        break;
                    }
                    case R.id.item1: {
                        if (mediaPlayerService != null) {
                            mediaPlayerService.stop();
                        } else {
                            Intent intent = new Intent(getApplicationContext(), MediaPlayerService.class);
                            stopService(intent);
                            finish();
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                        break;
                    }
                    case R.id.share_song:
                        try {
                            if (mediaPlayerService != null) {
                                if (!TextUtils.isEmpty(songsItems.get(mediaPlayerService.position).getSongUrl())) {
                                    shareSong(songsItems.get(mediaPlayerService.position).getSongUrl(), true);
                                } else {
                                    shareSong(songsItems.get(mediaPlayerService.position).getFilePath(), false);
                                }
                            }
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                            Toast.makeText(PlayerActivity.this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.sleep_timer: {
                        SleepTimerBottomSheet sleepTimerBottomSheet = new SleepTimerBottomSheet();
                        sleepTimerBottomSheet.show(getSupportFragmentManager(), "sleepTimerBottomSheet");
                        break;
                    }
                    default:
                        return false;

                }
                return true;
            }
        });
        popupMenu.inflate(R.menu.popupplayer_main_playlist_menu);
        popupMenu.show();
    }

    /**
     * Top menu for the search source, with the same actions as the favorites top menu but built
     * from its own menu resource.
     */
    private void showPopup_player_search(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view, Gravity.END);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item_songs: {
                        if (mediaPlayerService != null) {
                            addNewSongToSongs(songsItems.get(mediaPlayerService.position), mediaPlayerService.position);
                        }
                        break;
                    }
                    case R.id.item1: {
                        if (mediaPlayerService != null) {
                            mediaPlayerService.stop();
                        } else {
                            Intent intent = new Intent(PlayerActivity.this, MediaPlayerService.class);
                            stopService(intent);
                            finish();
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                        break;
                    }
                    case R.id.share_song:
                        try {
                            if (mediaPlayerService != null) {
                                if (!TextUtils.isEmpty(songsItems.get(mediaPlayerService.position).getSongUrl())) {
                                    shareSong(songsItems.get(mediaPlayerService.position).getSongUrl(), true);
                                } else {
                                    shareSong(songsItems.get(mediaPlayerService.position).getFilePath(), false);
                                }
                            }
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                            Toast.makeText(PlayerActivity.this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.sleep_timer: {
                        SleepTimerBottomSheet sleepTimerBottomSheet = new SleepTimerBottomSheet();
                        sleepTimerBottomSheet.show(getSupportFragmentManager(), "sleepTimerBottomSheet");
                        break;
                    }
                    default:
                        return false;
                }

                return true;
            }
        });
        popupMenu.inflate(R.menu.popupplayer_main_search_menu);
        popupMenu.show();

    }


    /**
     * A song counts as a favorite when a file named after its title plus ".txt" exists. If the
     * item's path is exactly ".txt", the file is in FAVORITES_URL_DIR and the title loses "/" and
     * "\" and has line breaks turned into spaces: "A/B\nC" becomes "AB C.txt". Otherwise, a path
     * ending in ".txt" points to FAVORITES_URL_DIR and any other path to FAVORITES_DIR, both with
     * the raw title. Both folders are created if missing.
     */
    private boolean inFavorites(SongsItem song) {
        File favDir = new File(getApplicationContext().getFilesDir(), Constants.FAVORITES_DIR);
        File favUrlDir = new File(getApplicationContext().getFilesDir(), Constants.FAVORITES_URL_DIR);
        if (!favDir.exists()) {
            favDir.mkdir();
        }
        if (!favUrlDir.exists()) {
            favUrlDir.mkdir();
        }

        File Songfile = new File(song.getFilePath());
        if (song.getFilePath().equals(".txt")) {

            File favFile = new File(getApplicationContext().getFilesDir() + "/" + Constants.FAVORITES_URL_DIR + "/" + song.getSongTitle().replace("/", "").replace("\\", "").replace("\n", " ") + ".txt");

            return favFile.exists();
        } else {
            File favFile;
            if (!Songfile.getName().endsWith(".txt")) {
                favFile = new File(getApplicationContext().getFilesDir() + "/" + Constants.FAVORITES_DIR + "/" + song.getSongTitle() + ".txt");
            } else {
                favFile = new File(getApplicationContext().getFilesDir() + "/" + Constants.FAVORITES_URL_DIR + "/" + song.getSongTitle() + ".txt");
            }


            return favFile.exists();
        }

    }

    /**
     * The heart is cleared first, whatever happens next. The file is located with the same rules
     * as inFavorites. The toast and the refresh flag only appear when delete returns true.
     */
    private void removeSongFromFavorites(SongsItem song) {
        if (favoriteImg != null) {
            favoriteImg.setImageResource(R.drawable.ic_favorite);
            favoriteImg.setContentDescription("false");
        }
        File favDir = new File(getApplicationContext().getFilesDir(), Constants.FAVORITES_DIR);
        File favUrlDir = new File(getApplicationContext().getFilesDir(), Constants.FAVORITES_URL_DIR);
        if (!favDir.exists()) {
            favDir.mkdir();
        }
        if (!favUrlDir.exists()) {
            favUrlDir.mkdir();
        }

        File Songfile = new File(song.getFilePath());
        if (song.getFilePath().equals(".txt")) {

            File favFile = new File(getApplicationContext().getFilesDir() + "/" + Constants.FAVORITES_URL_DIR + "/" + song.getSongTitle().replace("/", "").replace("\\", "").replace("\n", " ") + ".txt");
            if (favFile.exists()) {
                if (favFile.delete()) {
                    MyApplication.shouldUpdateFavorites = true;
                    Toast.makeText(PlayerActivity.this, R.string.removed_from_favorites, Toast.LENGTH_SHORT).show();
                }

            }
        } else {

            if (!Songfile.getName().endsWith(".txt")) {
                File favFile = new File(getApplicationContext().getFilesDir() + "/" + Constants.FAVORITES_DIR + "/" + song.getSongTitle() + ".txt");
                if (favFile.exists()) {
                    if (favFile.delete()) {
                        MyApplication.shouldUpdateFavorites = true;
                        Toast.makeText(PlayerActivity.this, R.string.removed_from_favorites, Toast.LENGTH_SHORT).show();
                    }

                }
            } else {

                File favFile = new File(getApplicationContext().getFilesDir() + "/" + Constants.FAVORITES_URL_DIR + "/" + song.getSongTitle() + ".txt");
                if (favFile.exists()) {
                    if (favFile.delete()) {
                        MyApplication.shouldUpdateFavorites = true;
                        Toast.makeText(PlayerActivity.this, R.string.removed_from_favorites, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Writes a favorites file at the same location inFavorites checks, and skips with a toast if
     * it already exists. shouldChangeButton updates the heart at once and reverts it when writing
     * fails. Callers pass true only for the song that is playing. A successful write sets
     * MyApplication.shouldUpdateFavorites so other lists can reload.
     */
    private void addNewSongToFavorites(SongsItem song, boolean shouldChangeButton) {
        if (favoriteImg != null && shouldChangeButton) {
            favoriteImg.setImageResource(R.drawable.ic_favorite_pressed);
            favoriteImg.setContentDescription("true");
        }
        File favDir = new File(getApplicationContext().getFilesDir(), Constants.FAVORITES_DIR);
        File favUrlDir = new File(getApplicationContext().getFilesDir(), Constants.FAVORITES_URL_DIR);
        if (!favDir.exists()) {
            favDir.mkdir();
        }
        if (!favUrlDir.exists()) {
            favUrlDir.mkdir();
        }

        File Songfile = new File(song.getFilePath());
        if (song.getFilePath().equals(".txt")) {

            File favFile = new File(getApplicationContext().getFilesDir() + "/" + Constants.FAVORITES_URL_DIR + "/" + song.getSongTitle().replace("/", "").replace("\\", "").replace("\n", " ") + ".txt");
            if (!favFile.exists()) {
                try {
                    String songUrl = song.getSongUrl();
                    String songTime = song.getSongTime();
                    String songThumbnailUrl = song.getImageResource();

                    // URL entries take three lines: URL, song time text and thumbnail URL.
                    // Writer.append writes the text "null" for a null value.
                    FileWriter fileWriter = new FileWriter(favFile);
                    fileWriter.append(songUrl);
                    fileWriter.append("\n");
                    fileWriter.append(songTime);
                    fileWriter.append("\n");
                    fileWriter.append(songThumbnailUrl);
                    fileWriter.flush();
                    fileWriter.close();
                    MyApplication.shouldUpdateFavorites = true;
                    Toast.makeText(PlayerActivity.this, R.string.added_to_favorites, Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Toast.makeText(PlayerActivity.this, R.string.error_occurred_while_adding_tofavorites, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();

                    if (favoriteImg != null && shouldChangeButton) {
                        favoriteImg.setImageResource(R.drawable.ic_favorite);
                        favoriteImg.setContentDescription("false");
                    }

                }

            } else {
                Toast.makeText(PlayerActivity.this, R.string.song_exists_in_favorites, Toast.LENGTH_SHORT).show();

            }
        } else {

            if (!Songfile.getName().endsWith(".txt")) {
                File favFile = new File(getApplicationContext().getFilesDir() + "/" + Constants.FAVORITES_DIR + "/" + song.getSongTitle() + ".txt");
                if (!favFile.exists()) {
                    try {
                        FileWriter fileWriter = new FileWriter(favFile);
                        // Local entries hold one line, the audio file path, with no newline after
                        // it.
                        fileWriter.append(Songfile.getPath());
                        fileWriter.flush();

                        fileWriter.close();
                        MyApplication.shouldUpdateFavorites = true;
                        Toast.makeText(PlayerActivity.this, R.string.added_to_favorites, Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        Toast.makeText(PlayerActivity.this, R.string.error_occurred_while_adding_tofavorites, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();

                        if (favoriteImg != null && shouldChangeButton) {
                            favoriteImg.setImageResource(R.drawable.ic_favorite);
                            favoriteImg.setContentDescription("false");
                        }

                    }

                } else {
                    Toast.makeText(PlayerActivity.this, R.string.song_exists_in_favorites, Toast.LENGTH_SHORT).show();

                }
            } else {
                File favFile = new File(getApplicationContext().getFilesDir() + "/" + Constants.FAVORITES_URL_DIR + "/" + song.getSongTitle() + ".txt");
                if (!favFile.exists()) {
                    try {
                        String songUrl = song.getSongUrl();
                        String songTime = song.getSongTime();
                        String songThumbnailUrl = song.getImageResource();

                        FileWriter fileWriter = new FileWriter(favFile);
                        fileWriter.append(songUrl);
                        fileWriter.append("\n");
                        fileWriter.append(songTime);
                        fileWriter.append("\n");
                        fileWriter.append(songThumbnailUrl);
                        fileWriter.flush();
                        fileWriter.close();
                        MyApplication.shouldUpdateFavorites = true;
                        Toast.makeText(PlayerActivity.this, R.string.added_to_favorites, Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        Toast.makeText(PlayerActivity.this, R.string.error_occurred_while_loading, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();

                        if (favoriteImg != null && shouldChangeButton) {
                            favoriteImg.setImageResource(R.drawable.ic_favorite);
                            favoriteImg.setContentDescription("false");
                        }

                    }

                } else {
                    Toast.makeText(PlayerActivity.this, R.string.song_exists_in_favorites, Toast.LENGTH_SHORT).show();

                }
            }
        }


    }

    /**
     * Records a song in the songs list under SONGS_URL_DIR, using the same three-line format as
     * URL favorites. The file name comes from songsItems at position, while the content comes from
     * song; every caller passes the item at that same index. Only the exact ".txt" path and paths
     * ending in ".txt" are handled here.
     */
    private void addNewSongToSongs(SongsItem song, int position) {

        File songsDir = new File(getApplicationContext().getFilesDir(), Constants.SONGS_DIR);
        File songsUrlDir = new File(getApplicationContext().getFilesDir(), Constants.SONGS_URL_DIR);
        if (!songsDir.exists()) {
            songsDir.mkdir();
        }
        if (!songsUrlDir.exists()) {
            songsUrlDir.mkdir();
        }

        File Songfile = new File(song.getFilePath());
        if (song.getFilePath().equals(".txt")) {

            // The title is cleaned the same way as in inFavorites, so "A/B\nC" gives "AB C.txt".
            File songFile = new File(getApplicationContext().getFilesDir() + "/" + Constants.SONGS_URL_DIR + "/" + songsItems.get(position).getSongTitle().replace("/", "").replace("\\", "").replace("\n", " ") + ".txt");
            if (!songFile.exists()) {

                try {
                    String songUrl = song.getSongUrl();
                    String songTime = song.getSongTime();
                    String songThumbnailUrl = song.getImageResource();

                    FileWriter fileWriter = new FileWriter(songFile);
                    fileWriter.append(songUrl);
                    fileWriter.append("\n");
                    fileWriter.append(songTime);
                    fileWriter.append("\n");
                    fileWriter.append(songThumbnailUrl);
                    fileWriter.flush();
                    fileWriter.close();
                    // The flag tells other screens that the songs list changed.
                    MyApplication.shouldUpdateSongs = true;
                    Toast.makeText(PlayerActivity.this, R.string.added_to_songs_category, Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Toast.makeText(PlayerActivity.this, R.string.error_occurred_while_loading, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(PlayerActivity.this, R.string.song_exists_in_songs, Toast.LENGTH_SHORT).show();

            }
        } else {

            if (Songfile.getName().endsWith(".txt")) {
                File songFile = new File(getApplicationContext().getFilesDir() + "/" + Constants.SONGS_URL_DIR + "/" + songsItems.get(position).getSongTitle() + ".txt");
                if (!songFile.exists()) {

                    try {
                        String songUrl = song.getSongUrl();
                        String songTime = song.getSongTime();
                        String songThumbnailUrl = song.getImageResource();

                        FileWriter fileWriter = new FileWriter(songFile);
                        fileWriter.append(songUrl);
                        fileWriter.append("\n");
                        fileWriter.append(songTime);
                        fileWriter.append("\n");
                        fileWriter.append(songThumbnailUrl);
                        fileWriter.flush();
                        fileWriter.close();
                        MyApplication.shouldUpdateSongs = true;
                        Toast.makeText(PlayerActivity.this, R.string.added_to_songs_category, Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        Toast.makeText(PlayerActivity.this, R.string.error_occurred_while_loading, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(PlayerActivity.this, R.string.song_exists_in_songs, Toast.LENGTH_SHORT).show();

                }
            }
        }
    }


    /**
     * Detaches the service listener before finishing, so the service no longer calls into this
     * screen. The service keeps playing. The flag stops onDestroy from repeating the detach.
     */
    @Override
    public void onBackPressed() {
        if (mediaPlayerService != null) {
            mediaPlayerService.playerActivityDestroyed = true;
            mediaPlayerService.mediaPlayerServiceListener = null;
            serviceListenerDeleted = true;
        }
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Picks the largest power of two that keeps both halved sides at or above the requested size.
     * For example, 2000×1500 with 500×500 requested: 1000/1 and 750/1 both pass, giving 2. Then
     * 1000/2=500 passes, but 750/2=375 fails, so the result is 2. An image already within the
     * request keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;


        if (height > reqHeight || width > reqWidth) {

            int halfHeight = height / 2;
            int halfWidth = width / 2;


            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Decodes twice. The first pass with inJustDecodeBounds only fills in the width and height,
     * from which the sample size is computed. The second pass decodes the pixels at that reduced
     * size.
     */
    public static Bitmap decodeSampledFromByteArray(byte[] data, int reqWidth, int reqHeight) {


        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeByteArray(data, 0, data.length, options);

    }


    /**
     * Handles only the overlay-permission result. The equalizer and share screens also use request
     * code 1, which this method ignores. If permission is still missing, the screen closes. If it
     * was granted, or the device is below Android 6.0, the service is started and bound just as in
     * onCreate. Any exception falls back to starting the service anyway.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == REQUEST_CODE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(this)) {
                        finish();
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } else {
                        Intent playerServiceIntent = new Intent(PlayerActivity.this, MediaPlayerService.class);
                        playerServiceIntent.putExtra("songItems", songsItems).putExtra("pos", position).
                                putExtra("fromFragment", fromFragment);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(playerServiceIntent);
                        } else {
                            startService(playerServiceIntent);
                        }
                        bindService(playerServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                    }
                } else {
                    Intent playerServiceIntent = new Intent(PlayerActivity.this, MediaPlayerService.class);
                    playerServiceIntent.putExtra("songItems", songsItems).putExtra("pos", position).
                            putExtra("fromFragment", fromFragment);
                    startService(playerServiceIntent);
                    bindService(playerServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            Intent playerServiceIntent = new Intent(PlayerActivity.this, MediaPlayerService.class);
            playerServiceIntent.putExtra("songItems", songsItems).putExtra("pos", position).
                    putExtra("fromFragment", fromFragment);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(playerServiceIntent);
            } else {
                startService(playerServiceIntent);
            }
            bindService(playerServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Toggles the repeat flag held by the service and updates the icon to match. Nothing happens
     * before the service is bound.
     */
    public void repeatSong() {
        if (mediaPlayerService != null) {
            if (mediaPlayerService.shouldRepeat) {
                mediaPlayerService.shouldRepeat = false;
                repeatSongBtn.setImageResource(R.drawable.ic_repeat);
            } else {
                mediaPlayerService.shouldRepeat = true;
                repeatSongBtn.setImageResource(R.drawable.ic_repeat_pressed);
            }
        }
    }

    /**
     * Rebuilds both queues from their saved copies; the service's copy comes from its own
     * unshuffledSongsItems.
     */
    public void unshuffleSongs() {
        songsItems = new ArrayList<>(unshuffledSongsItems);
        mediaPlayerService.songsItems = new ArrayList<>(mediaPlayerService.unshuffledSongsItems);
    }

    /**
     * Shuffles the activity queue in place and gives the service a separate copy in the same
     * order. The two lists agree right after this call but are distinct objects.
     */
    public void shuffleSongs() {

        Collections.shuffle(songsItems);
        mediaPlayerService.songsItems = new ArrayList<>(songsItems);

    }

    /**
     * Flips shuffle in the service, reorders or restores both queues, then finds where the current
     * track ended up on a worker thread. The adapter is refreshed with the new list and index back
     * on the UI thread.
     */
    public void shuffleSongPressed() {

        if (mediaPlayerService != null) {
            if (mediaPlayerService.shouldShuffle) {
                mediaPlayerService.shouldShuffle = false;
                shuffleSongBtn.setImageResource(R.drawable.ic_shuffle_vector);
                unshuffleSongs();
            } else {
                mediaPlayerService.shouldShuffle = true;
                shuffleSongBtn.setImageResource(R.drawable.ic_shuffle_pressed_vector);
                shuffleSongs();
            }

            new Thread() {
                @Override
                public void run() {
                    super.run();

                    // A queue from search is matched by URL against currentYTLink; other queues
                    // are matched by file path against currentSongPath. If a track appears twice,
                    // the last match wins. If there is no match, the index stays as it was.
                    if (mediaPlayerService.fromFragment == 0) {
                        for (int x = 0; x < songsItems.size(); x++) {
                            if (songsItems.get(x).getSongUrl().equals(mediaPlayerService.currentYTLink)) {
                                mediaPlayerService.position = x;
                            }
                        }
                    } else {
                        for (int x = 0; x < songsItems.size(); x++) {
                            if (songsItems.get(x).getFilePath().equals(mediaPlayerService.currentSongPath)) {
                                mediaPlayerService.position = x;
                            }
                        }
                    }

                    PlayerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (songsPlayerAdapter != null) {
                                songsPlayerAdapter.setSongsList(songsItems, mediaPlayerService.position);
                                songsPlayerAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Shares an audio file as a stream, or a URL as plain text with a fixed promotional line
     * added. Each branch logs its own RuntimeException, and the outer try catches anything else.
     */
    public void shareSong(String pathOrUrl, boolean shouldSendUrl) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
            }

            if (!shouldSendUrl) {
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);

                    share.setType("audio/*");
                    Uri uri = Uri.fromFile(new File(pathOrUrl));

                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(share, "Share Song"));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }

            } else {
                try {
                    Intent shareYt = new Intent(Intent.ACTION_SEND);
                    String ytClause = pathOrUrl
                            + "\nDownload this music app: https://play.google.com/store/apps/details?id=com.no_ads_search.musicplayer";
                    shareYt.setType("text/plain");
                    shareYt.putExtra(Intent.EXTRA_TEXT, ytClause);
                    // The chooser starts with request code 1, which onActivityResult does not act
                    // on.
                    startActivityForResult(Intent.createChooser(shareYt, "Share Song"), 1);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes depth-first, removing children before their directory, since File.delete only
     * removes empty directories. Failed deletes are not reported.
     */
    public void deleteFileRecursive(File f) {
        if (f.isDirectory()) {
            for (File c : f.listFiles()) {
                deleteFileRecursive(c);
            }
        }
        f.delete();
    }

    /**
     * Formats a length in seconds. For example, 3725 gives min 62 and sec 5; since 62 is above 60,
     * this becomes 1 hour and 2 minutes, and the output is "1:02:05". Seconds are always two
     * digits, and minutes are padded only when hours are shown, so 125 gives "2:05".
     */
    public static String createTimerLabel(int duration) {
        String timerLabel = "";
        int min = duration / 60;
        int sec = duration % 60;

        if (min > 60) {
            int hrs = min / 60;
            min = min % 60;
            timerLabel += hrs + ":";

            if (min < 10) {
                timerLabel += "0";
            }
        }

        timerLabel += min + ":";

        if (sec < 10) {
            timerLabel += "0";
        }
        timerLabel += sec;

        return timerLabel;
    }

    /**
     * Same format as createTimerLabel, but the input is milliseconds and is cut to whole seconds
     * first: 125400 becomes 125 and "2:05".
     */
    public static String createTimerLabelMP3(int duration) {
        String timerLabel = "";
        int remainedSecs = duration / 1000;
        int min = remainedSecs / 60;
        int sec = remainedSecs % 60;

        if (min > 60) {
            int hrs = min / 60;
            min = min % 60;
            timerLabel += hrs + ":";

            if (min < 10) {
                timerLabel += "0";
            }
        }

        timerLabel += min + ":";

        if (sec < 10) {
            timerLabel += "0";
        }
        timerLabel += sec;

        return timerLabel;
    }


    /**
     * The gesture callbacks other than onFling do nothing and return false.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Minimum horizontal travel in pixels and speed in pixels per second before a fling counts as
     * a swipe.
     */
    public static final int SWIPE_THRESHOLD = 100;
    public static final int SWIPE_VELOCITY_TRESHOLD = 100;

    /**
     * A swipe counts only when horizontal travel beats vertical travel and both distance and speed
     * exceed 100. A finger moving right skips to the next song, and one moving left goes to the
     * previous song. It always returns false, so the event still goes on to default handling.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        try {
            float differenceY = e2.getY() - e1.getY();
            float differenceX = e2.getX() - e1.getX();

            if (mediaPlayerService != null) {
                if (Math.abs(differenceX) > Math.abs(differenceY) && Math.abs(differenceX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_TRESHOLD) {
                    if (differenceX > 0) {
                        mediaPlayerService.skipToNext(false);
                    } else {
                        mediaPlayerService.skipToPrev(false);
                    }
                }
            }


        } catch (Exception e) {

            e.printStackTrace();
        }

        return false;
    }

    /**
     * The activity only receives touches that no child view consumed. Those are given to the
     * detector first and then to the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * Releases the ad view and unbinds. The unbind call is wrapped because it throws when no
     * binding exists. Finally it detaches the listener unless an earlier exit path already did, so
     * the service never keeps a listener pointing at a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            mAdview.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unbindService(serviceConnection);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        if (mediaPlayerService != null && !serviceListenerDeleted) {
            mediaPlayerService.playerActivityDestroyed = true;
            mediaPlayerService.mediaPlayerServiceListener = null;
            serviceListenerDeleted = true;
        }
    }
}

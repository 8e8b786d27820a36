/*
 * Hosts the app's main tabbed screen. It loads saved theme colors into the shared Constants and
 * builds the toolbar, drawer, tabs and pager in those colors. With a signed-in user on a live
 * connection, it moves every record from the three older per-user database nodes into the matching
 * "-new" nodes and deletes the source entries. Depending on subscription state and a launch
 * counter kept in preferences, it then writes the new records out as small URL files under the app
 * files directory. A billing client created at the end of onCreate, and checked again in onResume,
 * sets Constants.isSubscribed, which decides whether ads load and a Premium drawer entry appears.
 */
package com.lanrivan.freemusic_unlimitedmusic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lanrivan.freemusic_unlimitedmusic.activities.Settings.MainSettingsActivity;
import com.lanrivan.freemusic_unlimitedmusic.activities.SignInActivity;
import com.lanrivan.freemusic_unlimitedmusic.activities.SubscriptionActivity;
import com.lanrivan.freemusic_unlimitedmusic.adapters.ListAdapter;
import com.lanrivan.freemusic_unlimitedmusic.database.OldSaveSong;
import com.lanrivan.freemusic_unlimitedmusic.database.SaveSong;
import com.lanrivan.freemusic_unlimitedmusic.items.ListItem;
import com.lanrivan.freemusic_unlimitedmusic.util.Constants;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

/**
 * Implements the drawer's item listener so taps in the NavigationView reach
 * onNavigationItemSelected, which switches pager pages or opens settings.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    Toolbar toolbar;
    ViewPager mPager;
    TabLayout tabLayout;
    PagerController pagerController;
    /**
     * Static, so it is shared across instances. setupBillingClient creates it, onResume uses it
     * only when it is ready, and onDestroy ends the connection and resets it to null.
     */
    public static BillingClient billingClient;
    /**
     * Holds the first entry returned by the "premium_subs" subscription query. It stays at its
     * previous value if the query returns OK with an empty list.
     */
    public static SkuDetails skuDetails;
    /**
     * Set to true only when the subscription query returns OK with at least one entry, and to
     * false on any other response code. An OK reply with an empty list leaves it unchanged.
     */
    public static boolean isPurchaseLoaded;
    FloatingActionButton addPlaylist,searchSongs;
    Animation fabOpen, fabClose;
    private DrawerLayout drawer;
    FirebaseAuth firebaseAuth;
    AdView mAdview;
    /**
     * Filled from the "available" database node once that single read returns a non-null value.
     * Until then it keeps the empty string it starts with.
     */
    public static String musicAvailability = "";
    /**
     * Height in pixels of the bottom system bar, measured in onCreate. Values of 200 or more are
     * clamped to 132.
     */
    public static int bottomInsets;
    /**
     * Kept after onCreate so the billing callback can later add the Premium entry to the drawer's
     * submenu.
     */
    private Menu drawerMenu;
    /**
     * Counts how many of the three synced lists (songs, favorites, playlists) have finished their
     * read in loadSynchronizedSongs. It is reset to 0 before each load, and the third completion
     * marks the load done in preferences.
     */
    private  int loadedListCount;

    /**
     * Order matters here. Theme colors go into Constants before any view is styled, the drawer
     * menu is stored before billing setup can use it, and billing setup comes after the layout
     * exists, because its callbacks look up the ad view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme runs before setContentView, so the views inflated from activity_main pick up
        // the dark theme.
        setTheme(R.style.DarkTheme);

        setContentView(R.layout.activity_main);
        // Every styling call below reads these Constants, so they must be loaded first. On a first
        // run, or for any missing key, the hard-coded default is used; for example, the background
        // becomes #121212 when "background_color" has never been saved.
        SharedPreferences themeSharedPreferences = getSharedPreferences("ThemeColor", MODE_PRIVATE);
        Constants.backgroundColor = themeSharedPreferences.getInt("background_color", Color.parseColor("#121212"));
        Constants.buttonsColor = themeSharedPreferences.getInt("buttons_color", Color.parseColor("#2E3E4B"));
        Constants.tabColor = themeSharedPreferences.getInt("tab_color", Color.parseColor("#202427"));
        Constants.tabTextColor = themeSharedPreferences.getInt("tabtext_color", Color.parseColor("#ecf0f4"));
        Constants.tabIndicatorColor = themeSharedPreferences.getInt("tabindicator_color", Color.parseColor("#ecf0f4"));
        Constants.titleColor = themeSharedPreferences.getInt("title_color", Color.parseColor("#ecf0f4"));
        Constants.artistColor = themeSharedPreferences.getInt("artist_color", Color.parseColor("#b5b5b5"));
        Constants.listColor = themeSharedPreferences.getInt("list_color", Color.parseColor("#121212"));

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        try {
            // Clears the toolbar title text. If there is no support action bar, requireNonNull
            // throws, and the catch only prints the trace.
            Objects.requireNonNull(getSupportActionBar()).setTitle("");
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        firebaseAuth = FirebaseAuth.getInstance();

        // A one-time read of the "available" node. A null value changes nothing, and a cancelled
        // read is ignored. On success, the search screen is flagged to refresh so it can use the
        // new text.
        FirebaseDatabase.getInstance().getReference("available")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue()!=null) {
                            musicAvailability = (String) dataSnapshot.getValue();
                            MyApplication.shouldUpdateSearchMusic = true;
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
        tabLayout = findViewById(R.id.tabLayout);
        addPlaylist = findViewById(R.id.addNewPlaylistBtn);
        searchSongs = findViewById(R.id.searchSongBtn);
        // Both floating buttons get the saved button color as background tint and the tab text
        // color as icon tint, so they follow the user's theme.
        searchSongs.setBackgroundTintList(ColorStateList.valueOf(Constants.buttonsColor));
        addPlaylist.setBackgroundTintList(ColorStateList.valueOf(Constants.buttonsColor));
        searchSongs.setColorFilter(Constants.tabTextColor);
        addPlaylist.setColorFilter(Constants.tabTextColor);

        // These animations are loaded here, but the tab listener below shows and hides the buttons
        // with show() and hide() rather than with these animations.
        fabOpen = AnimationUtils.loadAnimation(this, R.anim.fab_open);
        fabClose = AnimationUtils.loadAnimation(this, R.anim.fab_close);
        drawer = findViewById(R.id.drawer_layout);
        mPager = findViewById(R.id.viewpager);

        AppBarLayout appBarLayout = findViewById(R.id.appBar);
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Drawer item text and icons share the title color, so a single saved color themes the
        // whole navigation list.
        navigationView.setItemTextColor(ColorStateList.valueOf(Constants.titleColor));
        navigationView.setItemIconTintList(ColorStateList.valueOf(Constants.titleColor));
        navigationView.setNavigationItemSelectedListener(this);

        drawer.setBackgroundColor(Constants.backgroundColor);
        tabLayout.setSelectedTabIndicatorColor(Constants.titleColor);
        navigationView.setBackgroundColor(Constants.backgroundColor);
        appBarLayout.setBackgroundColor(Constants.tabColor);
        // This second indicator call runs after the one above, so the saved tab indicator color is
        // the one left showing.
        tabLayout.setSelectedTabIndicatorColor(Constants.tabIndicatorColor);
        tabLayout.setTabTextColors(Constants.tabTextColor,Constants.tabTextColor);

        // Status Bar and Bottom Navigation Bar colors
        Window window = this.getWindow();
        // draw system bar backgrounds and clear FLAG_TRANSLUCENT_STATUS flag:
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Constants.tabColor);
        window.setNavigationBarColor(Constants.tabColor);

        // The menu is stored now because the billing callback adds a Premium item to it later,
        // possibly long after onCreate returns.
        drawerMenu = navigationView.getMenu();

        // Takes the y value of getNavigationBarSize. A bottom bar on a 2340 px screen with 2148
        // usable gives 192, which is kept. With a side bar, the y value is the full usable height
        // (for example 1080), so the check below clamps it to 132. With no bar, it is 0.
        bottomInsets = getNavigationBarSize(this).y;
       if (bottomInsets >=200)
           bottomInsets = 132;

        // The pager gets the tab count declared in the layout, so the number of pages matches the
        // number of tabs.
        pagerController = new PagerController(getSupportFragmentManager(), tabLayout.getTabCount());
        mPager.setAdapter(pagerController);
        // Keeps up to 4 pages on each side alive when they are off screen, so switching tabs does
        // not rebuild their fragments.
        mPager.setOffscreenPageLimit(4);


        // Tapping a tab moves the pager. The add-playlist button shows only on tab 1 and the
        // search button only on tab 2. For example, selecting tab 2 hides add-playlist and shows
        // search.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mPager.setCurrentItem(tab.getPosition());
                if (tab.getPosition() == 1){
                    addPlaylist.show();
                }else
                    addPlaylist.hide();
                if (tab.getPosition() == 2){
                    searchSongs.show();
                }else
                    searchSongs.hide();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The reverse link: swiping the pager updates the selected tab. Together with the tab
        // listener above, taps and swipes stay in step.
        mPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();

        // Moving the old records needs both a connection and a signed-in user. Without either,
        // this block is skipped and nothing is moved on this launch. A RuntimeException from the
        // connectivity lookup is caught below.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            try {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

                if (isConnected && firebaseUser != null) {

                    // Sources of the move: the older per-user nodes for songs, favorites and
                    // playlists, each keyed by the user's uid.
                    final DatabaseReference databaseReferenceSongs = FirebaseDatabase.getInstance().getReference("Users-songs").child(firebaseUser.getUid());
                    final DatabaseReference databaseReferenceFavorites = FirebaseDatabase.getInstance().getReference("Users-favorites").child(firebaseUser.getUid());
                    final DatabaseReference databaseReferencePlaylists = FirebaseDatabase.getInstance().getReference("Users-playlists").child(firebaseUser.getUid());

                    if (databaseReferenceSongs != null) {
                        // Reads all old song entries once. For each entry, the moving step fetches
                        // the song URL file, builds a new record with a thumbnail URL, pushes it
                        // under "Users-songs-new", and then deletes the old entry and its stored
                        // files.
                        databaseReferenceSongs.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                                // Destination node for the moved songs, again keyed by the user's
                                // uid.
                                final DatabaseReference databaseSongsReference = FirebaseDatabase.getInstance().getReference("Users-songs-new").child(firebaseUser.getUid());

                                // A separate thread is needed because url.openStream does blocking
                                // network reads, which Android does not allow on the main thread.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                            try {
                                                if (snapshot.exists()) {
                                                    final OldSaveSong oldSaveSong = snapshot.getValue(OldSaveSong.class);
                                                    // Local path where the song's URL file belongs:
                                                    // <files>/MusicPlayerSongsUrls/<song name>. It is
                                                    // stored in the new record, and
                                                    // loadSynchronizedSongs later writes the file at
                                                    // this path.
                                                    final String MusicSongPath = getApplicationContext().getFilesDir() + "/MusicPlayerSongsUrls/" + oldSaveSong.getName();
                                                    try {
                                                        // The old songUrl points to a stored text file. Its
                                                        // whole content is read, one line at a time, into
                                                        // the builder, with a newline after each line.
                                                        URL url = new URL(Objects.requireNonNull(oldSaveSong).getSongUrl());
                                                        StringBuilder stringBuilder = new StringBuilder();
                                                        BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
                                                        String read;
                                                        while ((read = reader.readLine()) != null) {
                                                            stringBuilder.append(read).append("\n");
                                                        }
                                                        reader.close();
                                                        // Only the first line of the stored file is used; it
                                                        // is the playable song URL.
                                                        String SongUrl = stringBuilder.toString().split("\n")[0];
                                                        String ImageUrl;
                                                        if (SongUrl.split("=")[1].contains("&"))
                                                            ImageUrl = "https://i.ytimg.com/vi/" + SongUrl.split("=")[1].split("&")[0] + "/hqdefault.jpg";
                                                        else
                                                            ImageUrl = "https://i.ytimg.com/vi/" + SongUrl.split("=")[1] + "/hqdefault.jpg";

                                                        // The new record keeps the old name and time, and
                                                        // adds the local path, the resolved song URL and the
                                                        // thumbnail URL. push() gives it a new unique child
                                                        // key.
                                                        SaveSong newSong = new SaveSong(oldSaveSong.getName(), MusicSongPath, SongUrl, ImageUrl, oldSaveSong.getTime());
                                                        databaseSongsReference.push().setValue(newSong);

                                                        // The old entry is deleted only after the new record
                                                        // has been pushed. An entry that fails earlier,
                                                        // while reading or parsing, stays under the old
                                                        // node.
                                                        deleteOldSongFromSaved(oldSaveSong, firebaseUser);
                                                    } catch (MalformedURLException e) {
                                                        e.printStackTrace();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }catch (Exception e){
                                                // A URL with no '=' makes index 1 go out of range
                                                // and lands here, as does a snapshot that cannot be
                                                // mapped. That entry is skipped, and the loop goes
                                                // on with the next one.
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }.start();
                            }
                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
                    }

                    if (databaseReferenceFavorites != null) {
                        // Same moving flow as the songs, applied to the favorites node and written
                        // to "Users-favorites-new".
                        databaseReferenceFavorites.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                                final DatabaseReference databaseFavoritesReference = FirebaseDatabase.getInstance().getReference("Users-favorites-new").child(firebaseUser.getUid());
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                            try {
                                                if (snapshot.exists()) {
                                                    final OldSaveSong oldSaveSong = snapshot.getValue(OldSaveSong.class);
                                                    // Favorite names carry a "%Favorites%" marker. Only
                                                    // the part before it names the local file, so
                                                    // "Song%Favorites%x" maps to
                                                    // <files>/MusicPlayerFavouritesUrl/Song.
                                                    final String MusicSongPath = getApplicationContext().getFilesDir() + "/MusicPlayerFavouritesUrl/" + oldSaveSong.getName().split("%Favorites%")[0];
                                                    try {
                                                        URL url = new URL(Objects.requireNonNull(oldSaveSong).getSongUrl());
                                                        StringBuilder stringBuilder = new StringBuilder();
                                                        BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
                                                        String read;
                                                        while ((read = reader.readLine()) != null) {
                                                            stringBuilder.append(read).append("\n");
                                                        }
                                                        reader.close();
                                                        String SongUrl = stringBuilder.toString().split("\n")[0];
                                                        String ImageUrl;
                                                        if (SongUrl.split("=")[1].contains("&"))
                                                            ImageUrl = "https://i.ytimg.com/vi/" + SongUrl.split("=")[1].split("&")[0] + "/hqdefault.jpg";
                                                        else
                                                            ImageUrl = "https://i.ytimg.com/vi/" + SongUrl.split("=")[1] + "/hqdefault.jpg";

                                                        // The record keeps the full name, marker included,
                                                        // while only the local path uses the shortened name.
                                                        SaveSong newSong = new SaveSong(oldSaveSong.getName(), MusicSongPath, SongUrl, ImageUrl, oldSaveSong.getTime());
                                                        databaseFavoritesReference.push().setValue(newSong);

                                                        deleteOldFavoriteSongFromSaved(oldSaveSong, firebaseUser);
                                                    } catch (MalformedURLException e) {
                                                        e.printStackTrace();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }.start();
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });

                    }

                    if (databaseReferencePlaylists != null) {
                        // Same moving flow again, for playlist entries, written to
                        // "Users-playlists-new".
                        databaseReferencePlaylists.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                                final DatabaseReference databasePlaylistsReference = FirebaseDatabase.getInstance().getReference("Users-playlists-new").child(firebaseUser.getUid());
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                            try {
                                                if (snapshot.exists()) {
                                                    final OldSaveSong oldSaveSong = snapshot.getValue(OldSaveSong.class);
                                                    // Playlist names are "<title>%Playlist%<list>".
                                                    // "Hello%Playlist%Road" maps to
                                                    // <files>/MusicPlayerPlaylist/Road/urls/Hello. A
                                                    // name without the marker makes index 1 go out of
                                                    // range, and the entry is skipped by the outer
                                                    // catch.
                                                    final String MusicSongPath = getApplicationContext().getFilesDir() + "/MusicPlayerPlaylist/" + oldSaveSong.getName().split("%Playlist%")[1] + "/urls/" + oldSaveSong.getName().split("%Playlist%")[0];
                                                    try {
                                                        URL url = new URL(Objects.requireNonNull(oldSaveSong).getSongUrl());
                                                        StringBuilder stringBuilder = new StringBuilder();
                                                        BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
                                                        String read;
                                                        while ((read = reader.readLine()) != null) {
                                                            stringBuilder.append(read).append("\n");
                                                        }
                                                        reader.close();
                                                        String SongUrl = stringBuilder.toString().split("\n")[0];
                                                        String ImageUrl;
                                                        if (SongUrl.split("=")[1].contains("&"))
                                                            ImageUrl = "https://i.ytimg.com/vi/" + SongUrl.split("=")[1].split("&")[0] + "/hqdefault.jpg";
                                                        else
                                                            ImageUrl = "https://i.ytimg.com/vi/" + SongUrl.split("=")[1] + "/hqdefault.jpg";

                                                        SaveSong newSong = new SaveSong(oldSaveSong.getName(), MusicSongPath, SongUrl, ImageUrl, oldSaveSong.getTime());
                                                        databasePlaylistsReference.push().setValue(newSong);

                                                        deleteOldPlaylistSongFromSaved(oldSaveSong, firebaseUser);
                                                    } catch (MalformedURLException e) {
                                                        e.printStackTrace();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }.start();

                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });

                    }
                }
            }catch (RuntimeException e){
                e.printStackTrace();
            }
        }
        // Decides whether to write the synced records into local files on this launch. The
        // "isSyncSongsLoaded" flag, set after a full load, blocks any repeat in every branch.
        if (firebaseUser!=null) {

            // Subscribers load on any launch until the loaded flag is set; no counter or time
            // limit applies to them.
            if (Constants.isSubscribed){
                SharedPreferences sharedPreferences = getSharedPreferences("LoadedSongsPref", MODE_PRIVATE);
                boolean isSyncSongsLoaded = sharedPreferences.getBoolean("isSyncSongsLoaded",false);
                if (!isSyncSongsLoaded)
                    loadSynchronizedSongs(firebaseUser);
            }else{
                // Non-subscribers go through a launch counter in "SyncRowPref". Each of the first
                // five launches increments it and may load. After that, loading waits until a day
                // has passed since the fifth launch.
                SharedPreferences sharedPreferences = getSharedPreferences("SyncRowPref", MODE_PRIVATE);
                int sync_row = sharedPreferences.getInt("syncRow",0);
                if (sync_row>=5){
                    // Current time in seconds
                    Calendar current = Calendar.getInstance();
                    // Current time in whole seconds: milliseconds times 0.001, cut down to a long.
                    long current_time = (long) (current.getTimeInMillis() * 0.001);

                    SharedPreferences time_preferences = getSharedPreferences("SyncTimePref", Context.MODE_PRIVATE);
                    // With no saved time, the default is the current time. The day check below
                    // then fails, so nothing reloads until a time has been saved.
                    long last_time = (long) (time_preferences.getLong("syncTime", current.getTimeInMillis()) * 0.001);

                    // check if the range of time is:
                    // greater than 1 day.
                    long one_day_in_sec = 86400;

                    // Reloads only if at least 86400 seconds have passed since the saved time. For
                    // example, saved 1,000,000 and now 1,090,000 gives 1,003,600 >= 1,000,000, so
                    // the counter resets to 0 and the load may run. With now at 1,050,000, nothing
                    // happens.
                    if ((current_time - one_day_in_sec) >= last_time){
                        saveSyncRow(0);
                        SharedPreferences sharedPreferencesSyncSongs = getSharedPreferences("LoadedSongsPref", MODE_PRIVATE);
                        boolean isSyncSongsLoaded = sharedPreferencesSyncSongs.getBoolean("isSyncSongsLoaded",false);
                        if (!isSyncSongsLoaded)
                            loadSynchronizedSongs(firebaseUser);
                    }
                }else{
                    // Counts this launch. From 0, the launches go 1, 2, 3, 4, 5, and each may
                    // trigger a load while the loaded flag is still false.
                    sync_row += 1;
                    saveSyncRow(sync_row);

                    // On the launch that reaches 5, the time is stored in milliseconds. The branch
                    // above later converts it to seconds for the day check.
                    if (sync_row>=5)
                        saveLastSyncTime(Calendar.getInstance().getTimeInMillis());

                    SharedPreferences sharedPreferencesSyncSongs = getSharedPreferences("LoadedSongsPref", MODE_PRIVATE);
                    boolean isSyncSongsLoaded = sharedPreferencesSyncSongs.getBoolean("isSyncSongsLoaded",false);
                    if (!isSyncSongsLoaded)
                        loadSynchronizedSongs(firebaseUser);
                }
            }

        }

        // Billing is set up last. Its callbacks look up the ad view and add to drawerMenu, and
        // both exist only after the layout and the menu above are ready.
        setupBillingClient();
        // The toggle links the toolbar's navigation button to the drawer. syncState sets the
        // button to match whether the drawer is open or closed.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        // The tinted menu icon is set after syncState, so it replaces the toggle's own icon and
        // follows the saved tab text color.
        Drawable drawable = DrawableCompat.wrap(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_menu_drawer, null));
        DrawableCompat.setTint(drawable, Constants.tabTextColor);
        toolbar.setNavigationIcon(drawable);
    }

    /**
     * Styles the drawer header here rather than inflating an options menu, and returns the default
     * result. Any failure, such as a header view not being found yet, is caught and printed,
     * leaving the header unstyled.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            ConstraintLayout headerLayout = findViewById(R.id.headerLinearLayout);
            headerLayout.setBackgroundColor(Constants.tabColor);

            final ImageView signInImageView = findViewById(R.id.image_signIn);
            TextView userEmail = findViewById(R.id.nav_username);
            Button signInButton = findViewById(R.id.sign_in_button);
            final FirebaseUser user = firebaseAuth.getCurrentUser();
            // A signed-in user sees the email and no sign-in button. The avatar is re-anchored
            // above the email line by pointing its bottomToTop at the email view.
            if (user != null) {
                userEmail.setVisibility(View.VISIBLE);
                userEmail.setText(user.getEmail());
                signInButton.setVisibility(View.GONE);
                ConstraintLayout.LayoutParams imageLayoutParams = (ConstraintLayout.LayoutParams) signInImageView.getLayoutParams();
                imageLayoutParams.bottomToTop = userEmail.getId();
                signInImageView.setLayoutParams(imageLayoutParams);

                // Concatenating a null Uri with "" gives the text "null", so this test skips the
                // load when the user has no photo URL.
                if (!(user.getPhotoUrl() + "").equals("null")) {
                    Picasso.get().load(user.getPhotoUrl()).into(signInImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Picasso has just set the loaded image, and it is read back as a
                            // bitmap to build a circular version.
                            Bitmap imageBitmap = ((BitmapDrawable) signInImageView.getDrawable()).getBitmap();
                            RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(getResources(), imageBitmap);
                            imageDrawable.setCircular(true);
                            // The radius is half the larger side; for a 200x150 bitmap it is 100.
                            // This keeps the circular crop covering the whole image.
                            imageDrawable.setCornerRadius(Math.max(imageBitmap.getWidth(), imageBitmap.getHeight()) / 2.0f);
                            signInImageView.setImageDrawable(imageDrawable);
                        }

                        @Override
                        public void onError(Exception e) {

                            // On a failed load, the default avatar is shown instead.
                            signInImageView.setImageResource(R.mipmap.ic_user_avatar_default);
                        }
                    });
                }

                userEmail.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        displayDialogSignOut();
                    }
                });
            }

            // The avatar click depends on the user captured when the header was built: no user
            // opens sign-in, and a user opens the sign-out dialog.
            signInImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if (user == null) {
                        startActivity(new Intent(MainActivity.this, SignInActivity.class));
                    } else
                        displayDialogSignOut();
                }
            });

            signInButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    startActivity(new Intent(MainActivity.this, SignInActivity.class));

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Maps drawer entries to pager pages: songs to 0, playlists to 1, favorites to 3. Those
     * entries also close the drawer. Settings opens its own screen and leaves the drawer as it is.
     * Any id, including the added Premium item, returns true.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {

        int id = menuItem.getItemId();

        switch (id) {
            case R.id.nav_favourite:
                mPager.setCurrentItem(3);
                drawer.closeDrawer(GravityCompat.START);
                break;

            case R.id.nav_playlist:
                mPager.setCurrentItem(1);
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.nav_settings:
                startActivity(new Intent(this, MainSettingsActivity.class));
                break;
            case R.id.nav_song:
                mPager.setCurrentItem(0);
                drawer.closeDrawer(GravityCompat.START);
                break;
        }

        return true;
    }

    /**
     * Builds the billing client with a purchase listener, then connects. When setup succeeds, it
     * queries the subscription details, reads the owned subscriptions to set
     * Constants.isSubscribed, and then either hides the banner or loads ads and adds a Premium
     * drawer entry.
     */
    private void setupBillingClient() {
        // enablePendingPurchases must be called before build() in this billing library. The
        // listener handles purchases made while this client exists.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
                int responseCode = billingResult.getResponseCode();

                // On OK with purchases, each purchase is acknowledged by its token. Then a
                // broadcast goes out and the activity is recreated. An OK reply with a null list
                // does nothing.
                if (responseCode ==  BillingClient.BillingResponseCode.OK) {
                    if (purchases != null) {
                        try {
                            for (Purchase purchase : purchases) {

                                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken()).build();

                                // The acknowledgement result is ignored. The broadcast and
                                // recreate below run without waiting for it.
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                    @Override
                                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // recreate reruns onCreate, so the new billing setup reads the purchases
                        // again and switches the ad and Premium state.
                        sendBroadcast(new Intent(MainSettingsActivity.Broadcast_SUBSCRIBED));
                        recreate();
                    }
                }else {
                    String debugMessage = billingResult.getDebugMessage();
                    // An error whose debug message contains the already-owned text is treated as a
                    // successful subscription: the same broadcast and recreate follow.
                    if (debugMessage.contains("Item is already owned.")){
                        sendBroadcast(new Intent(MainSettingsActivity.Broadcast_SUBSCRIBED));
                        recreate();
                    }
                }
            }
        }).build();
        // The connection is made asynchronously, and all later billing queries happen inside
        // onBillingSetupFinished. Any other result code leaves subscription state and ads
        // untouched.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && billingClient!=null && billingClient.isReady()) {
                    // Asks only for the "premium_subs" product, as a subscription type, and stores
                    // the first result for other screens to use.
                    SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                            .setSkusList(Arrays.asList("premium_subs"))
                            .setType(BillingClient.SkuType.SUBS)
                            .build();
                    billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                if (list.size() > 0) {
                                    skuDetails = list.get(0);
                                    isPurchaseLoaded = true;
                                }
                            }else{
                                isPurchaseLoaded = false;
                            }

                        }
                    });
                    // This read of owned subscriptions returns at once, unlike the details query
                    // above, so subscription state is set while the details may still be on their
                    // way.
                    Purchase.PurchasesResult queryPurchase = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    List<Purchase> queryPurchases = queryPurchase.getPurchasesList();
                    if (queryPurchases!=null) {
                        // Any owned subscription counts as subscribed. The banner is then looked
                        // up and hidden, and no ad requests are made on this path.
                        if (queryPurchases.size() > 0) {
                            Constants.isSubscribed = true;
                            //code for subscribed users
                           mAdview = (AdView)findViewById(R.id.adView);
                           mAdview.setVisibility(View.GONE);

                        } else {
                            // With no owned subscriptions, ads are loaded. The banner and an
                            // interstitial are prepared before the ads SDK is initialized, if it
                            // needs to be.
                            Constants.isSubscribed = false;

                            //code for non subscribed users
                            mAdview = (AdView)findViewById(R.id.adView);
                            final InterstitialAd interstitialAd = new InterstitialAd(MainActivity.this);
                            interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                            // MyApplication.interstitialAdShowed limits the interstitial to one
                            // showing per app process. The flag is set before show(), so a second
                            // load in the same process stays hidden.
                            interstitialAd.setAdListener(new AdListener(){
                                public void onAdLoaded() {
                                    super.onAdLoaded();
                                    if (!MyApplication.interstitialAdShowed) {
                                        MyApplication.interstitialAdShowed = true;
                                        interstitialAd.show();
                                    }
                                }
                            });
                            // If the ads SDK is already initialized, the request is built and sent
                            // right away. Otherwise the SDK is initialized first and the request
                            // is sent from its completion callback.
                            if (MyApplication.mobileAdsInitialized) {
                                // The request is built on a worker thread. Loading ads into views
                                // is then posted to the UI thread, because views may only be
                                // touched there.
                                new Thread() {
                                    @Override
                                    public void run() {

                                        final AdRequest adRequest = new AdRequest.Builder().build();

                                        MainActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The banner view is checked for null, since it
                                                // comes from findViewById. The interstitial loads
                                                // either way.
                                                if (mAdview!=null)
                                                {
                                                    mAdview.setVisibility(View.VISIBLE);
                                                    mAdview.loadAd(adRequest);
                                                }
                                                interstitialAd.loadAd(adRequest);
                                            }
                                        });

                                    }

                                }.start();
                            } else {
                                new Thread(new Runnable() {
                                    public void run() {
                                        // After initialization completes, the shared flag is set,
                                        // so later screens and onResume take the direct path
                                        // above.
                                        MobileAds.initialize(MainActivity.this, new OnInitializationCompleteListener() {
                                            @Override
                                            public void onInitializationComplete(InitializationStatus initializationStatus) {
                                                MyApplication.mobileAdsInitialized = true;
                                                final AdRequest adRequest = new AdRequest.Builder().build();

                                                MainActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (mAdview!=null)
                                                        {
                                                             mAdview.setVisibility(View.VISIBLE);
                                                            mAdview.loadAd(adRequest);
                                                        }
                                                        interstitialAd.loadAd(adRequest);
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }).start();
                            }

                            // Adds the Premium entry, id 1, to the drawer submenu only if it is
                            // not there already, so this branch cannot add it twice to the same
                            // menu. The item opens SubscriptionActivity and closes the drawer.
                            if (drawerMenu.findItem(R.id.nav_menu_item).getSubMenu().findItem(1)==null) {
                                drawerMenu.findItem(R.id.nav_menu_item).getSubMenu().add(R.id.menu_group, 1, 1, getResources().getString(R.string.premium)).setIcon(R.drawable.ic_crown).
                                        setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                            @Override
                                            public boolean onMenuItemClick(MenuItem menuItem) {
                                                startActivity(new Intent(MainActivity.this, SubscriptionActivity.class));
                                                drawer.closeDrawer(GravityCompat.START);
                                                // Returning false lets the normal drawer handling
                                                // run as well. onNavigationItemSelected then sees id
                                                // 1, matches no case and returns true.
                                                return false;
                                            }
                                        });
                            }
                        }
                    }else{
                        // A null purchase list is handled like an empty one: not subscribed, ads
                        // loaded, Premium entry added.
                        Constants.isSubscribed = false;

                        //code for non subscribed users
                        mAdview = (AdView)findViewById(R.id.adView);

                        final InterstitialAd  interstitialAd = new InterstitialAd(MainActivity.this);
                        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                        interstitialAd.setAdListener(new AdListener(){
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                if (!MyApplication.interstitialAdShowed) {
                                    MyApplication.interstitialAdShowed = true;
                                    interstitialAd.show();
                                }
                            }
                        });
                        if (MyApplication.mobileAdsInitialized) {
                            new Thread() {
                                @Override
                                public void run() {
                                    final AdRequest adRequest = new AdRequest.Builder().build();

                                    MainActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mAdview!=null) {
                                                mAdview.setVisibility(View.VISIBLE);
                                                mAdview.loadAd(adRequest);
                                            }
                                            interstitialAd.loadAd(adRequest);
                                        }
                                    });

                                }
                            }.start();
                        } else {
                            new Thread(new Runnable() {
                                public void run() {
                                    MobileAds.initialize(MainActivity.this, new OnInitializationCompleteListener() {
                                        @Override
                                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                                            MyApplication.mobileAdsInitialized = true;
                                            final AdRequest adRequest = new AdRequest.Builder().build();

                                            MainActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mAdview!=null)
                                                    {
                                                        mAdview.setVisibility(View.VISIBLE);
                                                        mAdview.loadAd(adRequest);
                                                    }
                                                    interstitialAd.loadAd(adRequest);
                                                }
                                            });



                                        }
                                    });

                                }
                            }).start();
                        }

                        if (drawerMenu.findItem(R.id.nav_menu_item).getSubMenu().findItem(1)==null) {
                            drawerMenu.findItem(R.id.nav_menu_item).getSubMenu().add(R.id.menu_group, 1, 1, getResources().getString(R.string.premium)).setIcon(R.drawable.ic_crown).
                                    setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                        @Override
                                        public boolean onMenuItemClick(MenuItem menuItem) {
                                            startActivity(new Intent(MainActivity.this, SubscriptionActivity.class));
                                            drawer.closeDrawer(GravityCompat.START);
                                            return false;
                                        }
                                    });
                        }
                    }
                }
            }
            // A lost connection is ignored. No reconnect is tried, and onResume skips billing
            // while the client is not ready.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Shows a one-item list dialog whose only action signs the user out and rebuilds the activity.
     */
    private void displayDialogSignOut(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        View dialogView = getLayoutInflater().inflate(R.layout.list_dialog, null);
        RecyclerView dialogRecyclerView = dialogView.findViewById(R.id.dialog_list_recyclerview);
        dialogRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        // A transparent window background lets the inflated list_dialog layout draw its own shape
        // without the default dialog frame.
        if (alertDialog.getWindow()!=null)
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ArrayList<ListItem> arrayList = new ArrayList<>();
        arrayList.add(new ListItem(getString(R.string.sign_out)));
        ListAdapter adapter = new ListAdapter(arrayList);

        dialogRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                // After sign-out, recreate rebuilds the screen: onCreate skips the user-only work,
                // and the header goes back to the signed-out state.
                firebaseAuth.signOut();
                alertDialog.dismiss();
                recreate();

            }
        });
        alertDialog.show();

    }

    @Override
    protected void onResume() {

        // When another screen has flagged a big settings change, the activity is recreated and the
        // flag cleared. Otherwise the subscription state is checked again.
        super.onResume();

        if (MyApplication.bigSettingsChange){
            MyApplication.bigSettingsChange = false;
            recreate();
        }else{

            // Runs only when the client exists and is connected. Before setup finishes, this check
            // is skipped, and onBillingSetupFinished does the first one.
            if (billingClient != null && billingClient.isReady()) {
                Purchase.PurchasesResult queryPurchase = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                List<Purchase> queryPurchases = queryPurchase.getPurchasesList();
                if (queryPurchases != null) {
                    // Same subscription rule as in setupBillingClient, but only the banner is
                    // handled here. No interstitial is loaded on resume, and no Premium entry is
                    // added.
                    if (queryPurchases.size() > 0) {
                        Constants.isSubscribed = true;
                        //code for subscribed users
                        mAdview = (AdView)findViewById(R.id.adView);
                        mAdview.setVisibility(View.GONE);

                    } else {
                        Constants.isSubscribed = false;

                        //code for non subscribed users
                        mAdview = (AdView)findViewById(R.id.adView);
                        // Same two paths as at setup: send the request directly if the ads SDK is
                        // ready, otherwise initialize it first and send from the callback.
                        if (MyApplication.mobileAdsInitialized) {
                            new Thread() {
                                @Override
                                public void run() {
                                    final AdRequest adRequest = new AdRequest.Builder().build();

                                    MainActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mAdview!=null)
                                            {
                                                mAdview.setVisibility(View.VISIBLE);
                                                mAdview.loadAd(adRequest);
                                            }
                                        }
                                    });

                                }
                            }.start();
                        } else {
                            new Thread(new Runnable() {
                                public void run() {
                                    MobileAds.initialize(MainActivity.this, new OnInitializationCompleteListener() {
                                        @Override
                                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                                            MyApplication.mobileAdsInitialized = true;
                                            final AdRequest adRequest = new AdRequest.Builder().build();

                                            MainActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mAdview!=null)
                                                    {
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
                    }
                }else{
                    // A null purchase list is again treated as not subscribed, and only the banner
                    // is loaded.
                    Constants.isSubscribed = false;

                    //code for non subscribed users
                    mAdview = (AdView)findViewById(R.id.adView);
                    if (MyApplication.mobileAdsInitialized) {
                        new Thread() {
                            @Override
                            public void run() {
                                final AdRequest adRequest = new AdRequest.Builder().build();

                                MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mAdview!=null) {
                                            mAdview.setVisibility(View.VISIBLE);
                                            mAdview.loadAd(adRequest);
                                        }
                                    }
                                });

                            }
                        }.start();
                    } else {
                        new Thread(new Runnable() {
                            public void run() {
                                MobileAds.initialize(MainActivity.this, new OnInitializationCompleteListener() {
                                    @Override
                                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                                        MyApplication.mobileAdsInitialized = true;
                                        final AdRequest adRequest = new AdRequest.Builder().build();

                                        MainActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mAdview!=null)
                                                {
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
                }
            }
        }
    }

    /**
     * Compares the usable window size with the full display size. A narrower usable width means a
     * side bar, and the result is (bar width, usable height). A shorter usable height means a
     * bottom bar, and the result is (usable width, bar height). For example, 1080x2148 usable on a
     * 1080x2340 display gives (1080, 192). Equal sizes give (0, 0).
     */
    public static Point getNavigationBarSize(Context context) {
        Point appUsableSize = getAppUsableScreenSize(context);
        Point realScreenSize = getRealScreenSize(context);

        if (appUsableSize.x < realScreenSize.x) {
            return new Point(realScreenSize.x - appUsableSize.x, appUsableSize.y);
        }

        if (appUsableSize.y < realScreenSize.y) {
            return new Point(appUsableSize.x, realScreenSize.y - appUsableSize.y);
        }

        return new Point();
    }

    /**
     * Display.getSize gives the area left for the app, which leaves out the system bars.
     */
    public static Point getAppUsableScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Display.getRealSize gives the whole display, system bars included. The difference from
     * getAppUsableScreenSize is the bar size.
     */
    public static Point getRealScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return size;
    }

    /**
     * Cleans up after a song has moved. It deletes the stored song file and, unless the image URL
     * is "0", the stored image, without waiting for either result. It then removes every old entry
     * whose songUrl matches, so duplicates of that URL go as well.
     */
    void deleteOldSongFromSaved(OldSaveSong song, FirebaseUser user) {
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("Users-songs").child(user.getUid());
        Query userQuery = databaseReference.orderByChild("songUrl").equalTo(song.getSongUrl());

        StorageReference storageReference = FirebaseStorage.getInstance().getReferenceFromUrl(song.getSongUrl());
        storageReference.delete();
        // An image URL of "0" is treated as having no stored image to delete.
        if (!song.getImageUrl().equals("0")) {
            StorageReference imageReference = FirebaseStorage.getInstance().getReferenceFromUrl(song.getImageUrl());
            imageReference.delete();
        }
        // The query matches on the songUrl child, so each entry with that URL is removed from the
        // old node, whatever its key.
        userQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                for (DataSnapshot dataSnapshotDelete : dataSnapshot.getChildren()) {
                    dataSnapshotDelete.getRef().removeValue();

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Same cleanup as for songs, on the old favorites node: delete the stored files, then remove
     * the entries whose songUrl matches.
     */
    void deleteOldFavoriteSongFromSaved(OldSaveSong favouriteSong, FirebaseUser user) {
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("Users-favorites").child(user.getUid());
        Query userQuery = databaseReference.orderByChild("songUrl").equalTo(favouriteSong.getSongUrl());

        StorageReference storageReference = FirebaseStorage.getInstance().getReferenceFromUrl(favouriteSong.getSongUrl());
        storageReference.delete();
        if (!favouriteSong.getImageUrl().equals("0")) {
            StorageReference imageReference = FirebaseStorage.getInstance().getReferenceFromUrl(favouriteSong.getImageUrl());
            imageReference.delete();
        }
        userQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                for (DataSnapshot dataSnapshotDelete : dataSnapshot.getChildren()) {
                    dataSnapshotDelete.getRef().removeValue();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

    }

    /**
     * Same cleanup for the old playlists node. The match is on songUrl alone, so the same song URL
     * in several playlists removes all of those entries.
     */
    void deleteOldPlaylistSongFromSaved(OldSaveSong playlistSong, FirebaseUser user) {

        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("Users-playlists").child(user.getUid());
        Query userQuery = databaseReference.orderByChild("songUrl").equalTo(playlistSong.getSongUrl());

        StorageReference storageReference = FirebaseStorage.getInstance().getReferenceFromUrl(playlistSong.getSongUrl());
        storageReference.delete();
        if (!playlistSong.getImageUrl().equals("0")) {
            StorageReference imageReference = FirebaseStorage.getInstance().getReferenceFromUrl(playlistSong.getImageUrl());
            imageReference.delete();
        }
        userQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                for (DataSnapshot dataSnapshotDelete : dataSnapshot.getChildren()) {
                    dataSnapshotDelete.getRef().removeValue();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

    }

    /**
     * Writes each record from the three "-new" nodes into a local URL file, creating folders as
     * needed. When all three reads are done, it marks the load finished and shows a toast.
     * Offline, it only shows a message, and the loaded flag stays unset, so a later eligible
     * launch tries again.
     */
    void loadSynchronizedSongs(FirebaseUser firebaseUser){

            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                try {
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                    boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

                    if (isConnected) {
                        final DatabaseReference databaseSongsReference = FirebaseDatabase.getInstance().getReference("Users-songs-new").child(firebaseUser.getUid());
                        final DatabaseReference databaseFavoritesReference = FirebaseDatabase.getInstance().getReference("Users-favorites-new").child(firebaseUser.getUid());
                        final DatabaseReference databasePlaylistsReference = FirebaseDatabase.getInstance().getReference("Users-playlists-new").child(firebaseUser.getUid());

                        // Reset before the reads start, so exactly three completions, one per
                        // list, reach the count of 3 that marks the load done.
                        loadedListCount = 0;
                        // The thread only registers the three single-read listeners. The file work
                        // is done inside their callbacks.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                databaseSongsReference.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                            SaveSong saveSong = snapshot.getValue(SaveSong.class);
                                            File urlFile = new File(Objects.requireNonNull(saveSong).getSongPath());
                                            // Skips any record whose path, once resolved, falls
                                            // outside the app's files directory. Nothing is
                                            // written for it.
                                            if (!isInFilesDir(urlFile))
                                                continue;
                                            // The parent folder, such as
                                            // <files>/MusicPlayerPlaylist/Road/urls, is created
                                            // when missing, so the writer can create the file.
                                            File folder = new File(urlFile.getParent());
                                            // Existing files are left as they are, so running the
                                            // load again does not overwrite URL files that are
                                            // already on disk.
                                            if (!urlFile.exists()) {
                                                if (!folder.exists())
                                                    folder.mkdirs();
                                                try{
                                                    // The file holds three lines: the song URL, the
                                                    // saved time and the thumbnail URL. The first line
                                                    // matches what the moving step reads back from
                                                    // stored files.
                                                    FileWriter writer = new FileWriter(urlFile);
                                                    writer.append(Objects.requireNonNull(saveSong).getSongUrl())
                                                            .append("\n").append(saveSong.getTime()).append("\n").append(saveSong.getSongImgUrl());
                                                    writer.flush();
                                                    writer.close();
                                                }catch (IOException e){
                                                    e.printStackTrace();
                                                }

                                            }

                                        }
                                        // Each list adds one when its read finishes, even an empty
                                        // one. Whichever finishes third sets the loaded flag and
                                        // shows the toast.
                                        loadedListCount = loadedListCount + 1;
                                        if (loadedListCount == 3) {
                                            MainActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try{
                                                        saveLoadedSyncSongs(true);
                                                        Toast.makeText(MainActivity.this, R.string.songs_loaded, Toast.LENGTH_SHORT).show();
                                                    } catch(Exception e){
                                                                e.printStackTrace();
                                                            }
                                                }});
                                        }
                                        // Tells the songs screen to reload its list from the files
                                        // just written. Favorites and playlists set their own
                                        // flags below.
                                        MyApplication.shouldUpdateSongs = true;
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });

                                databaseFavoritesReference.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                            SaveSong saveSong = snapshot.getValue(SaveSong.class);
                                            File urlFile = new File(Objects.requireNonNull(saveSong).getSongPath());
                                            if (!isInFilesDir(urlFile))
                                                continue;
                                            File folder = new File(urlFile.getParent());
                                            if (!urlFile.exists()) {
                                                if (!folder.exists())
                                                    folder.mkdirs();
                                                try{
                                                    FileWriter writer = new FileWriter(urlFile);
                                                    writer.append(Objects.requireNonNull(saveSong).getSongUrl())
                                                            .append("\n").append(saveSong.getTime()).append("\n").append(saveSong.getSongImgUrl());
                                                    writer.flush();
                                                    writer.close();
                                                }catch (IOException e){
                                                    e.printStackTrace();
                                                }

                                            }

                                        }
                                        loadedListCount = loadedListCount + 1;
                                        if (loadedListCount == 3) {
                                            MainActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try{
                                                        saveLoadedSyncSongs(true);
                                                        Toast.makeText(MainActivity.this, R.string.songs_loaded, Toast.LENGTH_SHORT).show();
                                                    } catch(Exception e){
                                                        e.printStackTrace();
                                                    }
                                                }});
                                        }
                                        // Favorites finished; the favorites screen is flagged to
                                        // reload.
                                        MyApplication.shouldUpdateFavorites = true;
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });

                                databasePlaylistsReference.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                            SaveSong saveSong = snapshot.getValue(SaveSong.class);
                                            File urlFile = new File(Objects.requireNonNull(saveSong).getSongPath());
                                            if (!isInFilesDir(urlFile))
                                                continue;
                                            File folder = new File(urlFile.getParent());
                                            if (!urlFile.exists()) {
                                                if (!folder.exists())
                                                    folder.mkdirs();
                                                try{
                                                    FileWriter writer = new FileWriter(urlFile);
                                                    writer.append(Objects.requireNonNull(saveSong).getSongUrl())
                                                            .append("\n").append(saveSong.getTime()).append("\n").append(saveSong.getSongImgUrl());
                                                    writer.flush();
                                                    writer.close();
                                                }catch (IOException e){
                                                    e.printStackTrace();
                                                }

                                            }

                                        }
                                        loadedListCount = loadedListCount + 1;
                                        if (loadedListCount == 3) {
                                            MainActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try{
                                                        saveLoadedSyncSongs(true);
                                                        Toast.makeText(MainActivity.this, R.string.songs_loaded, Toast.LENGTH_SHORT).show();
                                                    } catch(Exception e){
                                                        e.printStackTrace();
                                                    }
                                                }});
                                        }
                                        // Playlists finished; the playlists screen is flagged to
                                        // reload.
                                        MyApplication.shouldUpdatePlaylists = true;
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });
                            }
                        }.start();

                    }else{
                        // Shown when there is no active connection. Nothing is read, and the
                        // loaded flag stays false.
                        Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                }catch (RuntimeException e){
                    e.printStackTrace();
                }
        }
    }

    /**
     * Resolves both paths to canonical form before comparing prefixes, so ".." segments and links
     * are followed. With files at /f, "/f/MusicPlayerSongsUrls/A" passes, while "/f/../x" resolves
     * to "/x" and fails. The trailing separator keeps a sibling such as "/f2/A" from matching. Any
     * resolution error counts as outside.
     */
    private boolean isInFilesDir(File file) {
        try {
            String base = getFilesDir().getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Stores the "isSyncSongsLoaded" flag that onCreate reads before each load. apply() writes it
     * in the background.
     */
    private void saveLoadedSyncSongs(boolean synced) {
        SharedPreferences.Editor sharedPref = getSharedPreferences("LoadedSongsPref", MODE_PRIVATE).edit();
        sharedPref.putBoolean("isSyncSongsLoaded", synced);
        sharedPref.apply();
    }

    /**
     * Stores the launch counter that drives the five-launch rule for non-subscribers.
     */
    private void saveSyncRow(int row) {
        SharedPreferences.Editor sharedPref = getSharedPreferences("SyncRowPref", MODE_PRIVATE).edit();
        sharedPref.putInt("syncRow", row);
        sharedPref.apply();
    }

    /**
     * Stores the time, in milliseconds, when the counter reached five. onCreate converts it to
     * seconds for the one-day check.
     */
    private void saveLastSyncTime(long milliseconds) {
        SharedPreferences.Editor sharedPref = getSharedPreferences("SyncTimePref", MODE_PRIVATE).edit();
        sharedPref.putLong("syncTime", milliseconds);
        sharedPref.apply();
    }

    @Override
    protected void onDestroy() {
        // Ends the billing connection and resets the static client to null, so onResume's null
        // check will not use a closed client.
        super.onDestroy();
        try{
            if (billingClient!=null)
                billingClient.endConnection();
        }catch (Exception e){
            e.printStackTrace();
        }
        billingClient = null;
        try{
            // The banner reference is set only in billing callbacks and onResume, so it can still
            // be null here. The catch absorbs that case along with any other failure in destroy.
            mAdview.destroy();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Back closes an open drawer first. Only when the drawer is closed does it fall through to the
     * default back handling.
     */
    @Override
    public void onBackPressed() {

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}

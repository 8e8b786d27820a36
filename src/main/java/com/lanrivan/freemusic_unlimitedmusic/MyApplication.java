/*
 * Application subclass run once at process start: it caches Resources and the ContentResolver in
 * static fields for code without a Context, loads the saved video size, registers a notification
 * channel and starts the AppLovin SDK. Its static fields act as process-wide shared state that
 * other screens set and read. The two static getters return null until onCreate has run.
 */
package com.lanrivan.freemusic_unlimitedmusic;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;

import com.applovin.sdk.AppLovinSdk;
import com.lanrivan.freemusic_unlimitedmusic.items.SongsItem;

import java.io.File;
import java.util.ArrayList;

public class MyApplication extends Application {

    public static boolean mobileAdsInitialized;
    public static boolean savedVideoSize, interstitialAdShowed, screenWasLocked, isVideoPlaying = true, shouldUpdateSongs, shouldUpdateSearchMusic, shouldUpdateFavorites, shouldUpdatePlaylists,
            shouldUpdateSongsMediaScan, bigSettingsChange;

    public static int curVideoWidth = 125, curVideoHeight = 70, curVideoDur;

    public static ArrayList<File> dataFilesFromSongs = new ArrayList<>();
    public static ArrayList<File> dataFilesFromFavorites = new ArrayList<>();
    public static ArrayList<File> dataFilesFromPlaylist = new ArrayList<>();
    private static ArrayList<SongsItem> songsItemsMySongs = new ArrayList<>();

    public static String nowPlayingType = "";
    private static Resources resources;
    public static final String CHANNEL_2_ID = "channel2";
    private static ContentResolver contentResolver;

    @Override
    public void onCreate() {
        super.onCreate();

        resources = getResources();
        contentResolver = getContentResolver();

        SharedPreferences videoSizePrefs = getSharedPreferences("curVideoSize", MODE_PRIVATE);

        // With no saved preference the default 0 selects the ultra small size. Any value outside 0
        // to 3 matches no case, so the fields keep their initial 125 by 70.
        int size = videoSizePrefs.getInt("videoSize", 0);

        switch (size) {
            case 0:
                // getDimension returns pixels as a float, and the cast drops the fraction.
                curVideoWidth = (int) getResources().getDimension(R.dimen.ultra_small_vid_size_width);
                curVideoHeight = (int) getResources().getDimension(R.dimen.ultra_small_vid_size_height);
                break;
            case 1:
                curVideoWidth = (int) getResources().getDimension(R.dimen.small_vid_size_width);
                curVideoHeight = (int) getResources().getDimension(R.dimen.small_vid_size_height);
                break;
            case 2:
                curVideoWidth = (int) getResources().getDimension(R.dimen.medium_vid_size_width);
                curVideoHeight = (int) getResources().getDimension(R.dimen.medium_vid_size_height);
                break;
            case 3:
                curVideoWidth = (int) getResources().getDimension(R.dimen.large_vid_size_width);
                curVideoHeight = (int) getResources().getDimension(R.dimen.large_vid_size_height);
                break;
        }

        createNotificationChannel();
        // Any exception from SDK start is caught and printed, so app startup still completes.
        try {
            AppLovinSdk.initializeSdk(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static Resources getAppResources() {
        return resources;
    }

    public static ContentResolver getAppContentResolver() {
        return contentResolver;
    }

    /**
     * Android treats 160 dpi as the baseline. For example, 300 px at densityDpi 480 gives a scale
     * of 480 / 160 = 3, so the result is 100 dp.
     */
    public static float convertPixelsToDp(float px, Context context) {

        float dpi = context.getResources().getDisplayMetrics().densityDpi;

        return px / (dpi / 160f);
    }

    private void createNotificationChannel() {
        try {
            // Notification channels exist only from API 26, so older devices skip this step.
            if (Build.VERSION.SDK_INT >= 26) {
                String CHANNEL_ID = "notif_channel";
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        "Notify Channel",
                        NotificationManager.IMPORTANCE_DEFAULT);

                NotificationManager manager = getSystemService(NotificationManager.class);
                manager.createNotificationChannel(channel);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The caller's list is stored by reference rather than copied. Later changes the caller makes
     * to it are therefore visible here.
     */
    public static void setSongsItems(ArrayList<File> songsArray) {
        dataFilesFromSongs = songsArray;
    }

    public static void setFavoritesItems(ArrayList<File> favorites) {
        dataFilesFromFavorites = favorites;
    }

    public static void setPlaylistsItems(ArrayList<File> playlists) {
        dataFilesFromPlaylist = playlists;
    }

    /**
     * The new items are copied into the same list object, so any reference already returned by
     * getMySongsItems sees the new contents. A null argument leaves the current items unchanged.
     */
    public static void setMySongsItems(ArrayList<SongsItem> mySongs) {
        if (mySongs != null) {
            songsItemsMySongs.clear();
            songsItemsMySongs.addAll(mySongs);
        }
    }

    public static ArrayList<SongsItem> getMySongsItems() {
        return songsItemsMySongs;
    }
}

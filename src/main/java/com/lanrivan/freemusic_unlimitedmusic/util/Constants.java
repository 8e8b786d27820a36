package com.lanrivan.freemusic_unlimitedmusic.util;

import android.graphics.Color;
import android.provider.MediaStore;

public class Constants {

    // Folders under the app's files folder.
    public static final String SONGS_DIR = "MusicPlayerSongs";
    public static final String SONGS_URL_DIR = "MusicPlayerSongsUrls";
    public static final String FAVORITES_DIR = "MusicPlayerFavourites";
    public static final String FAVORITES_URL_DIR = "MusicPlayerFavouritesUrl";
    public static final String PLAYLIST_DIR = "MusicPlayerPlaylist";

    // The value of the cloud's "available" node that turns online music off.
    public static final String NOT_AVAILABLE = "not_available";

    // Columns read from the device's audio library.
    public static final String[] baseProjection = {
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ARTIST
    };

    // Theme colours; MainActivity loads them from the "ThemeColor" preferences.
    public static int backgroundColor = Color.parseColor("#121212");
    public static int buttonsColor = Color.parseColor("#2E3E4B");
    public static int tabColor = Color.parseColor("#202427");
    public static int tabTextColor = Color.parseColor("#ecf0f4");
    public static int tabIndicatorColor = Color.parseColor("#ecf0f4");
    public static int titleColor = Color.parseColor("#ecf0f4");
    public static int artistColor = Color.parseColor("#b5b5b5");
    public static int listColor = Color.parseColor("#121212");

    public static boolean isSubscribed;
}

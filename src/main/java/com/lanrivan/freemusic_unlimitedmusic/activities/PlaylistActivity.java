/*
 * Shows the songs of one playlist directory and lets the user remove an entry, add it to
 * favourites or to the songs list, or share it. The directory path arrives as the "playlistPath"
 * intent extra. Loading runs in two background steps: display resolves the directory's entry files
 * to audio files and builds rows whose durations come from each file's metadata, then, by way of
 * the UI thread, displayUrls reads the entry files of the "urls" subdirectory and puts those rows
 * in front. songsItems (the rows) and playlistSongs (the file behind each row) are built to stay
 * index-aligned, URL entries first, so an adapter position can delete the matching file. Other
 * screens learn of changes through the MyApplication flags set here.
 */
package com.lanrivan.freemusic_unlimitedmusic.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanrivan.freemusic_unlimitedmusic.MyApplication;
import com.lanrivan.freemusic_unlimitedmusic.R;
import com.lanrivan.freemusic_unlimitedmusic.adapters.SongsAdapter;
import com.lanrivan.freemusic_unlimitedmusic.items.SongsItem;
import com.lanrivan.freemusic_unlimitedmusic.util.Constants;
import com.lanrivan.freemusic_unlimitedmusic.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * No instance state is saved; every onCreate rebuilds both lists from disk.
 */
public class PlaylistActivity extends AppCompatActivity {

    /**
     * Gets its adapter only once displayUrls has finished loading, so it stays empty while the
     * spinner shows.
     */
    private RecyclerView myRecyclerViewForSongs;
    /**
     * Rows in display order, URL rows first and local rows after them. Filled on background
     * threads and read by the adapter only after the runOnUiThread hand-off in displayUrls.
     */
    private ArrayList<SongsItem> songsItems;
    /**
     * Used only as a loading spinner; it is enabled just while refreshing and disabled afterwards,
     * so the user cannot pull to reload.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Empty-state text, shown when the playlist ends up with no rows, either after loading or
     * after the last row is removed.
     */
    private TextView willAppearTxt;
    /**
     * The file behind each row at the same index: a URL entry file, a .txt pointer entry or an
     * audio file stored in the playlist directory itself. findSong replaces this list, and
     * findUrls inserts into it.
     */
    private ArrayList<File> playlistSongs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the inflated layout picks up the dark theme.
        setTheme(R.style.DarkTheme);
        setContentView(R.layout.activity_playlist);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The last path element becomes the title, so a directory ending in "Road Trip" is titled
        // "Road Trip".
        String playlistPath = getIntent().getExtras().getString("playlistPath");
        String playlistName = new File(playlistPath).getName();

        // getSupportActionBar may return null; the catch keeps onCreate going, so the toolbar
        // colours below are still applied.
        try
        {
        ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(playlistName);
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_arrow_back_vector, null);
            // Wrapping before setTint lets the tint apply through DrawableCompat on every API
            // level.
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, Constants.tabTextColor);
            actionBar.setHomeAsUpIndicator(drawable);
        }
        catch (NullPointerException e){e.printStackTrace();}
        mToolbar.setBackgroundColor(Constants.tabColor);
        mToolbar.setTitleTextColor(Constants.tabTextColor);

        ConstraintLayout constraintLayout = findViewById(R.id.playlist_activity);
        constraintLayout.setBackgroundColor(Constants.backgroundColor);
        willAppearTxt =  findViewById(R.id.willAppearTxt);
        willAppearTxt.setTextColor(Constants.titleColor);
        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        // Kept disabled so the user cannot pull to refresh; it is turned on again only to show the
        // loading spinner.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorForDarkButtons,R.color.colorForDarkButtons,R.color.colorForDarkButtons);
        myRecyclerViewForSongs = findViewById(R.id.playlist_songs_recyclerview);
        myRecyclerViewForSongs.setBackgroundColor(Constants.backgroundColor);

        Window window = this.getWindow();
        // Without FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, and with a translucent status bar, the
        // colours set on the next two lines would not show.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Constants.tabColor);
        window.setNavigationBarColor(Constants.tabColor);

        LinearLayoutManager layoutManagerForSongs = new LinearLayoutManager(this);
        myRecyclerViewForSongs.setLayoutManager(layoutManagerForSongs);
        songsItems = new ArrayList<>();
        playlistSongs = new ArrayList<>();

        // The spinner shows while both loading threads run; each of the three outcomes at the end
        // of displayUrls turns it off again.
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setRefreshing(true);

        // Called last, so every view and both lists exist before the background thread touches
        // them.
        display(playlistPath, mToolbar);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // The home arrow set up above is routed to onBackPressed to get the fade transition. Every
        // item, handled or not, returns true.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * lastPositionClicked is the adapter position and indexes both songsItems and playlistSongs,
     * so it is only valid while the two lists stay aligned. Each action catches an out-of-range
     * index, which can happen once the lists have shrunk, and any other runtime error, and shows a
     * toast. Each handled item returns true.
     */
    void showPopup_songs(View v, final int lastPositionClicked, final SongsAdapter mAdapter) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item1: {
                        try {
                            // Deletes the playlist's own file for that row. For a .txt pointer
                            // entry, that is the pointer, not the audio file it resolved to. The
                            // flag is set whenever deleteFileFunc returns without throwing, even
                            // if it found no file.
                            deleteFileFunc(playlistSongs.get(lastPositionClicked), lastPositionClicked,mAdapter);
                            MyApplication.shouldUpdatePlaylists = true;
                        } catch (IndexOutOfBoundsException e) {
                            Toast.makeText(PlaylistActivity.this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            Toast.makeText(PlaylistActivity.this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                    case R.id.item2: {
                        try {
                            addNewSongToFavourites(songsItems.get(lastPositionClicked));
                        } catch (IndexOutOfBoundsException e) {
                            Toast.makeText(PlaylistActivity.this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            Toast.makeText(PlaylistActivity.this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                    case R.id.item3: {
                        try {
                            addNewSongToSongs(songsItems.get(lastPositionClicked));
                        } catch (IndexOutOfBoundsException e) {
                            Toast.makeText(PlaylistActivity.this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            Toast.makeText(PlaylistActivity.this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                    case R.id.share_song: {
                        try {
                            // A row with a non-empty URL is shared as text, and any other row is
                            // shared as its audio file.
                            if (!TextUtils.isEmpty(songsItems.get(lastPositionClicked).getSongUrl()))
                                shareSong(songsItems.get(lastPositionClicked).getSongUrl(), true);
                            else
                                shareSong(songsItems.get(lastPositionClicked).getFilePath(), false);
                        } catch (IndexOutOfBoundsException e) {
                            Toast.makeText(PlaylistActivity.this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            Toast.makeText(PlaylistActivity.this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                    default:
                        return false;
                }
            }
        });
        // The ids item1, item2, item3 and share_song handled above come from this menu resource.
        popup.inflate(R.menu.popupsongs_playlist_menu);
        popup.show();
    }

    /**
     * The result of delete is ignored, so the row is dropped from both lists whenever the file
     * existed beforehand. A file that does not exist leaves the lists untouched and only shows a
     * toast.
     */
    private void deleteFileFunc(File mFile, int lastPositionClicked, SongsAdapter mAdapter) {
        if (mFile.exists()) {
            mFile.delete();
            clearData(lastPositionClicked, mAdapter);
            Toast.makeText(getApplication(), R.string.song_removed,Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(getApplication(), "Song can't be removed",Toast.LENGTH_SHORT).show();
    }

    /**
     * Removes the same index from both lists to keep them aligned; notifyItemRemoved animates only
     * that row instead of rebinding the whole list. It touches the adapter and a view, so it has
     * to run on the UI thread, as it does from the popup callback.
     */
    public void clearData(int lastPositionClicked, SongsAdapter mAdapter) {
        songsItems.remove(lastPositionClicked);
        playlistSongs.remove(lastPositionClicked);
        if (mAdapter != null)
        {
            mAdapter.notifyItemRemoved(lastPositionClicked);
        }
        if (songsItems.size() <= 0)
            willAppearTxt.setVisibility(View.VISIBLE);
    }

    private void shareSong(String toShare, boolean isUrl) {
        // a default VM policy lets file:// URIs be shared on API 24+
        if (Build.VERSION.SDK_INT>=24){
            // StrictMode.setVmPolicy is process-wide, so once a song has been shared, the empty
            // policy stays in force for the rest of the process.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
        if (!isUrl) {
            try {
                Intent shareSong = new Intent(Intent.ACTION_SEND);
                shareSong.setType("audio/*");
                shareSong.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(toShare)));
                startActivity(Intent.createChooser(shareSong, "Share Song"));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else {
            try {
                Intent shareSong = new Intent(Intent.ACTION_SEND);
                shareSong.setType("text/plain");
                // The URL is followed by a fixed line promoting the app, separated by a newline.
                shareSong.putExtra(Intent.EXTRA_TEXT, toShare + "\n" + "Download this music app: https://play.google.com/store/apps/details?id=com.example.app");
                // Started with request code 1 through a chooser, while the file branch uses plain
                // startActivity.
                startActivityForResult(Intent.createChooser(shareSong, "Share Song"), 1);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The format depends on whether the item's file path ends in ".txt". A local song gets a
     * one-line file holding its audio path in FAVORITES_DIR. A URL entry, whose file path is its
     * own .txt entry file, gets three lines in FAVORITES_URL_DIR. The file is named after the song
     * title, so a title such as "Intro" maps to "Intro.txt", and a file already there counts as a
     * duplicate and is left alone.
     */
    private void addNewSongToFavourites(SongsItem mSongItem) {
        File favoriteDir = new File(getApplicationContext().getFilesDir(), Constants.FAVORITES_DIR);
        File favoriteDirForUrls = new File(getApplicationContext().getFilesDir(), Constants.FAVORITES_URL_DIR);
        // mkdir creates only the last level; the app's files directory exists already. Both
        // directories are created whichever branch runs.
        if (!favoriteDir.exists())
            favoriteDir.mkdir();
        if (!favoriteDirForUrls.exists())
            favoriteDirForUrls.mkdir();
        File destinationFile;
        if (!new File(mSongItem.getFilePath()).getName().endsWith(".txt")) {
            destinationFile = new File(getApplicationContext().getFilesDir() + "/" + Constants.FAVORITES_DIR + "/" + mSongItem.getSongTitle() + ".txt");
            if (!destinationFile.exists()) {
                try {
                    FileWriter fileWriter = new FileWriter(destinationFile);
                    fileWriter.append(mSongItem.getFilePath());
                    fileWriter.flush();
                    fileWriter.close();
                    // Set only after the write succeeds, so a failed write does not make the
                    // favourites list reload.
                    MyApplication.shouldUpdateFavorites = true;
                    Toast.makeText(PlaylistActivity.this, R.string.added_to_favorites, Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Toast.makeText(PlaylistActivity.this, R.string.error_occurred_while_adding_tofavorites, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(PlaylistActivity.this, R.string.song_exists_in_favorites, Toast.LENGTH_SHORT).show();
            }
        } else if (new File(mSongItem.getFilePath()).getName().endsWith(".txt")) {
            destinationFile = new File(getApplicationContext().getFilesDir() + "/" + Constants.FAVORITES_URL_DIR + "/" + mSongItem.getSongTitle() + ".txt");
            if (!destinationFile.exists()) {
                try {
                    String fileUrl = mSongItem.getSongUrl();
                    String duration = mSongItem.getSongTime();
                    String imgUrlId = mSongItem.getImageResource();
                    FileWriter fileWriter = new FileWriter(destinationFile);
                    // URL, duration and thumbnail URL on three lines: the layout that displayUrls
                    // reads back.
                    fileWriter.append(fileUrl).append("\n").append(duration).append("\n").append(imgUrlId);
                    fileWriter.flush();
                    fileWriter.close();
                    MyApplication.shouldUpdateFavorites = true;
                    Toast.makeText(PlaylistActivity.this, R.string.added_to_favorites, Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Toast.makeText(PlaylistActivity.this, R.string.error_occurred_while_adding_tofavorites, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(PlaylistActivity.this, R.string.song_exists_in_favorites, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only URL entries (file path ending in ".txt") are written. A local song falls through
     * without writing anything or showing a toast, although both directories are still created.
     */
    private void addNewSongToSongs(SongsItem mSongItem) {
        File songsDir = new File(getApplicationContext().getFilesDir(), Constants.SONGS_DIR);
        File songsDirForUrls = new File(getApplicationContext().getFilesDir(), Constants.SONGS_URL_DIR);
        if (!songsDir.exists())
            songsDir.mkdir();
        if (!songsDirForUrls.exists())
            songsDirForUrls.mkdir();
        File destinationFile;
        if (new File(mSongItem.getFilePath()).getName().endsWith(".txt")) {
            // Named after the song title, so a second add of the same title reaches the "already
            // exists" toast.
            destinationFile = new File(getApplicationContext().getFilesDir() + "/" + Constants.SONGS_URL_DIR + "/" + mSongItem.getSongTitle() + ".txt");
            if (!destinationFile.exists()) {
                try {
                    String fileUrl = mSongItem.getSongUrl();
                    String fileTime = mSongItem.getSongTime();
                    String fileImageUrl = mSongItem.getImageResource();
                    FileWriter fileWriter = new FileWriter(destinationFile);
                    fileWriter.append(fileUrl).append("\n").append(fileTime).append("\n").append(fileImageUrl);
                    fileWriter.flush();
                    fileWriter.close();
                    // Set only after a successful write, so the songs list reloads only when
                    // something was added.
                    MyApplication.shouldUpdateSongs = true;
                    Toast.makeText(PlaylistActivity.this, R.string.added_to_songs_category, Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Toast.makeText(PlaylistActivity.this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(PlaylistActivity.this, R.string.song_exists_in_songs, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Collects the .txt files of the given directory and also puts each one at the front of
     * playlistSongs, in the order the URL items lead songsItems. A missing directory yields an
     * empty list.
     */
    private ArrayList<File> findUrls(String songsPath) {
        File[] allSongs;
        File directory = new File(songsPath);
        ArrayList<File> arrayList = new ArrayList<>();
        // listFiles returns null when the directory is missing or cannot be listed, which leaves
        // the result empty.
        allSongs = directory.listFiles();
        if (allSongs != null)
            for (File individualSong : allSongs) {
                // The directory check keeps out a subdirectory whose name happens to end in
                // ".txt".
                if (individualSong.getName().endsWith(".txt") && !individualSong.isDirectory()) {
                    // Worked order: with playlistSongs holding [L1, L2] from findSong and URL
                    // files U1 and U2, U1 goes in at 0, giving [U1, L1, L2], then U2 at 1, giving
                    // [U1, U2, L1, L2]. This matches the row order that displayUrls builds.
                    playlistSongs.add(arrayList.size(), individualSong);
                    arrayList.add(individualSong);
                }
            }
        return arrayList;
    }

    /**
     * Runs on display's background thread. Returns the resolved audio files in the order of the
     * directory listing, rebuilds playlistSongs to match and deletes entry files that resolve to
     * no song. The toolbar parameter is not read.
     */
    public ArrayList<File> findSong(String playlistPath, Toolbar mToolbar) {
        File[] allSongs;
        File directory = new File(playlistPath);
        ArrayList<File> arrayList = new ArrayList<>();
        allSongs = directory.listFiles();
        // playlistSongs is replaced here and receives each non-directory file that resolves to a
        // song, at the index of its row. findUrls later puts the URL entry files before them.
        playlistSongs = new ArrayList<>();
        if (allSongs != null) {
            for (File individualSong : allSongs) {
                // Subdirectories, including the "urls" one that findUrls reads, are skipped here.
                if (!individualSong.isDirectory()) {
                    // Added before resolving. The size check at the end of the block drops it
                    // again if it resolved to nothing.
                    playlistSongs.add(individualSong);
                    if (individualSong.getName().endsWith(".txt")) {
                        try {
                            StringBuilder stringBuilder = new StringBuilder();
                            BufferedReader reader = null;
                            String line;
                            // Reads the whole file and rejoins lines with "\n", so the split below
                            // sees one element per line.
                            reader = new BufferedReader(new FileReader(individualSong));
                            while ((line = reader.readLine()) != null) {
                                stringBuilder.append(line).append("\n");
                            }
                            reader.close();
                            String content = stringBuilder.toString();
                            String[] separated = content.split("\n");
                            // With two or more lines, the second line is taken as the path of the
                            // audio file. If nothing exists at that path, the entry file itself is
                            // deleted.
                            if (separated.length > 1) {
                                File file = new File(separated[1]);
                                if (file.exists()) {
                                    arrayList.add(file);
                                } else {
                                    individualSong.delete();
                                }
                            } else {
                                // A one-line or empty file is resolved by name. Util.getBaseName
                                // of the entry's name is compared with each title in
                                // MyApplication.getMySongsItems(), and the first match's file path
                                // is used. With no match, the entry is deleted.
                                boolean found = false;
                                for (SongsItem mediaFile : MyApplication.getMySongsItems()) {
                                    if (Util.getBaseName(individualSong.getName()).equals(mediaFile.getSongTitle())) {
                                        arrayList.add(new File(mediaFile.getFilePath()));
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found)
                                    individualSong.delete();
                            }
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            boolean found = false;

                            for (SongsItem mediaFile : MyApplication.getMySongsItems()) {
                                if (Util.getBaseName(individualSong.getName()).equals(mediaFile.getSongTitle())) {
                                    arrayList.add(new File(mediaFile.getFilePath()));
                                    found = true;
                                    break;
                                }
                            }
                            if (!found)
                                individualSong.delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                            boolean found = false;

                            for (SongsItem mediaFile : MyApplication.getMySongsItems()) {
                                if (Util.getBaseName(individualSong.getName()).equals(mediaFile.getSongTitle())) {
                                    arrayList.add(new File(mediaFile.getFilePath()));
                                    found = true;
                                    break;
                                }
                            }
                            if (!found)
                                individualSong.delete();
                        }
                    } else {
                        // Any other file counts as an audio file itself and is kept without
                        // checks.
                        arrayList.add(individualSong);
                    }
                    // An entry that resolved to no song was deleted above and leaves playlistSongs
                    // too, so the two lists stay in step.
                    if (playlistSongs.size() > arrayList.size())
                        playlistSongs.remove(playlistSongs.size() - 1);
                }
            }
        }
        return arrayList;
    }

    /**
     * Builds the local rows on a worker thread, then posts displayUrls to the UI thread. This way
     * the URL rows are added only after every local row exists. songsItems is written from this
     * worker thread.
     */
    private void display(final String playlistPath, final Toolbar mToolbar) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                final ArrayList<File> songs = findSong(playlistPath, mToolbar);
                try {
                    if (songs.size() > 0) {
                        for (int i = 0; i < songs.size(); i++) {
                            // A new retriever for each file, released right after the duration has
                            // been read.
                            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                            try
                            {
                                // A failed setDataSource is only logged. The row is still added,
                                // and when no duration comes back, it gets no time in its
                                // subtitle.
                                mediaMetadataRetriever.setDataSource(songs.get(i).getPath());
                            }
                            catch (RuntimeException e){e.printStackTrace();}
                            String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            String subtitle = "";
                            try
                            {
                                mediaMetadataRetriever.release();
                            }
                            catch (RuntimeException | IOException e){e.printStackTrace();}
                            String title = "null";
                            try
                            {
                                title = songs.get(i).getName();
                            }catch (IndexOutOfBoundsException e){e.printStackTrace();}
                            // The artist is the text before the first "-" when the name contains "
                            // - ", or before the first fullwidth hyphen when it contains one with
                            // spaces. For example, "Artist - Song.mp3" gives "Artist " and the
                            // subtitle "Artist  • ". Any other name gets "<unknown> • ".
                            if (title.contains(" - ")) {
                                title = title.split("-")[0];
                                subtitle = subtitle + title + " \u2022 ";
                            } else if (title.contains(" \uFF0D ")) {
                                title = title.split("\uFF0D")[0];
                                subtitle = subtitle + title + " \u2022 ";
                            } else
                                subtitle = subtitle + "<unknown" + "> \u2022 ";
                            if (duration != null) {
                                // The duration is in milliseconds. "215000" gives 215 s, so 35 s
                                // and 3 min, shown as "3:35". "3725000" gives 62 min, which is
                                // split into 1 h and 2 min and shown as "1:02:05". Hours appear
                                // only when the minutes exceed 60, so exactly 60 minutes shows as
                                // "60:00".
                                int totalDuration = (int) Long.parseLong(duration);
                                int totalSec = (totalDuration / 1000) % 60;
                                int totalMin = (totalDuration / 1000) / 60;
                                if (totalMin > 60) {
                                    int totalHour = totalMin / 60;
                                    totalMin = totalMin % 60;
                                    subtitle = subtitle + totalHour + ":";
                                    if (totalMin < 10)
                                        subtitle = subtitle + "0";
                                }
                                subtitle = subtitle + totalMin + ":";
                                if (totalSec < 10)
                                    subtitle = subtitle + "0";
                                subtitle = subtitle + totalSec;
                            }
                            try
                            {
                                // A local row: the resolved audio path, the base name as title and
                                // the subtitle as its time text, with empty strings where URL rows
                                // pass a thumbnail and a URL.
                                songsItems.add(new SongsItem(songs.get(i).getPath(), "", R.drawable.default_song_icon, Util.getBaseName(songs.get(i).getName()), subtitle, ""));
                            }
                            catch (RuntimeException e){e.printStackTrace();}
                        }
                    }
                    // displayUrls starts its own thread, so this posted call only kicks off the
                    // second loading step.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            displayUrls(playlistPath);
                        }
                    });
                }
                catch (RuntimeException e){e.printStackTrace();}
            }
        }.start();
    }

    /**
     * Builds the URL rows from the "urls" subdirectory, merges them ahead of the local rows and
     * then, on the UI thread, binds the adapter or shows the empty text.
     */
    private void displayUrls(final String playlistPath) {
        new Thread() {
            // These three fields of the thread are reset for each entry, so a failed read gives
            // empty strings rather than the previous entry's values.
            String sUrl;
            String imgName;
            String fileTimeToPlay;
            @Override
            public void run() {
                super.run();
                // findUrls also inserts these files at the front of playlistSongs, in the same
                // order as the rows added below.
                final ArrayList<File> songs = findUrls(playlistPath + "/urls");
                try
                {
                    if (songs.size() > 0) {
                        // The local rows are copied aside, the list is cleared, the URL rows are
                        // added, and the local rows are appended again. URL rows therefore lead,
                        // just as in playlistSongs.
                        ArrayList<SongsItem> tempList = new ArrayList<>(songsItems);

                        songsItems.clear();
                        for (int i = 0; i < songs.size(); i++) {
                            sUrl = "";
                            imgName = "";
                            fileTimeToPlay = "";
                            try
                            {
                                StringBuilder stringBuilder = new StringBuilder();
                                BufferedReader reader = null;
                                String line;
                                reader = new BufferedReader(new FileReader(songs.get(i)));
                                while ((line = reader.readLine()) != null) {
                                    stringBuilder.append(line).append("\n");
                                }
                                reader.close();
                                String content = stringBuilder.toString();
                                String[] separated = content.split("\n");
                                // Entry files hold the URL on line one, the duration on line two
                                // and, when present, a thumbnail URL on line three. An entry of
                                // one line gets an empty duration.
                                sUrl = separated[0];
                                fileTimeToPlay = separated.length > 1 ? separated[1] : "";
                                if (separated.length >= 3) {
                                    imgName = separated[2];
                                } else if (sUrl.split("=").length > 1) {
                                    // older entries lack the thumbnail line, so derive it from the video id
                                    // (a URL with no id after "=" keeps its entry as it is, and no thumbnail)
                                    try {
                                        // FileWriter truncates the file, and the entry is
                                        // rewritten with three lines, so the next load takes the
                                        // branch that reads the thumbnail.
                                        FileWriter fileWriter = new FileWriter(songs.get(i));
                                        fileWriter.append(sUrl);
                                        fileWriter.append("\n");
                                        fileWriter.append(fileTimeToPlay);
                                        fileWriter.append("\n");
                                        if (sUrl.split("=")[1].contains("&")) {
                                            imgName = "https://i.ytimg.com/vi/" + sUrl.split("=")[1].split("&")[0] + "/hqdefault.jpg";
                                            fileWriter.append(imgName);
                                        } else {
                                            imgName = "https://i.ytimg.com/vi/" + sUrl.split("=")[1] + "/hqdefault.jpg";
                                            fileWriter.append(imgName);
                                        }
                                        fileWriter.flush();
                                        fileWriter.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try
                            {
                                // The row's path is the .txt entry file itself; that ".txt" ending
                                // is how the popup actions tell URL rows from local ones. The
                                // duration text is passed as the subtitle.
                                songsItems.add(new SongsItem(songs.get(i).getPath(), imgName, R.drawable.default_song_icon, Util.getBaseName(songs.get(i).getName()), fileTimeToPlay, sUrl));
                            }
                            catch (IndexOutOfBoundsException e){e.printStackTrace();}
                            catch (RuntimeException e){e.printStackTrace();}
                        }
                        songsItems.addAll(tempList);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Each of the three outcomes stops the spinner and disables the
                                // layout again.
                                swipeRefreshLayout.setRefreshing(false);
                                swipeRefreshLayout.setEnabled(false);
                                willAppearTxt.setVisibility(View.GONE);
                                // The adapter wraps the live songsItems list, so the removals made
                                // by clearData show up in it.
                                final SongsAdapter mAdapter = new SongsAdapter(songsItems);
                                // A cache as large as the row count keeps the view of every row
                                // cached.
                                myRecyclerViewForSongs.setItemViewCacheSize(songsItems.size());
                                myRecyclerViewForSongs.setAdapter(mAdapter);

                                // implement setOnItemClickListener event on item view.
                                mAdapter.setOnItemClickListener(new SongsAdapter.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(int position, View v) {
                                        // open another activity on item click
                                        try
                                        {
                                            // The player gets the whole list and the clicked
                                            // position, with fromFragment 3.
                                            Intent intent = new Intent(PlaylistActivity.this, PlayerActivity.class);
                                            intent.putExtra("songItems", songsItems).putExtra("pos", position).putExtra("fromFragment", 3);
                                            startActivity(intent);
                                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                        }
                                        catch (RuntimeException e)
                                        {
                                            e.printStackTrace();
                                            // If starting fails with a runtime error, the player
                                            // is started again with at most 101 rows, beginning at
                                            // the clicked one. For example, position 10 of 500
                                            // sends rows 10 to 110, with pos 0 and fromFragment 1.
                                            Toast.makeText(PlaylistActivity.this, R.string.too_many_items,Toast.LENGTH_SHORT).show();
                                            ArrayList<SongsItem> tempSongsItemArray = new ArrayList<>();
                                            for (int j = position; j < songsItems.size();j++){
                                                tempSongsItemArray.add(songsItems.get(j));
                                                if (j >= position + 100)
                                                    break;
                                            }
                                            Intent intent = new Intent(PlaylistActivity.this, PlayerActivity.class);
                                            intent.putExtra("songItems", tempSongsItemArray).putExtra("pos", 0).putExtra("fromFragment", 1);
                                            startActivity(intent);
                                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                        }
                                    }

                                    @Override
                                    public void onMoreClick(int position, View v) {
                                        // The row's more button opens the popup for the same
                                        // adapter position.
                                        showPopup_songs(v, position, mAdapter);
                                    }
                                });
                            }
                        });
                    }
                    else if (songsItems.size() <= 0)
                    {
                        // No URL entries and no local rows: the empty text is shown and no adapter
                        // is set.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                                swipeRefreshLayout.setEnabled(false);
                                willAppearTxt.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    else
                    {
                        // No URL entries, but local rows exist: the same binding is done on the
                        // local rows alone, and songsItems is not reordered.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                                swipeRefreshLayout.setEnabled(false);
                                willAppearTxt.setVisibility(View.GONE);
                                // Same adapter setup as in the first branch, over the local rows
                                // only.
                                final SongsAdapter mAdapter = new SongsAdapter(songsItems);
                                myRecyclerViewForSongs.setItemViewCacheSize(songsItems.size());
                                myRecyclerViewForSongs.setAdapter(mAdapter);

                                // implement setOnItemClickListener event on item view.
                                mAdapter.setOnItemClickListener(new SongsAdapter.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(int position, View v) {
                                        // open another activity on item click
                                        try
                                        {
                                            Intent intent = new Intent(PlaylistActivity.this, PlayerActivity.class);
                                            // The whole list and the clicked position go to the
                                            // player, with fromFragment 3.
                                            intent.putExtra("songItems", songsItems).putExtra("pos", position).putExtra("fromFragment", 3);
                                            startActivity(intent);
                                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                        }
                                        catch (RuntimeException e)
                                        {
                                            e.printStackTrace();
                                            // Same fallback as above: at most 101 rows from the
                                            // clicked one, started at pos 0 with fromFragment 1.
                                            Toast.makeText(PlaylistActivity.this, R.string.too_many_items,Toast.LENGTH_SHORT).show();
                                            ArrayList<SongsItem> tempSongsItemArray = new ArrayList<>();
                                            for (int j = position; j < songsItems.size();j++){
                                                tempSongsItemArray.add(songsItems.get(j));
                                                if (j >= position + 100)
                                                    break;
                                            }
                                            Intent intent = new Intent(PlaylistActivity.this, PlayerActivity.class);
                                            intent.putExtra("songItems", tempSongsItemArray).putExtra("pos", 0).putExtra("fromFragment", 1);
                                            startActivity(intent);
                                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                        }
                                    }

                                    @Override
                                    public void onMoreClick(int position, View v) {
                                        // The more button opens the popup for this position,
                                        // passing the adapter so a removal can be animated.
                                        showPopup_songs(v, position, mAdapter);
                                    }
                                });
                            }
                        });
                    }
                }
                catch (RuntimeException e){e.printStackTrace();}
            }

        }.start();
    }

    @Override
    public void onBackPressed() {
        // finish comes first, so the fade set by overridePendingTransition applies to closing this
        // screen.
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}

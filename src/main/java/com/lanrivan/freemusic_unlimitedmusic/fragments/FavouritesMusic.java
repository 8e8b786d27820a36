/*
 * Shows the user's favourite songs in a pull-to-refresh list and syncs the app's song, favourite
 * and playlist entries with a per-user tree in the Firebase Realtime Database. Loading runs in two
 * chained background threads. displayFavouriteSongs reads local audio files and pointer files from
 * the favourites folder into favouritesItems, then hands off on the UI thread to displayUrls.
 * displayUrls reads the URL entry files, puts them ahead of the local songs and binds a new
 * FavouriteAdapter. favouritesItems backs the adapter, the row popup menu and the player intent,
 * so a row position is an index into it. A pull to refresh downloads the remote entries into files
 * until one download completes, and after that replaces the remote entries with the local ones,
 * with a daily limit when Constants.isSubscribed is false.
 */
package com.lanrivan.freemusic_unlimitedmusic.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanrivan.freemusic_unlimitedmusic.MyApplication;
import com.lanrivan.freemusic_unlimitedmusic.R;
import com.lanrivan.freemusic_unlimitedmusic.activities.PlayerActivity;
import com.lanrivan.freemusic_unlimitedmusic.adapters.FavouriteAdapter;
import com.lanrivan.freemusic_unlimitedmusic.adapters.ListAdapter;
import com.lanrivan.freemusic_unlimitedmusic.database.SaveSong;
import com.lanrivan.freemusic_unlimitedmusic.items.ListItem;
import com.lanrivan.freemusic_unlimitedmusic.items.SongsItem;
import com.lanrivan.freemusic_unlimitedmusic.util.Constants;
import com.lanrivan.freemusic_unlimitedmusic.util.Util;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Keeps its inflated view between onCreateView calls. The heavy work runs on plain threads that
 * fill favouritesItems and post their view updates back with runOnUiThread.
 */
public class FavouritesMusic extends Fragment{

    /**
     * Inflated in the first onCreateView and returned again by later calls. Whether it is null
     * decides which of the three onCreateView paths runs.
     */
    private View rootView;
    /**
     * Refreshed on every onCreateView. Several background steps check it for null before posting
     * work to the UI thread.
     */
    private Activity activity;
    private Context context;
    /**
     * The spinner goes on when a load or sync starts. It goes off when displayUrls binds the list,
     * when all three database reads of a sync have finished, when a read is cancelled, or when
     * there is no connection.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * A placeholder text that is made visible only when favouritesItems is empty.
     */
    private TextView willAppearTxt;
    private RecyclerView myRecyclerViewForSongs;
    /**
     * Filled on worker threads, local songs first, then rebuilt with the URL entries in front.
     * clearData removes rows from it by position, so an adapter position is always an index into
     * this list.
     */
    private ArrayList<SongsItem> favouritesItems;
    /**
     * Set to the row whose more button was pressed last.
     */
    private int lastPositionClicked;
    /**
     * Counts the finished database reads of one sync or load pass. Each pass resets it to 0 and
     * starts three reads, and the callback that brings it to 3 ends the spinner and shows the
     * result toast.
     */
    private int loadedListCount = 0;

    /**
     * Three paths. The first call builds the view and starts loading. A later call with
     * MyApplication.shouldUpdateFavorites set clears the flag, rebinds the views and reloads after
     * 200 ms. Any other later call returns the cached view with its list and adapter as they are.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_favourites_music, container, false);
            activity = getActivity();
            context = getContext();
            if (getContext() != null) {
                SharedPreferences perfomancePref = activity.getSharedPreferences("PerfomanceRef", Context.MODE_PRIVATE);
                // The preference defaults to true, so software rendering is used only after false
                // has been stored for it.
                if (!perfomancePref.getBoolean("perfomanceState", true)) {
                    rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            }
            myRecyclerViewForSongs = rootView.findViewById(R.id.favourite_recyclerView);
            willAppearTxt = rootView.findViewById(R.id.willAppearTxt);
            swipeRefreshLayout = rootView.findViewById(R.id.swipeRefresh);
            swipeRefreshLayout.setColorSchemeResources(R.color.colorForDarkButtons,
                    R.color.colorForDarkButtons, R.color.colorForDarkButtons);
            willAppearTxt.setTextColor(Constants.titleColor);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            myRecyclerViewForSongs.setLayoutManager(linearLayoutManager);
            // Lets onCreateOptionsMenu run for this fragment so the search action is added.
            setHasOptionsMenu(true);
            // Starts empty. displayFavouriteSongs adds to it, so it must exist before that thread
            // runs.
            favouritesItems = new ArrayList<>();
            // Asks for storage read access. The request is asynchronous, and the file scan below
            // starts without waiting for the answer.
            runtimePermission();
            // The spinner stays on from here until displayUrls has bound the list on the UI
            // thread.
            swipeRefreshLayout.setRefreshing(true);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // firebaseUser is read at each refresh, so a user who signs in after the view
                    // was created is seen here. Without one the refresh only stops the spinner.
                    final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                    if (firebaseUser != null && activity != null) {

                        // Subscribed users sync with no limit. While LoadedSongsPref holds false,
                        // a refresh downloads the remote entries into files. Once a download has
                        // finished, each refresh uploads the local entries in their place.
                        if (Constants.isSubscribed) {
                            SharedPreferences preferences = activity.getSharedPreferences("LoadedSongsPref", Context.MODE_PRIVATE);
                            boolean isSyncSongsLoaded = preferences.getBoolean("isSyncSongsLoaded", false);
                            if (!isSyncSongsLoaded) {
                                loadSynchronizedSongs(firebaseUser);
                            }
                            else {
                                synchronizeSongs(firebaseUser);
                            }
                        }
                        else {
                            //implementing saving sync limit shared preference
                            SharedPreferences preferences = activity.getSharedPreferences("SyncRowPref", Context.MODE_PRIVATE);
                            // The number of syncs since the counter was last reset. It reads 0
                            // when nothing has been stored yet.
                            int currentSyncRow = preferences.getInt("syncRow", 0);

                            // Five syncs are allowed before the time check applies. Example: with
                            // the counter at 4, a refresh makes it 5, saves the time T and syncs.
                            // A refresh at T plus one hour finds 5, sees that 3600 s is under
                            // 86400 s and shows the limit toast. A refresh at T plus 24 hours
                            // resets the counter to 0 and syncs.
                            if (currentSyncRow >= 5) {
                                Calendar cal = Calendar.getInstance();
                                SharedPreferences preferences1Time = activity.getSharedPreferences("SyncTimePref", Context.MODE_PRIVATE);
                                // With no stored time the default is the current time. The
                                // difference is then 0, so the limit toast shows.
                                long lastSyncTime = preferences1Time.getLong("syncTime", cal.getTimeInMillis());

                                // Converts milliseconds to whole seconds by multiplying by 0.001
                                // and truncating, so 90500 ms becomes 90 s.
                                long timeInSec = (long) (cal.getTimeInMillis() * 0.001);
                                long lastTimeInSec = (long) (lastSyncTime * 0.001);

                                // one day, in seconds
                                if ((timeInSec - 86400L) >= lastTimeInSec) {
                                    // The counter goes back to 0, and this sync goes ahead without
                                    // being counted.
                                    saveSyncRow(0);
                                    //proceed to sync since limit has reset
                                    boolean isSyncSongsLoaded = activity.getSharedPreferences("LoadedSongsPref", Context.MODE_PRIVATE)
                                            .getBoolean("isSyncSongsLoaded", false);
                                    if (!isSyncSongsLoaded) {
                                        loadSynchronizedSongs(firebaseUser);
                                    }
                                    else {
                                        synchronizeSongs(firebaseUser);
                                    }
                                }
                                else {
                                    //stop syncing and inform user when limit has been reached
                                    swipeRefreshLayout.setRefreshing(false);
                                    Toast.makeText(activity, R.string.synclimit_has_been_reached, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                //save sync row since user hasn't reached the limit
                                currentSyncRow++;
                                // Stored before the sync starts, so a sync that later fails or
                                // finds no connection still uses up one of the five.
                                saveSyncRow(currentSyncRow);
                                if (currentSyncRow >= 5) {
                                    //after the last sync// save time now
                                    Calendar cal = Calendar.getInstance();
                                    // Only the sync that brings the counter to 5 stores a time, so
                                    // the 24-hour wait is measured from that sync.
                                    saveLastSyncTime(cal.getTimeInMillis());
                                }
                                //proceed to sync
                                boolean isSyncSongsLoaded = activity.getSharedPreferences("LoadedSongsPref", Context.MODE_PRIVATE)
                                        .getBoolean("isSyncSongsLoaded", false);
                                if (!isSyncSongsLoaded) {
                                    loadSynchronizedSongs(firebaseUser);
                                }
                                else {
                                    synchronizeSongs(firebaseUser);
                                }
                            }
                        }
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
            // The first display starts here. displayFavouriteSongs chains into displayUrls, and
            // displayUrls turns the spinner off.
            displayFavouriteSongs();
        }
        else {
            // loadSynchronizedSongs sets this flag after it writes favourite files. Clearing it
            // before the rebuild means one rebuild per setting.
            if (MyApplication.shouldUpdateFavorites) {
                MyApplication.shouldUpdateFavorites = false;
                ((ViewGroup)container.getParent()).removeView(rootView);
                activity = getActivity();
                context = getContext();
                if (getContext() != null) {
                    SharedPreferences perfomancePref = activity.getSharedPreferences("PerfomanceRef", Context.MODE_PRIVATE);
                    if (!perfomancePref.getBoolean("perfomanceState", true)) {
                        rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                }
                myRecyclerViewForSongs = rootView.findViewById(R.id.favourite_recyclerView);
                willAppearTxt = rootView.findViewById(R.id.willAppearTxt);
                swipeRefreshLayout = rootView.findViewById(R.id.swipeRefresh);
                swipeRefreshLayout.setColorSchemeResources(R.color.colorForDarkButtons,
                        R.color.colorForDarkButtons, R.color.colorForDarkButtons);
                willAppearTxt.setTextColor(Constants.titleColor);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                myRecyclerViewForSongs.setLayoutManager(linearLayoutManager);
                setHasOptionsMenu(true);
                // A new list, so the reload fills this one instead of the list the old adapter
                // still holds.
                favouritesItems = new ArrayList<>();
                swipeRefreshLayout.setRefreshing(true);
                // A Handler built with no arguments posts to the current thread's looper, which
                // here is the main thread. The permission request and the reload run 200 ms later,
                // and until then the spinner shows.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runtimePermission();
                        displayFavouriteSongs();
                    }
                }, 200);
            }
            else {
                ((ViewGroup) container.getParent()).removeView(rootView);
                // Without the flag nothing is reloaded. The cached view keeps its adapter and
                // list, and only the activity and context references are refreshed.
                activity = getActivity();
                context = getContext();
            }
        }
        return rootView;
    }

    /**
     * When the fragment becomes visible while resumed and holding a view, detaching and
     * reattaching it makes onCreateView run again on the cached view. The list is reloaded only if
     * MyApplication.shouldUpdateFavorites was set by then.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // getFragmentManager() can return null when the fragment isn't attached, so the
            // transaction is skipped in that case.
            if (getView() != null && getFragmentManager() != null) {
                if (isResumed()) {
                    getFragmentManager()
                            .beginTransaction()
                            .detach(this)
                            .attach(this)
                            .commit();
                }
            }
        }
    }

    /**
     * Adds the search action with its icon tinted to Constants.tabTextColor. Both query callbacks
     * return false, so the SearchView keeps its default handling and this fragment does no
     * filtering of its own.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.searchmusic_menu, menu);
        MenuItem searchMusicItem = menu.findItem(R.id.action_searchmusic);
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.searchmusic, null);
        // wrap returns a drawable that DrawableCompat.setTint can tint on every API level the
        // support library covers.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, Constants.tabTextColor);
        searchMusicItem.setIcon(drawable);
        SearchView searchView = (SearchView) searchMusicItem.getActionView();
        // The keyboard's action key shows Done rather than Search.
        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchView.setQueryHint("Search...");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    /**
     * Opens the row menu for row pos. Each action reads favouritesItems.get(pos) only when it is
     * chosen, so pos must still fit the list then. For remove and add-to-songs, an index that no
     * longer fits is caught as a RuntimeException and shows the error toast.
     */
    private void showPopup_favourites(View view, final int pos, final FavouriteAdapter adapter,
                                      final TextView willAppearTxt) {
        PopupMenu popup = new PopupMenu(getContext(), view);

        PopupMenu.OnMenuItemClickListener onMenuItemClickListener = new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    // Remove deletes the favourite entry file, and removes the row only if that
                    // delete succeeds.
                    case R.id.item1:
                        try {
                            removeSongFromFavorites(favouritesItems.get(pos), pos, adapter, willAppearTxt);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            Toast.makeText(context, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                        }
                        return true;

                    case R.id.item2:
                        try {
                            // A .txt path inside the favourites folder only gets the
                            // already-in-songs toast. Any other path goes to addNewSongToSongs,
                            // which copies only files whose names end in .txt.
                            if (new File(favouritesItems.get(pos).getFilePath()).getName().endsWith(".txt")
                                    && favouritesItems.get(pos).getFilePath().contains(Constants.FAVORITES_DIR + "/")) {
                                Toast.makeText(context, R.string.song_exists_in_songs, Toast.LENGTH_SHORT).show();
                            } else {
                                addNewSongToSongs(new File(favouritesItems.get(pos).getFilePath()));
                            }
                        }
                        catch (RuntimeException e) {
                            Toast.makeText(context, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        return true;

                    // Opens the playlist picker. The playlist tapped there gets the song in this
                    // row.
                    case R.id.item3:
                        dialogBoxPlaylist(pos);
                        return true;

                    // A non-empty song URL is shared as text. An entry without one shares its file
                    // as an audio stream.
                    case R.id.share_song:
                        try {
                            if (!TextUtils.isEmpty(favouritesItems.get(pos).getSongUrl())) {
                                shareSong(favouritesItems.get(pos).getSongUrl(), true);
                            }
                            else {
                                shareSong(favouritesItems.get(pos).getFilePath(), false);
                            }
                        } catch (RuntimeException e) {
                            // Share errors are only printed; no toast is shown.
                            e.printStackTrace();
                        }
                        return true;

                    default:
                        return false;
                }
            }
        };
        popup.setOnMenuItemClickListener(onMenuItemClickListener);
        popup.inflate(R.menu.popupfavourites_menu);
        popup.show();
    }

    /**
     * Opens a share chooser. With isUrl false, filePath is a local path sent as an audio stream.
     * With isUrl true, it is a URL sent as text, with a fixed app message on the next line.
     */
    private void shareSong(final String filePath, boolean isUrl) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        if (!isUrl) {
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("audio/*");

                File file = new File(filePath);
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

                startActivity(Intent.createChooser(shareIntent, "Share Song"));
            }
            catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else {
            // Here filePath holds a URL, so it goes in EXTRA_TEXT and not EXTRA_STREAM.
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareMessage = "Download this music app: https://play.google.com/store/apps/details?id=com.example.tunesapp";
                shareIntent.putExtra(Intent.EXTRA_TEXT, filePath + "\n" + shareMessage);
                startActivityForResult(Intent.createChooser(shareIntent, "Share Song"), 1);
            }
            catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lists each entry of the playlist folder as one playlist and adds the song at positionClicked
     * to the one tapped. A missing folder, for which listFiles returns null, and an empty folder
     * both just show the playlist-needed toast.
     */
    private void dialogBoxPlaylist(final int positionClicked) {
        if (activity != null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            final View dialogView = getLayoutInflater().inflate(R.layout.addsong_dialog, null);

            final File[] playList = new File(activity.getApplicationContext().getFilesDir() + "/"
                    + Constants.PLAYLIST_DIR).listFiles();

            ArrayList<ListItem> listItemArrayList = new ArrayList<>();
            if (playList == null) {
                Toast.makeText(activity, R.string.playlist_needed, Toast.LENGTH_SHORT).show();
            } else if (playList.length > 0){
                // Row i of the dialog shows playList[i], so a click position indexes this same
                // array later.
                for (int counter = 0; counter < playList.length; counter++) {
                    listItemArrayList.add(new ListItem(playList[counter].getName()));
                }

                final RecyclerView myRecyclerView = dialogView.findViewById(R.id.addSongToPlaylistRecycler);
                myRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                // heightPixels divided by density gives the screen height in dp, and that number
                // is then set as a pixel height. At 1920 px and density 3 this gives 640 px, a
                // third of the screen. At density 1 it gives the full height.
                float height = displayMetrics.heightPixels;
                float dpHeight = height / displayMetrics.density;
                ViewGroup.LayoutParams layoutParams = myRecyclerView.getLayoutParams();
                layoutParams.height = (int) dpHeight;
                myRecyclerView.setLayoutParams(layoutParams);

                final Button cancel_btn = dialogView.findViewById(R.id.cancel_button);
                final ListAdapter adapter = new ListAdapter(listItemArrayList);
                myRecyclerView.setAdapter(adapter);
                dialogBuilder.setView(dialogView);
                final AlertDialog alertDialog = dialogBuilder.create();
                // Tapping outside the dialog doesn't close it; only cancel or a choice does.
                alertDialog.setCanceledOnTouchOutside(false);
                if (alertDialog.getWindow() != null) {
                    // The transparent window background leaves only the layout's own background
                    // visible.
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }

                adapter.setOnItemClickListener(new ListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        try {
                            // Errors while adding, such as an index that no longer fits
                            // favouritesItems, show a toast. The dialog is dismissed in either
                            // case.
                            addNewSongToPlaylist(new File(favouritesItems.get(positionClicked).getFilePath()),
                                    favouritesItems.get(positionClicked).getSongTitle(),
                                    playList[position].getPath());
                        }
                        catch (RuntimeException e) {
                            Toast.makeText(activity, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                        }
                        alertDialog.dismiss();
                    }
                });

                cancel_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            } else {
                Toast.makeText(activity, R.string.playlist_needed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Deletes fileToDelete and removes row pos. A missing file shows a toast and leaves the row in
     * place.
     */
    private void deleteFileFunc(File fileToDelete, int pos, FavouriteAdapter adapter, TextView willAppearTxt) {
        if(!fileToDelete.exists()){
            Toast.makeText(getActivity(), R.string.file_does_not_exist, Toast.LENGTH_SHORT).show();
        }
        else {
            // clearData runs after this call, and the song-removed toast follows.
            fileToDelete.delete();
            clearData(pos, adapter, willAppearTxt);
            Toast.makeText(getActivity(), R.string.song_removed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Finds the favourite entry file behind songsItem and deletes it. Row pos is removed only when
     * that delete succeeds. When the entry file is missing or can't be deleted, the list is left
     * as it is and no toast is shown.
     */
    private void removeSongFromFavorites(SongsItem songsItem, int pos, FavouriteAdapter adapter, TextView willAppearTxt) {
        if (activity != null) {
            File checkDir = new File(activity.getApplicationContext().getFilesDir(), Constants.FAVORITES_DIR);

            File checkDirUrl = new File(activity.getApplicationContext().getFilesDir(), Constants.FAVORITES_URL_DIR);

            // Both favourites folders are created if absent. mkdir creates only the last part of
            // the path, so the files folder must already exist.
            if (!checkDir.exists()) {
                checkDir.mkdir();
            }
            if (!checkDirUrl.exists()) {
                checkDirUrl.mkdir();
            }

            // The row's path decides which folder holds its entry file.
            File songFile = new File(songsItem.getFilePath());

            // When the path equals ".txt", the title is cleaned before it is used as a file name:
            // slashes and backslashes are dropped and newlines become spaces, so "A/B", a newline,
            // then "C" gives "AB C.txt".
            if (songsItem.getFilePath().equals(".txt")) {
                File favFile = new File(activity.getApplicationContext().getFilesDir()
                        + "/" + Constants.FAVORITES_URL_DIR
                        + "/" + songsItem.getSongTitle()
                        .replace("/", "")
                        .replace("\\", "")
                        .replace("\n", " ") + ".txt");

                if (favFile.exists()) {
                    if (favFile.delete()) {
                        clearData(pos, adapter, willAppearTxt);

                        Toast.makeText(activity, R.string.removed_from_favorites, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else {
                // A local audio file row shows the file the pointer leads to, so the pointer
                // itself is deleted. It is named after the title: title "Song" gives Song.txt in
                // the favourites folder.
                if (!songFile.getName().endsWith(".txt")){
                    File favFile = new File(activity.getApplicationContext().getFilesDir()
                            + "/" + Constants.FAVORITES_DIR
                            + "/" + songsItem.getSongTitle() + ".txt");

                    if (favFile.exists()) {
                        if (favFile.delete()) {
                            clearData(pos, adapter, willAppearTxt);

                            Toast.makeText(activity, R.string.removed_from_favorites, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else {
                    // A .txt path is a URL entry, and its file in the favourites URL folder is
                    // named after the title.
                    File favFile = new File(activity.getApplicationContext().getFilesDir()
                            + "/" + Constants.FAVORITES_URL_DIR
                            + "/" + songsItem.getSongTitle() + ".txt");

                    if (favFile.exists()) {
                        if (favFile.delete()) {
                            clearData(pos, adapter, willAppearTxt);

                            Toast.makeText(activity, R.string.removed_from_favorites, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies a URL entry file into the songs URL folder under the same name, keeping its first
     * three lines. Only names ending in .txt are handled; other files are passed over without a
     * toast. A source with fewer than three lines throws ArrayIndexOutOfBoundsException, which is
     * not an IOException, so it reaches the caller's RuntimeException catch and shows the error
     * toast there.
     */
    private void addNewSongToSongs(File file) {
        File checkDir = new File(activity.getApplicationContext().getFilesDir(), Constants.SONGS_DIR);
        File checkDirUrl = new File(activity.getApplicationContext().getFilesDir(), Constants.SONGS_URL_DIR);

        // mkdirs also creates any missing parent folders.
        if (!checkDir.exists()) {
            checkDir.mkdirs();
        }
        if (!checkDirUrl.exists()) {
            checkDirUrl.mkdirs();
        }

        if (file.getName().endsWith(".txt")) {
            final File listFile = new File(activity.getApplicationContext().getFilesDir()
                    + "/" + Constants.SONGS_URL_DIR
                    + "/" + file.getName());
            // An existing copy is never overwritten; the already-in-songs toast shows instead.
            if (!listFile.exists()) {
                try {
                    StringBuilder linesInTheFile = new StringBuilder();
                    BufferedReader brFileToSongsList = new BufferedReader(new FileReader(file));
                    String line;

                    while ((line = brFileToSongsList.readLine()) != null) {
                        linesInTheFile.append(line).append("\n");
                    }
                    brFileToSongsList.close();
                    // split drops trailing empty strings, and any lines after the third are read
                    // but not copied.
                    String[] linesArray = linesInTheFile.toString().split("\n");
                    String url = linesArray[0];
                    String time = linesArray[1];
                    String imageUrl = linesArray[2];

                    // Written as url, second line and image URL with no newline after the last
                    // line. loadSynchronizedSongs writes the same three-line layout.
                    FileWriter songsListWriter = new FileWriter(listFile);
                    songsListWriter.append(url);
                    songsListWriter.append("\n");
                    songsListWriter.append(time);
                    songsListWriter.append("\n");
                    songsListWriter.append(imageUrl);
                    songsListWriter.flush();
                    songsListWriter.close();
                } catch (IOException e) {
                    Toast.makeText(context, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    return;
                }
                // Set only after a successful write, so a failed copy leaves the flag alone.
                MyApplication.shouldUpdateSongs = true;
                Toast.makeText(getActivity(), R.string.added_to_songs_category, Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(getActivity(), R.string.song_exists_in_songs, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adds an entry file under the playlist folder at playListPath. A local audio file gets
     * songTitle.txt holding its file name and then its path. A .txt URL entry has its first three
     * lines copied to urls/songTitle.txt. An existing entry shows the already-in-playlist toast,
     * and a write error shows the error toast and leaves MyApplication.shouldUpdatePlaylists
     * untouched.
     */
    private void addNewSongToPlaylist(File fileToAdd, String songTitle, String playListPath) {
        File checkDir = new File(activity.getApplicationContext().getFilesDir(), Constants.PLAYLIST_DIR);
        // The urls subfolder is created up front in both cases. mkdir needs playListPath to exist,
        // as it does when the path came from the picker's listFiles.
        File urlsDirectory = new File(playListPath + "/urls");

        if (!checkDir.exists()) {
            checkDir.mkdir();
        }
        if (!urlsDirectory.exists()) {
            urlsDirectory.mkdir();
        }

        // The name's extension decides the layout: local files go straight into the playlist
        // folder, and URL entries go into its urls subfolder.
        if (!fileToAdd.getName().endsWith(".txt")) {
            final File listFile = new File(playListPath + "/" + songTitle + ".txt");
            if (!listFile.exists()){
                try {
                    FileWriter fileWriter = new FileWriter(listFile);
                    fileWriter.append(fileToAdd.getName());
                    fileWriter.append("\n");
                    fileWriter.append(fileToAdd.getPath());
                    fileWriter.flush();
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.error_occurred_while_adding_toplaylist, Toast.LENGTH_SHORT).show();
                    return;
                }

                MyApplication.shouldUpdatePlaylists = true;
                Toast.makeText(getActivity(), R.string.added_to_playlist, Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(getActivity(), R.string.song_exists_in_playlist, Toast.LENGTH_SHORT).show();
            }
        }
        else {
            // Entries are keyed by songTitle, so two songs with the same title share one file and
            // the second add reports the song as already present.
            final File listFile = new File(playListPath + "/urls/" + songTitle + ".txt");
            if (!listFile.exists()) {
                try {
                    StringBuilder linesInTheFile = new StringBuilder();
                    BufferedReader brFileToSongsList = new BufferedReader(new FileReader(fileToAdd));
                    String line;

                    while ((line = brFileToSongsList.readLine()) != null) {
                        linesInTheFile.append(line).append("\n");
                    }
                    brFileToSongsList.close();
                    // A source with fewer than three lines throws ArrayIndexOutOfBoundsException
                    // here. That is not an IOException, so it goes to the picker's catch, which
                    // shows the error toast.
                    String[] linesArray = linesInTheFile.toString().split("\n");
                    String url = linesArray[0];
                    String time = linesArray[1];
                    String imageUrl = linesArray[2];

                    FileWriter fileWriter = new FileWriter(listFile);
                    fileWriter.append(url);
                    fileWriter.append("\n");
                    fileWriter.append(time);
                    fileWriter.append("\n");
                    fileWriter.append(imageUrl);
                    fileWriter.flush();
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.error_occurred_while_adding_toplaylist, Toast.LENGTH_SHORT).show();
                    return;
                }

                MyApplication.shouldUpdatePlaylists = true;
                Toast.makeText(getActivity(), R.string.added_to_playlist, Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(getActivity(), R.string.song_exists_in_playlist, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Removes row pos from favouritesItems and notifies the adapter, so later rows move down by
     * one in both. An invalid pos throws IndexOutOfBoundsException from remove before the adapter
     * is touched.
     */
    private void clearData(int pos, FavouriteAdapter adapter, TextView willAppearTxt) {
        favouritesItems.remove(pos);

        if (activity != null) {
            // The adapter is notified only while activity is set. The same check guards the
            // placeholder.
            if (adapter != null)
                adapter.notifyItemRemoved(pos);

            // When the last row goes, the placeholder text shows over the empty list.
            if (favouritesItems.size() <= 0) {
                willAppearTxt.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns the .txt files directly inside root, without looking into subfolders. A missing or
     * unreadable folder gives an empty list. The order is whatever listFiles returns, which has no
     * fixed order.
     */
    private ArrayList<File> findUrls(String root) {
        ArrayList<File> urlFiles = new ArrayList<>();
        File file = new File(root);

        File[] files = file.listFiles();
        if (files != null) {
            for (File singleFile : files) {
                if (singleFile.getName().endsWith(".txt")) {
                    urlFiles.add(singleFile);
                }
            }
        }
        return urlFiles;
    }

    /**
     * Walks non-hidden subfolders depth first. In each folder, the first entry that is neither
     * such a subfolder nor a .txt file is added and ends the scan of that folder, so each folder
     * adds at most one entry of its own after whatever its earlier subfolders added.
     */
    private ArrayList<File> findMySong(File root, String type) {
        ArrayList<File> songs = new ArrayList<>();

        File[] files = root.listFiles();
        if (files != null) {
            for (File singleFile : files) {
                if (singleFile.isDirectory() && !singleFile.isHidden()) {
                    songs.addAll(findMySong(singleFile, type));
                } else if (!singleFile.getName().endsWith(".txt")) {
                    songs.add(singleFile);
                    break;
                }
            }
        }
        return songs;
    }

    /**
     * Builds the playable file list for the favourites folder root, without looking into
     * subfolders. Entries not ending in .txt are taken as they are. A .txt entry is a pointer
     * whose first line is either a path, used if that file exists, or the marker "test". For the
     * marker, the song in MyApplication.getMySongsItems() with the same title is used. A pointer
     * that leads nowhere is deleted from disk.
     */
    private ArrayList<File> findSong(String root) {
        File file = new File(root);
        File[] files = file.listFiles();

        final ArrayList<File> realSongs = new ArrayList<>();
        if (files != null) {
            for (File singleFile : files) {
                // Any entry whose name doesn't end in .txt, including a subfolder, is added
                // without being checked.
                if (!singleFile.getName().endsWith(".txt")) {
                    realSongs.add(singleFile);
                }
                else {
                    if (singleFile.getName().endsWith(".txt")) {
                        try {
                            StringBuilder sb = new StringBuilder();
                            BufferedReader br = new BufferedReader(new FileReader(singleFile));
                            String line;

                            while ((line = br.readLine()) != null) {
                                sb.append(line).append("\n");
                            }
                            br.close();
                            // An empty file splits to a single empty string. That is not "test"
                            // and names no existing file, so the pointer is deleted.
                            String[] linesList = sb.toString().split("\n");
                            // Example: Song.txt whose first line is a path to Song.mp3 adds that
                            // file if it exists, and deletes Song.txt if it doesn't.
                            if (!linesList[0].equals("test")) {
                                File songFile = new File(linesList[0]);
                                if (songFile.exists()) {
                                    realSongs.add(songFile);
                                }
                                else {
                                    singleFile.delete();
                                }
                            }
                            else {
                                // For the marker, Util.getBaseName of the pointer's name is
                                // compared with each title, and the first equal title supplies the
                                // file path.
                                boolean shouldRemoveElement = true;
                                for (SongsItem songsItem : MyApplication.getMySongsItems()) {
                                    if (Util.getBaseName(singleFile.getName()).equals(songsItem.getSongTitle())) {
                                        shouldRemoveElement = false;
                                        realSongs.add(new File(songsItem.getFilePath()));
                                        break;
                                    }
                                }
                                if (shouldRemoveElement) {
                                    singleFile.delete();
                                }
                            }
                        } catch (RuntimeException e) {
                            // A read failure falls back to the same title lookup as the marker
                            // case, and deletes the pointer when no title matches.
                            e.printStackTrace();
                            boolean shouldRemoveElement = true;
                            for (SongsItem songsItem : MyApplication.getMySongsItems()) {
                                if (Util.getBaseName(singleFile.getName()).equals(songsItem.getSongTitle())) {
                                    shouldRemoveElement = false;
                                    realSongs.add(new File(songsItem.getFilePath()));
                                    break;
                                }
                            }
                            if (shouldRemoveElement) {
                                singleFile.delete();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            boolean shouldRemoveElement = true;
                            for (SongsItem songsItem : MyApplication.getMySongsItems()) {
                                if (Util.getBaseName(singleFile.getName()).equals(songsItem.getSongTitle())) {
                                    shouldRemoveElement = false;
                                    realSongs.add(new File(songsItem.getFilePath()));
                                    break;
                                }
                            }
                            if (shouldRemoveElement) {
                                singleFile.delete();
                            }
                        }
                    }
                }
            }
        }
        return realSongs;
    }

    /**
     * On a new thread, resolves the favourites folder with findSong, reads each file's duration
     * and artist tags, and appends one SongsItem per file to favouritesItems. It then posts
     * displayUrls to the UI thread, and displayUrls continues on a thread of its own. Each item
     * gets an empty string as its last argument, where displayUrls passes the entry's url, so the
     * share action sends these as files.
     */
    private void displayFavouriteSongs() {
        Thread thread = new Thread() {
            public void run() {
                super.run();

                // This reads the folder named MusicPlayerFavourites directly under the app's files
                // folder.
                final ArrayList<File> songFiles = findSong(activity.getApplicationContext().getFilesDir()
                        + "/MusicPlayerFavourites");

                try{
                    if (songFiles.size() > 0) {
                        for (int i = 0; i < songFiles.size(); i++){

                            // A fresh retriever is made for each file and released after the two
                            // reads. If setDataSource fails, the error is only printed and the
                            // reads still go ahead.
                            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                            try {
                                metadataRetriever.setDataSource(songFiles.get(i).getPath());
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                            // Either tag can be null. A missing artist falls back to the file
                            // name, and a missing duration leaves only the artist label.
                            final String durationText = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            final String artistName = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                            try {
                                metadataRetriever.release();
                            } catch (RuntimeException | IOException e) {
                                e.printStackTrace();
                            }
                            // fileName keeps the text "null" if reading the name fails.
                            String fileName = "null";
                            try {
                                fileName = songFiles.get(i).getName();
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }

                            final String songArtist;
                            // With no artist tag, the artist is taken from a file name such as
                            // "Artist - Track.mp3". Splitting on the "- " after a space gives
                            // "Artist ", so the label becomes "Artist  • ". A hyphen inside the
                            // artist's name, as in "Jay-Z", is kept.
                            if (artistName == null) {
                                if (fileName.contains(" - ")) {
                                    String[] artistSplit = fileName.split("(?<= )- ");
                                    songArtist = "" + artistSplit[0] + " \u2022 ";
                                } else {
                                    // A name with a full-width hyphen-minus between spaces is
                                    // split on that character, so "Artist", that hyphen, then
                                    // "Track" gives "Artist " and the label "Artist  • ". Without
                                    // either separator the label is "<unknown> • ".
                                    if (fileName.contains(" \uFF0D ")){
                                        String[] artistSplit2 = fileName.split("\uFF0D");
                                        songArtist = "" + artistSplit2[0] + " \u2022 ";
                                    }
                                    else {
                                        songArtist = "" + "<unknown>" + " \u2022 ";
                                    }
                                }
                            } else {
                                songArtist = "" + artistName + " \u2022 ";
                            }

                            // The label starts as the artist part alone, and that is what shows
                            // when there is no duration tag.
                            String duration = songArtist;
                            if (durationText != null) {
                                // The tag holds milliseconds as text. Example: "215000" gives s =
                                // 215 % 60 = 35 and m = 3, so the label ends in "3:35". Text that
                                // isn't a number throws NumberFormatException, and the outer catch
                                // takes it, so the pass ends before displayUrls is posted.
                                long time = Long.parseLong(durationText);
                                int millSecond = (int) time;

                                int s = millSecond / 1000 % 60;
                                int m = millSecond / 1000 / 60;

                                String timeText = "" + songArtist;

                                // Past 60 minutes the hours are split off and the minutes padded.
                                // For example, 3725000 ms gives s = 5 and m = 62, then hour 1 and
                                // m = 2, so the label ends in "1:02:05".
                                if (m > 60) {
                                    int hour = m / 60;
                                    m = m % 60;
                                    timeText = timeText + hour + ":";

                                    if (m < 10) {
                                        timeText = timeText + "0";
                                    }
                                }

                                duration = timeText + m + ":";

                                // Seconds always show two digits, so 5 s becomes "05".
                                if (s < 10) {
                                    duration = duration + "0";
                                }

                                duration = duration + s;
                            }
                            try {
                                favouritesItems.add(new SongsItem(songFiles.get(i).getAbsolutePath(), "",
                                        R.drawable.default_song_icon, Util.getBaseName(songFiles.get(i).getName()),
                                        duration, ""));
                            }
                            catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Hands off on the UI thread. displayUrls then starts its own thread, so
                    // favouritesItems is written by two threads one after the other.
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                displayUrls();
                            }
                        });
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * On a new thread, reads each URL entry file in the favourites URL folder. It rebuilds
     * favouritesItems with those entries first and the local songs from displayFavouriteSongs
     * after them, binds a new FavouriteAdapter on the UI thread and ends the spinner. It also
     * passes the list of URL entry files to MyApplication.setFavoritesItems.
     */
    private void displayUrls() {
        Thread thread = new Thread() {
            public void run() {
                super.run();

                // The folder path comes from activity, so nothing is loaded once the fragment has
                // lost it.
                if (activity != null) {
                    final ArrayList<File> myUrls = findUrls(activity.getApplicationContext().getFilesDir()
                            + "/MusicPlayerFavouritesUrl");
                    final ArrayList<File> listItemsUrls = new ArrayList<>();

                    try {
                        if (myUrls.size() > 0) {
                            // A snapshot of the local songs. The list is cleared, refilled with
                            // the URL entries, and then the snapshot is appended. With two URL
                            // files and three songs, the order becomes U1, U2, S1, S2, S3.
                            final ArrayList<SongsItem> passedElements = new ArrayList<>(favouritesItems);
                            favouritesItems.clear();

                            for (int i = 0; i < myUrls.size(); i++) {
                                listItemsUrls.add(myUrls.get(i));
                                String time;
                                String imageUrl = "";
                                String url;

                                try {
                                    StringBuilder linesInTheFile = new StringBuilder();
                                    BufferedReader brFileToSongsList = new BufferedReader(new FileReader(myUrls.get(i)));
                                    String line;

                                    while ((line = brFileToSongsList.readLine()) != null) {
                                        linesInTheFile.append(line).append("\n");
                                    }
                                    brFileToSongsList.close();
                                    // Lines are url, second line, and optional image URL. A file
                                    // with only one line makes the time access throw, which the
                                    // read errors' catch below takes, so the loop goes on.
                                    String[] linesArray = linesInTheFile.toString().split("\n");
                                    url = linesArray[0];
                                    time = linesArray[1];
                                    // A file missing its third line gets a thumbnail URL built
                                    // from the url, if it has an id. The file is then rewritten
                                    // in full, so later loads read three lines.
                                    if (linesArray.length >= 3) {
                                        imageUrl = linesArray[2];
                                    } else if (url.contains("=")) {
                                        imageUrl = "";
                                        // the file has no image line yet, so write the thumbnail url into it
                                        try {
                                            FileWriter fileWriter = new FileWriter(myUrls.get(i));
                                            fileWriter.append(url);
                                            fileWriter.append("\n");
                                            fileWriter.append(time);
                                            fileWriter.append("\n");
                                            // The video id is the text after the first "=" and
                                            // before any "&". For example,
                                            // "...watch?v=abc123&t=10" gives "abc123", and
                                            // "...watch?v=abc123" also gives "abc123". A url
                                            // without "=" doesn't get here.
                                            if (url.split("=")[1].contains("&")) {
                                                imageUrl = "https://i.ytimg.com/vi/" + url.split("=")[1].split("&")[0] + "/hqdefault.jpg";
                                                fileWriter.append(imageUrl);
                                            } else {
                                                imageUrl = "https://i.ytimg.com/vi/" + url.split("=")[1] + "/hqdefault.jpg";
                                                fileWriter.append(imageUrl);
                                            }
                                            fileWriter.flush();
                                            fileWriter.close();
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (FileNotFoundException e) {
                                    // A file that can't be read still gets a row, with an empty
                                    // url, time and image.
                                    e.printStackTrace();
                                    url = "";
                                    time = "";
                                    imageUrl = "";
                                } catch (IOException | RuntimeException e) {
                                    e.printStackTrace();
                                    url = "";
                                    time = "";
                                    imageUrl = "";
                                }

                                try {
                                    favouritesItems.add(new SongsItem(myUrls.get(i)
                                            .getPath(), imageUrl,
                                            R.drawable.default_song_icon, Util.getBaseName(myUrls.get(i).getName()),
                                            time, url));
                                }
                                catch (RuntimeException e) {
                                    e.printStackTrace();
                                }

                            }
                            // The local songs go back in after all URL entries, keeping the order
                            // they had.
                            favouritesItems.addAll(passedElements);

                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // This UI update ends the loading that onCreateView and
                                        // onRefresh started.
                                        swipeRefreshLayout.setRefreshing(false);

                                        willAppearTxt.setVisibility(View.GONE);

                                        // A new adapter is made on every load. Its click listener
                                        // reads favouritesItems at click time, so removals made
                                        // through clearData are seen.
                                        final FavouriteAdapter mAdapter = new FavouriteAdapter(favouritesItems);

                                        // The view cache is sized to the list, so every row view
                                        // is kept once it has been created.
                                        myRecyclerViewForSongs.setItemViewCacheSize(favouritesItems.size());

                                        myRecyclerViewForSongs.setAdapter(mAdapter);
                                        mAdapter.setOnItemClickListener(new FavouriteAdapter.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(int position) {
                                                // The whole list goes to the player with the tapped
                                                // index. This normal path sends fromFragment 2.
                                                try {
                                                    Intent intent = new Intent(getActivity(), PlayerActivity.class);
                                                    intent.putExtra("songItems", favouritesItems)
                                                            .putExtra("pos", position)
                                                            .putExtra("fromFragment", 2);
                                                    startActivity(intent);
                                                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                                } catch (IndexOutOfBoundsException e) {
                                                    e.printStackTrace();
                                                } catch (RuntimeException e) {
                                                    // Any other RuntimeException, such as a binder
                                                    // failure from a very large intent, leads to a
                                                    // second try with a shorter list. It holds the items
                                                    // from position on, at most 101 of them, because
                                                    // count runs from position up to position + 100
                                                    // inclusive. With 300 items and position 5 that is
                                                    // items 5 to 105, opened at index 0 with
                                                    // fromFragment 1.
                                                    e.printStackTrace();
                                                    Toast.makeText(activity, R.string.too_many_items, Toast.LENGTH_SHORT).show();
                                                    //get 100 items from current position
                                                    ArrayList<SongsItem> tempList = new ArrayList<>();
                                                    for (int count = position; count < favouritesItems.size(); count++) {
                                                        tempList.add(favouritesItems.get(count));

                                                        if (count >= (position + 100))
                                                            break;
                                                    }
                                                    Intent intent = new Intent(activity, PlayerActivity.class);
                                                    intent.putExtra("songItems", tempList)
                                                            .putExtra("pos", 0)
                                                            .putExtra("fromFragment", 1);
                                                    startActivity(intent);
                                                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                                }
                                            }

                                            @Override
                                            public void onMoreClick(int position, View v) {
                                                // The popup gets this row's position and the current
                                                // adapter, so a removal notifies the adapter that is
                                                // showing the list.
                                                lastPositionClicked = position;
                                                showPopup_favourites(v, position, mAdapter, willAppearTxt);
                                            }
                                        });
                                    }
                                });
                            }
                        }
                        else {
                            // With no URL files, an empty list shows the placeholder with an empty
                            // adapter. Otherwise the local songs are bound the same way as above.
                            if (favouritesItems.size() <= 0) {
                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            swipeRefreshLayout.setRefreshing(false);

                                            willAppearTxt.setVisibility(View.VISIBLE);
                                            myRecyclerViewForSongs.setAdapter(new FavouriteAdapter(favouritesItems));
                                        }
                                    });
                                }
                            }
                            else {
                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            swipeRefreshLayout.setRefreshing(false);

                                            willAppearTxt.setVisibility(View.GONE);

                                            final FavouriteAdapter mAdapter = new FavouriteAdapter(favouritesItems);

                                            myRecyclerViewForSongs.setItemViewCacheSize(favouritesItems.size());

                                            myRecyclerViewForSongs.setAdapter(mAdapter);
                                            mAdapter.setOnItemClickListener(new FavouriteAdapter.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(int position) {
                                                    try {
                                                        Intent intent = new Intent(getActivity(), PlayerActivity.class);
                                                        intent.putExtra("songItems", favouritesItems)
                                                                .putExtra("pos", position)
                                                                .putExtra("fromFragment", 2);
                                                        startActivity(intent);
                                                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                                    } catch (IndexOutOfBoundsException e) {
                                                        e.printStackTrace();
                                                    } catch (RuntimeException e) {
                                                        e.printStackTrace();
                                                        Toast.makeText(activity, R.string.too_many_items, Toast.LENGTH_SHORT).show();
                                                        //get 100 items from current position
                                                        ArrayList<SongsItem> tempList = new ArrayList<>();
                                                        for (int count = position; count < favouritesItems.size(); count++) {
                                                            tempList.add(favouritesItems.get(count));

                                                            if (count >= (position + 100))
                                                                break;
                                                        }
                                                        Intent intent = new Intent(activity, PlayerActivity.class);
                                                        intent.putExtra("songItems", tempList)
                                                                .putExtra("pos", 0)
                                                                .putExtra("fromFragment", 1);
                                                        startActivity(intent);
                                                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                                    }
                                                }

                                                @Override
                                                public void onMoreClick(int position, View v) {
                                                    lastPositionClicked = position;
                                                    showPopup_favourites(v, position, mAdapter, willAppearTxt);
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        }
                        // With no URL files this passes an empty list.
                        MyApplication.setFavoritesItems(listItemsUrls);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Requests READ_EXTERNAL_STORAGE with request code 1 when it hasn't been granted. The request
     * is asynchronous and its callers don't wait for it. It uses the context field, so it must run
     * after onCreateView has set that field.
     */
    private void runtimePermission() {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Upload direction. For each of the songs, favourites and playlist trees under the user's uid,
     * every stored child is removed and one SaveSong is pushed per file in the matching
     * MyApplication list. With no connection it shows a toast and stops the spinner.
     */
    private void synchronizeSongs(final FirebaseUser currentUser) {
        final ConnectivityManager conMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr != null) {
            try {
                NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
                if (activeNetwork != null && activeNetwork.isConnected()) {
                    // Each reference ends in the signed-in user's uid, so every read and write
                    // here stays under that user's children.
                    final DatabaseReference databaseReferenceSongs = FirebaseDatabase.getInstance().getReference("Users-songs-new").child(currentUser.getUid());
                    final DatabaseReference databaseReferenceFavorites = FirebaseDatabase.getInstance().getReference("Users-favorites-new").child(currentUser.getUid());
                    final DatabaseReference databaseReferencePlaylist = FirebaseDatabase.getInstance().getReference("Users-playlists-new").child(currentUser.getUid());

                    // Reset before the three reads start. Each onDataChange adds one, so the
                    // synchronized toast shows after all three uploads have been queued, whatever
                    // order the reads finish in.
                    loadedListCount = 0;
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            super.run();

                            // A single read of the current children. Ordering by name has no
                            // effect here, since every child is removed.
                            databaseReferenceSongs.orderByChild("name").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    // Removing every old child before pushing means the remote
                                    // tree ends up holding only the current local files, with no
                                    // duplicates from earlier syncs.
                                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                        ds.getRef().removeValue();
                                    }

                                    //add all elements to user's collection from default path upload to firebase database
                                    if (MyApplication.dataFilesFromSongs != null) {
                                        // Each file must hold a url and a second line, and the url
                                        // must contain "=". A shorter file or a url without "="
                                        // throws, and the catch below skips that file.
                                        for (File file : MyApplication.dataFilesFromSongs) {
                                            try {
                                                StringBuilder linesInTheFile = new StringBuilder();
                                                BufferedReader brFileToSongsList = new BufferedReader(new FileReader(file));
                                                String line;

                                                while ((line = brFileToSongsList.readLine()) != null) {
                                                    linesInTheFile.append(line).append("\n");
                                                }
                                                brFileToSongsList.close();
                                                String[] linesArray = linesInTheFile.toString().split("\n");
                                                String url = linesArray[0];
                                                String time = linesArray[1];
                                                String imageUrl = "";

                                                if (url.split("=")[1].contains("&")) {
                                                    imageUrl = "https://i.ytimg.com/vi/" + url.split("=")[1].split("&")[0] + "/hqdefault.jpg";
                                                } else {
                                                    imageUrl = "https://i.ytimg.com/vi/" + url.split("=")[1] + "/hqdefault.jpg";
                                                }

                                                // Each entry records the file's name and path as
                                                // well as its contents, so loadSynchronizedSongs can
                                                // recreate the file at the same place.
                                                SaveSong saveSong = new SaveSong(file.getName(), file.getPath(), url, imageUrl, time);
                                                // push() creates a new child with a unique key for
                                                // each entry.
                                                databaseReferenceSongs.push().setValue(saveSong);
                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                            } catch (IOException | RuntimeException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    // Only the third finished read, whichever tree it belongs to,
                                    // stops the spinner and shows the synchronized toast.
                                    loadedListCount++;
                                    if (loadedListCount == 3) {
                                        if (swipeRefreshLayout != null) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    swipeRefreshLayout.setRefreshing(false);
                                                    Toast.makeText(activity, R.string.songs_synchronized, Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull final DatabaseError databaseError) {
                                    // A cancelled read stops the spinner itself, since the counter
                                    // won't reach 3 in this pass.
                                    if (swipeRefreshLayout != null) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                swipeRefreshLayout.setRefreshing(false);
                                                Toast.makeText(activity, "" + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            });
                            // The same upload for the favourites tree, built from
                            // MyApplication.dataFilesFromFavorites.
                            databaseReferenceFavorites.orderByChild("name").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                        ds.getRef().removeValue();
                                    }

                                    //add all elements to user's collection from default path upload to firebase database
                                    if (MyApplication.dataFilesFromFavorites != null) {
                                        for (File file : MyApplication.dataFilesFromFavorites) {
                                            try {
                                                StringBuilder linesInTheFile = new StringBuilder();
                                                BufferedReader brFileToSongsList = new BufferedReader(new FileReader(file));
                                                String line;

                                                while ((line = brFileToSongsList.readLine()) != null) {
                                                    linesInTheFile.append(line).append("\n");
                                                }
                                                brFileToSongsList.close();
                                                String[] linesArray = linesInTheFile.toString().split("\n");
                                                String url = linesArray[0];
                                                String time = linesArray[1];
                                                String imageUrl = "";

                                                if (url.split("=")[1].contains("&")) {
                                                    imageUrl = "https://i.ytimg.com/vi/" + url.split("=")[1].split("&")[0] + "/hqdefault.jpg";
                                                } else {
                                                    imageUrl = "https://i.ytimg.com/vi/" + url.split("=")[1] + "/hqdefault.jpg";
                                                }

                                                SaveSong saveSong = new SaveSong(file.getName(), file.getPath(), url, imageUrl, time);
                                                databaseReferenceFavorites.push().setValue(saveSong);
                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                            } catch (IOException | RuntimeException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    loadedListCount++;
                                    if (loadedListCount == 3) {
                                        if (swipeRefreshLayout != null) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    swipeRefreshLayout.setRefreshing(false);
                                                    Toast.makeText(activity, R.string.songs_synchronized, Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull final DatabaseError databaseError) {
                                    if (swipeRefreshLayout != null) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                swipeRefreshLayout.setRefreshing(false);
                                                Toast.makeText(activity, "" + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            });
                            // The same upload for the playlist tree, built from
                            // MyApplication.dataFilesFromPlaylist.
                            databaseReferencePlaylist.orderByChild("name").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                        ds.getRef().removeValue();
                                    }

                                    //add all elements to user's collection from default path upload to firebase database
                                    if (MyApplication.dataFilesFromPlaylist != null) {
                                        for (File file : MyApplication.dataFilesFromPlaylist) {
                                            try {
                                                StringBuilder linesInTheFile = new StringBuilder();
                                                BufferedReader brFileToSongsList = new BufferedReader(new FileReader(file));
                                                String line;

                                                while ((line = brFileToSongsList.readLine()) != null) {
                                                    linesInTheFile.append(line).append("\n");
                                                }
                                                brFileToSongsList.close();
                                                String[] linesArray = linesInTheFile.toString().split("\n");
                                                String url = linesArray[0];
                                                String time = linesArray[1];
                                                String imageUrl = "";

                                                if (url.split("=")[1].contains("&")) {
                                                    imageUrl = "https://i.ytimg.com/vi/" + url.split("=")[1].split("&")[0] + "/hqdefault.jpg";
                                                } else {
                                                    imageUrl = "https://i.ytimg.com/vi/" + url.split("=")[1] + "/hqdefault.jpg";
                                                }

                                                SaveSong saveSong = new SaveSong(file.getName(), file.getPath(), url, imageUrl, time);
                                                databaseReferencePlaylist.push().setValue(saveSong);
                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                            } catch (IOException | RuntimeException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    loadedListCount++;
                                    if (loadedListCount == 3) {
                                        if (swipeRefreshLayout != null) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    swipeRefreshLayout.setRefreshing(false);
                                                    Toast.makeText(activity, R.string.songs_synchronized, Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull final DatabaseError databaseError) {
                                    if (swipeRefreshLayout != null) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                swipeRefreshLayout.setRefreshing(false);
                                                Toast.makeText(activity, "" + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    };
                    thread.start();
                }
                else {
                    // Offline: nothing is read or written, and the spinner stops.
                    if (activity != null) {
                        Toast.makeText(activity, "Check your internet connection", Toast.LENGTH_SHORT).show();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Download direction. It reads the songs, favourites and playlist trees for the user. For each
     * SaveSong whose stored path doesn't exist yet and resolves inside the app's files folder, it
     * writes a three-line entry file there. Existing files are left as they are. When all three
     * reads have finished, LoadedSongsPref is set, so later refreshes upload instead.
     */
    private void loadSynchronizedSongs(final FirebaseUser currentUser) {
        final ConnectivityManager conMgr = (ConnectivityManager) activity.getSystemService (Context.CONNECTIVITY_SERVICE);
        if (conMgr != null) {
            try {
                NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
                if (activeNetwork != null && activeNetwork.isConnected()) {
                    final DatabaseReference databaseReferenceSongs = FirebaseDatabase.getInstance().getReference("Users-songs-new").child(currentUser.getUid());
                    final DatabaseReference databaseReferenceFavorites = FirebaseDatabase.getInstance().getReference("Users-favorites-new").child(currentUser.getUid());
                    final DatabaseReference databaseReferencePlaylist = FirebaseDatabase.getInstance().getReference("Users-playlists-new").child(currentUser.getUid());

                    // Reset so that the three callbacks of this pass count up from zero.
                    loadedListCount = 0;
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            super.run();

                            // Unlike the upload, nothing remote is removed here; the children are
                            // only read.
                            databaseReferenceSongs.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                        // getValue maps the child to a SaveSong, and its stored
                                        // path decides where the file goes.
                                        SaveSong saveSong = ds.getValue(SaveSong.class);
                                        File file = new File(saveSong.getSongPath());
                                        File folder = new File(file.getParent());
                                        // Only paths that don't exist yet and resolve inside the
                                        // app's files folder are written. The parent folders are
                                        // created first, if needed.
                                        if (!file.exists() && isInsideFilesDir(file)) {
                                            if (!folder.exists()) {
                                                folder.mkdirs();
                                            }
                                            try {
                                                // Writes url, time and image URL on three lines with
                                                // no trailing newline, the layout displayUrls and
                                                // addNewSongToSongs read.
                                                FileWriter fileWriter = new FileWriter(file);
                                                fileWriter.append(saveSong.getSongUrl());
                                                fileWriter.append("\n");
                                                fileWriter.append(saveSong.getTime());
                                                fileWriter.append("\n");
                                                fileWriter.append(saveSong.getSongImgUrl());
                                                fileWriter.flush();
                                                fileWriter.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    loadedListCount++;
                                    if (loadedListCount == 3) {
                                        if (swipeRefreshLayout != null) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Stored only when all three reads have succeeded. A
                                                    // cancelled read leaves it false, so the next
                                                    // refresh downloads again.
                                                    saveLoadedSyncSongs(true);
                                                    swipeRefreshLayout.setRefreshing(false);
                                                    Toast.makeText(activity, R.string.songs_loaded, Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                    //update music in the songs category
                                    MyApplication.shouldUpdateSongs = true;
                                }

                                @Override
                                public void onCancelled(@NonNull final DatabaseError databaseError) {
                                    if (swipeRefreshLayout != null) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                swipeRefreshLayout.setRefreshing(false);
                                                Toast.makeText(activity, "" + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            });
                            // After writing favourite files this sets
                            // MyApplication.shouldUpdateFavorites, which makes the next
                            // onCreateView on the cached view reload this list.
                            databaseReferenceFavorites.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                        SaveSong saveSong = ds.getValue(SaveSong.class);
                                        File file = new File(saveSong.getSongPath());
                                        File folder = new File(file.getParent());
                                        if (!file.exists() && isInsideFilesDir(file)) {
                                            if (!folder.exists()) {
                                                folder.mkdirs();
                                            }
                                            try {
                                                FileWriter fileWriter = new FileWriter(file);
                                                fileWriter.append(saveSong.getSongUrl());
                                                fileWriter.append("\n");
                                                fileWriter.append(saveSong.getTime());
                                                fileWriter.append("\n");
                                                fileWriter.append(saveSong.getSongImgUrl());
                                                fileWriter.flush();
                                                fileWriter.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    loadedListCount++;
                                    if (loadedListCount == 3) {
                                        if (swipeRefreshLayout != null) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    saveLoadedSyncSongs(true);
                                                    swipeRefreshLayout.setRefreshing(false);
                                                    Toast.makeText(activity, R.string.songs_loaded, Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                    //update music in the favorites category
                                    MyApplication.shouldUpdateFavorites = true;
                                }

                                @Override
                                public void onCancelled(@NonNull final DatabaseError databaseError) {
                                    if (swipeRefreshLayout != null) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                swipeRefreshLayout.setRefreshing(false);
                                                Toast.makeText(activity, "" + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            });
                            // Playlist entries are written the same way and then
                            // MyApplication.shouldUpdatePlaylists is set.
                            databaseReferencePlaylist.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                        SaveSong saveSong = ds.getValue(SaveSong.class);
                                        File file = new File(saveSong.getSongPath());
                                        File folder = new File(file.getParent());
                                        if (!file.exists() && isInsideFilesDir(file)) {
                                            if (!folder.exists()) {
                                                folder.mkdirs();
                                            }
                                            try {
                                                FileWriter fileWriter = new FileWriter(file);
                                                fileWriter.append(saveSong.getSongUrl());
                                                fileWriter.append("\n");
                                                fileWriter.append(saveSong.getTime());
                                                fileWriter.append("\n");
                                                fileWriter.append(saveSong.getSongImgUrl());
                                                fileWriter.flush();
                                                fileWriter.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    loadedListCount++;
                                    if (loadedListCount == 3) {
                                        if (swipeRefreshLayout != null) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    saveLoadedSyncSongs(true);
                                                    swipeRefreshLayout.setRefreshing(false);
                                                    Toast.makeText(activity, R.string.songs_loaded, Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                    //update music in the playlists category
                                    MyApplication.shouldUpdatePlaylists = true;
                                }

                                @Override
                                public void onCancelled(@NonNull final DatabaseError databaseError) {
                                    if (swipeRefreshLayout != null) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                swipeRefreshLayout.setRefreshing(false);
                                                Toast.makeText(activity, "" + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    };
                    thread.start();
                } else {
                    if (activity != null) {
                        Toast.makeText(activity, "Check your internet connection", Toast.LENGTH_SHORT).show();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            } catch (NullPointerException e) {
                // Errors while setting up the reads are only printed, and the spinner keeps its
                // state.
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The separator added to the
     * base stops a sibling folder with a longer name from matching: with base "/a/files/", the
     * path "/a/files2/x" fails, and "/a/files/../x" becomes "/a/x" and fails too. An IOException
     * counts as outside.
     */
    private boolean isInsideFilesDir(File file) {
        try {
            // Adding the separator makes a path equal to the files folder itself fail the test,
            // since only paths below it match.
            String base = activity.getApplicationContext().getFilesDir().getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Records whether a full download has finished, and onRefresh reads it to choose between
     * downloading and uploading. apply writes the preference in the background.
     */
    private void saveLoadedSyncSongs(boolean isLoaded) {
        if (activity != null) {
            SharedPreferences preferences = activity.getSharedPreferences("LoadedSongsPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isSyncSongsLoaded", isLoaded);
            editor.apply();
        }
    }

    /**
     * Stores the sync counter under the same preference file and key that onRefresh reads.
     */
    private void saveSyncRow(int currentSyncRow) {
        if (activity != null) {
            SharedPreferences preferences = activity.getSharedPreferences("SyncRowPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("syncRow", currentSyncRow);
            editor.apply();
        }
    }

    /**
     * Stores, in milliseconds, the time of the sync that brought the counter to 5. onRefresh
     * measures the 24-hour wait from it.
     */
    private void saveLastSyncTime(long lastSyncTime) {
        if (activity != null) {
            SharedPreferences preferences = activity.getSharedPreferences("SyncTimePref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("syncTime", lastSyncTime);
            editor.apply();
        }
    }
}

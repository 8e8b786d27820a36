package com.lanrivan.freemusic_unlimitedmusic.fragments;

import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.BLUETOOTH;
import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.SYSTEM_ALERT_WINDOW;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.Context.MODE_PRIVATE;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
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
import com.lanrivan.freemusic_unlimitedmusic.adapters.ListAdapter;
import com.lanrivan.freemusic_unlimitedmusic.adapters.SongsAdapter;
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
 * This fragment lists device music files together with saved song URLs and syncs the URL entries
 * with the user's database nodes. Its layout is inflated once and kept for later views.
 */
public class SongsMusic extends Fragment {

    // Variables
    private Activity activity;
    private Context context;
    /**
     * songsItems is filled on worker threads and then handed to the adapter on the UI thread.
     */
    private ArrayList<SongsItem> songsItems = new ArrayList<>();
    private RecyclerView myRecyclerViewForSongs;
    private SongsAdapter mAdapter;
    private TextView willAppearTxt;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * loadedListCount counts finished database reads out of three per sync. scanMediaState is the
     * minimum song length in milliseconds, and -1 disables scanning.
     */
    private int loadedListCount = 0, scanMediaState;
    private View rootView = null;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // The inflated layout is kept in rootView and reused on later calls, so the list and
        // adapter survive view recreation. On reuse there are three cases. If shouldUpdateSongs is
        // set, the views are rebound and the list is refilled from the cached device songs. If
        // shouldUpdateSongsMediaScan is set, everything is rescanned. Otherwise the kept view is
        // returned as it is. Each reuse path calls removeView for rootView on the container's
        // parent before returning it, since a View that still has a parent cannot be added to
        // another.
        if (rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_songs_music, container, false);

            // Assign context
            context = getContext();
            // context and activity are reassigned on every pass through onCreateView, so the
            // background callbacks use the current host.
            activity = getActivity();

            // Check performance state
            // If false, then disable hardware
            // acceleration
            if (context != null) {
                SharedPreferences preferences = context.getSharedPreferences("PerfomanceRef", MODE_PRIVATE);
                boolean isPerformanceModeEnabled = preferences.getBoolean("perfomanceState", true);

                // Get the media scan state
                SharedPreferences scanPreferences = context.getSharedPreferences("ScanRef", MODE_PRIVATE);
                // The scan state is a minimum duration in milliseconds. The default of 30000 drops
                // anything shorter than 30 s, and -1 turns off both the folder scan and the
                // MediaStore query.
                scanMediaState = scanPreferences.getInt("scanStateInt", 30000);

                // disable hardware acceleration
                if (!isPerformanceModeEnabled) {
                    // Performance mode defaults to on. Only an explicit false renders this view
                    // with a software layer.
                    rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            }

            // Assign variables
            myRecyclerViewForSongs = rootView.findViewById(R.id.songs_recyclerView);
            willAppearTxt = rootView.findViewById(R.id.willAppearTxt);
            swipeRefreshLayout = rootView.findViewById(R.id.swipeRefresh);

            // Set swipe refresh layout color
            swipeRefreshLayout.setColorSchemeResources(R.color.colorForDarkButtons,
                    R.color.colorForDarkButtons,
                    R.color.colorForDarkButtons);

            // Set the color of the text
            willAppearTxt.setTextColor(Constants.titleColor);

            // Create layout manager
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            myRecyclerViewForSongs.setLayoutManager(layoutManager);


            // Display options menu
            setHasOptionsMenu(true);

            // Initialize the arraylist
            songsItems = new ArrayList<>();

            // Refresh the layout
            swipeRefreshLayout.setRefreshing(true);

            // Add an onRefresh() when the layout is being loaded
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {


                    // Get firebase authentication and
                    // the current user, at each refresh, so a
                    // sign-in after the view was made is seen
                    FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                    if (currentUser != null && activity != null) {

                        // Check if the subscription is available or not.
                        // If subscription is available, then stop from updating counters and the user will
                        // be able to update more;
                        // otherwise, users can only update 5 times a day when credits return to 5

                        if (Constants.isSubscribed) {

                            // Check if we load or save songs
                            // depending on if isSyncSongsLoaded
                            // is true or false
                            SharedPreferences preferences1 = activity.getSharedPreferences("LoadedSongsPref", MODE_PRIVATE);
                            // isSyncSongsLoaded decides the direction of the sync. False pulls the
                            // user's entries from the database into local files, and true pushes
                            // local files up. It becomes true only after all three loads complete.
                            boolean isSyncSongsLoaded = preferences1.getBoolean("isSyncSongsLoaded", false);

                            if (!isSyncSongsLoaded) {

                                // Load songs
                                loadSynchronizedSongs(currentUser); // load songs

                            } else {

                                // Save Songs
                                synchronizeSongs(currentUser); // save songs
                            }


                        } else {

                            // Get the number of rows
                            // and last sync time
                            SharedPreferences preferences = activity.getSharedPreferences("SyncRowPref", MODE_PRIVATE);
                            // syncRow counts the syncs since the last reset. A missing value means
                            // none yet.
                            int rowNumber = preferences.getInt("syncRow", 0);


                            // Check if the row selected is
                            // >= 5, then this means
                            // the user has updated 5 times,
                            // so needs to wait a little bit to get another update

                            if (rowNumber >= 5) {

                                // The user needs to wait
                                // Get the last sync time and save it
                                // in synchTime
                                Calendar calendar = Calendar.getInstance();
                                SharedPreferences preferences1 = activity.getSharedPreferences("SyncTimePref", MODE_PRIVATE);
                                // syncTime is stored in milliseconds and is scaled to seconds
                                // here. When nothing is stored yet, the default is the current
                                // time, so the 24-hour window below counts as not yet passed. For
                                // example, a stored 1,000,000,000 ms becomes 1,000,000 s, and
                                // syncing opens again once the current time reaches 1,086,400 s.
                                double syncTime = preferences1.getLong("syncTime", calendar.getTimeInMillis()) * 0.001;

                                // Minus the syncTime from the current time
                                // and check if it was 24 hours ( 24 hours = 86400 seconds)

                                if (((long) (calendar.getTimeInMillis() * 0.001)) - 86400L >= ((long) syncTime)) {

                                    // The user waited 24 hours and this means now, she can
                                    // get another update
                                    // So, save the new rowNumber

                                    saveSyncRow(0); // save the new row number

                                    // Check if we load or save songs
                                    // depending on if isSyncSongsLoaded
                                    // is true or false
                                    SharedPreferences preferences2 = activity.getSharedPreferences("LoadedSongsPref", MODE_PRIVATE);
                                    boolean isSyncSongsLoaded = preferences2.getBoolean("isSyncSongsLoaded", false);

                                    if (!isSyncSongsLoaded) {

                                        // Load songs
                                        loadSynchronizedSongs(currentUser); // load songs

                                    } else {

                                        // Save Songs
                                        synchronizeSongs(currentUser); // save songs


                                    }


                                } else {

                                    // The user did not wait

                                    // Inform the user
                                    swipeRefreshLayout.setRefreshing(false); // hide the loading drawable
                                    // The limit has been reached, so nothing is synced and the
                                    // spinner is stopped right away.
                                    Toast.makeText(activity, R.string.synclimit_has_been_reached, Toast.LENGTH_SHORT).show();
                                }


                            } else {

                                // The user is still able to receive another updates
                                rowNumber++; // count between 0 and 5

                                // rowNumber runs from 1 to 5 across refreshes. The refresh that
                                // reaches 5 still syncs and also records the time below. From the
                                // next refresh on, the branch above applies.
                                saveSyncRow(rowNumber); // store the new value

                                // Check if the user updated 5 times
                                // then save the current time
                                if (rowNumber >= 5) {

                                    // Get the current time
                                    // and save it
                                    Calendar calendar = Calendar.getInstance();
                                    // The 24-hour wait is measured from the fifth counted refresh,
                                    // not from the first one.
                                    saveLastSyncTime(calendar.getTimeInMillis()); // save the current time
                                }


                                // Check if we load or save songs
                                // depending on if isSyncSongsLoaded
                                // is true or false
                                SharedPreferences preferences1 = activity.getSharedPreferences("LoadedSongsPref", MODE_PRIVATE);
                                boolean isSyncSongsLoaded = preferences1.getBoolean("isSyncSongsLoaded", false);

                                if (!isSyncSongsLoaded) {

                                    // Load songs
                                    loadSynchronizedSongs(currentUser); // load songs


                                } else {

                                    // Save Songs
                                    synchronizeSongs(currentUser); // save songs
                                }
                            }
                        }
                    } else {

                        // The user is not authenticated
                        swipeRefreshLayout.setRefreshing(false);

                    }
                }
            });


            // Call this fucntion
            runtimePermission();

        }else{

            // Here, we check if we should update songs
            // Since the fragment is now visible, this means
            // similate creating fragment again
            if(MyApplication.shouldUpdateSongs){

                // Update songs
                // set to false
                MyApplication.shouldUpdateSongs = false;

                // Remove the existing view from its parent
                ((ViewGroup) container.getParent()).removeView(rootView);


                // Assign variables
                context = getContext();
                activity = getActivity();

                // Check performance state
                // If false, then disable hardware
                // acceleration
                if (getContext() != null) {
                    // scanPreferences reads from the field context, which was set from getContext()
                    // just above, so both refer to the same object.
                    SharedPreferences preferences = getContext().getSharedPreferences("PerfomanceRef", MODE_PRIVATE);
                    boolean isPerformanceModeEnabled = preferences.getBoolean("perfomanceState", true);

                    // Get the media scan state
                    SharedPreferences scanPreferences = context.getSharedPreferences("ScanRef", MODE_PRIVATE);
                    scanMediaState = scanPreferences.getInt("scanStateInt", 30000);

                    // disable hardware acceleration
                    if (!isPerformanceModeEnabled) {
                        rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                }

                // Assign variables
                myRecyclerViewForSongs = rootView.findViewById(R.id.songs_recyclerView);
                willAppearTxt = rootView.findViewById(R.id.willAppearTxt);
                swipeRefreshLayout = rootView.findViewById(R.id.swipeRefresh);

                // Set swipe refresh layout color
                swipeRefreshLayout.setColorSchemeResources(R.color.colorForDarkButtons,
                        R.color.colorForDarkButtons,
                        R.color.colorForDarkButtons);

                // Set the color of the text
                willAppearTxt.setTextColor(Constants.titleColor);

                // Create layout manager
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                myRecyclerViewForSongs.setLayoutManager(layoutManager);


                // Display options menu
                setHasOptionsMenu(true);


                // Here, we will call this method to update
                // the songs
                updateSongs();


           }else{


                // Check if the view should be refreshed or not
                // If changes has been made, then this means we should
                // reload the fragment
                if(MyApplication.shouldUpdateSongsMediaScan){

                    // Set to false
                    MyApplication.shouldUpdateSongsMediaScan = false;


                    // Remove the existing view from its parent
                    ((ViewGroup) container.getParent()).removeView(rootView);


                    // Assign variables
                    context = getContext();
                    activity = getActivity();

                    // Check performance state
                    // If false, then disable hardware
                    // acceleration
                    if (getContext() != null) {
                        SharedPreferences preferences = getContext().getSharedPreferences("PerfomanceRef", MODE_PRIVATE);
                        boolean isPerformanceModeEnabled = preferences.getBoolean("perfomanceState", true);

                        // Get the media scan state
                        SharedPreferences scanPreferences = context.getSharedPreferences("ScanRef", MODE_PRIVATE);
                        scanMediaState = scanPreferences.getInt("scanStateInt", 30000);

                        // disable hardware acceleration
                        if (!isPerformanceModeEnabled) {
                            rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        }
                    }

                    // Assign variables
                    myRecyclerViewForSongs = rootView.findViewById(R.id.songs_recyclerView);
                    willAppearTxt = rootView.findViewById(R.id.willAppearTxt);
                    swipeRefreshLayout = rootView.findViewById(R.id.swipeRefresh);

                    // Set swipe refresh layout color
                    swipeRefreshLayout.setColorSchemeResources(R.color.colorForDarkButtons,
                            R.color.colorForDarkButtons,
                            R.color.colorForDarkButtons);

                    // Set the color of the text
                    willAppearTxt.setTextColor(Constants.titleColor);

                    // Create layout manager
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                    myRecyclerViewForSongs.setLayoutManager(layoutManager);


                    // Display options menu
                    setHasOptionsMenu(true);

                    // Initialize the arraylist
                    songsItems = new ArrayList<>();

                    // Refresh the layout
                    swipeRefreshLayout.setRefreshing(true);


                    // Call this fucntion
                    // Use a handler
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // runtimePermission runs on the main thread 200 ms later, after
                            // onCreateView has returned the view.
                            runtimePermission();

                        }
                    }, 200);



                }else{


                    // Do not inflate this time
                    // Remove the existing view from its parent
                    ((ViewGroup) container.getParent()).removeView(rootView);


                    // Assign variables
                    context = getContext();
                    // In this case nothing is reloaded. The list and adapter stay exactly as they
                    // were.
                    activity = getActivity();


                }
            }
        }


        // Return the layout
        return rootView;
    }



    // Here we will override this method which is called and executed
    // when the user moves from one fragment to another
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);

        // Check if the view is also not null
        // If yes, then call this method again and refresh the view
        if (visible && getView() != null) {

            // Here, we will refresh again the Fragment
            // since the fragment is now visible
            if (getFragmentManager() == null || !isResumed()) {
                // This returns before the fragment has a manager or while it is not resumed. A
                // transaction committed after the state has been saved would throw
                // IllegalStateException.
                return;
            }

            // Detaching and attaching in one transaction destroys and recreates the fragment's
            // view. onCreateView then runs again with rootView kept, and the flags decide what is
            // reloaded.
            getFragmentManager()
                    .beginTransaction()
                    .detach(SongsMusic.this)
                    .attach(SongsMusic.this)
                    .commit();
        }
    }






    // Function for runtime permission
    private void runtimePermission(){

        // Check for permission
        if (ActivityCompat.checkSelfPermission(context, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(context, READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

            // User was previously allowed to
            // Read Storage, so call this method
            // to display songs
            displayMySongs();


        }else{

            // We do not have permissions, so
            // Create a new Array of permissions
            String[] permissions={
                    READ_EXTERNAL_STORAGE,
                    WRITE_EXTERNAL_STORAGE,
                    INTERNET,
                    BLUETOOTH,
                    ACCESS_NETWORK_STATE,
                    SYSTEM_ALERT_WINDOW
            };

            // Request permission
            requestPermissions(permissions, 1);
        }


    }


    // This function is being called every time when
    // requestPermissions() is called
    // Therefore, we override this method
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {



        // The request code 1 and READ_EXTERNAL_STORAGE as the first entry match the array built in
        // runtimePermission. If the result arrays are empty, the indexing throws and the catch
        // still calls displayMySongs.
        try{

            // If the user granted READ_EXTERNAL_STORAGE permission,
            // call this method
            if (requestCode == 1 && permissions[0].equals(READ_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {



                // Run displayMySongs()
                displayMySongs();
            }

        }catch (RuntimeException e){

            // Print error
            e.printStackTrace();

            // Run displayMySongs()
            displayMySongs();
        }


    }



    // Find urls from MusicPlayerSongsUrls
    ArrayList<File> findUrls(String rootPath) {

        // ArrayList of files
        ArrayList<File> arrayList = new ArrayList<>();

        // Get a File pointing to root directory
        File root = new File(rootPath);

        // Get the files root
        File[] files = root.listFiles();

        // Check if files is not null
        if (files != null) {

            // Gather all files
            for (File singleFile : files) {

                // Here, we will store only files which are
                // .txt because these are the only files on
                // this directory, anyway this is just for safety so
                // that we do not re-add music files from the other
                // directories
                if(singleFile.getName().endsWith(".txt")){

                    // Add singleFiles to the arrayList
                    arrayList.add(singleFile);

                }

            }
        }

        // Return the arrayList
        return arrayList;

    }


    // Find music files
    ArrayList<File> findMySong(File myfile) {

        try{

            // Store files
            ArrayList<File> arrayList = new ArrayList<>();

            // Get the root file
            File[] files = myfile.listFiles();

            // Store each file
            if (files != null) {

                // Hidden directories are skipped. The extension test is case-sensitive, so
                // "SONG.MP3" is not picked up.
                for (File singleFile : files) {

                    // the file is in a directory
                    // hence, create a recursion
                    if (singleFile.isDirectory() && !singleFile.isHidden()) {

                        // Add files from the directory
                        arrayList.addAll(findMySong(singleFile));

                    } else {

                        // Add only .mp3 and .wav files
                        if (singleFile.getName().endsWith(".mp3") || singleFile.getName().endsWith(".wav")) {

                            // Get metadata
                            MediaMetadataRetriever mmr = new MediaMetadataRetriever();

                            try {

                                // A failed open is only logged, and the duration read below then
                                // decides whether the file is kept.
                                mmr.setDataSource(singleFile.getPath());

                            } catch (RuntimeException e) {

                                // Print error
                                e.printStackTrace();
                            }


                            try {

                                // Retrieve duration
                                String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                                // Release the memory, whether the file is kept or not
                                mmr.release();

                                // A missing duration makes parseLong throw NumberFormatException,
                                // which is caught, so the file is skipped. With the default
                                // threshold of 30000, a 29,500 ms file is dropped and a 30,000 ms
                                // one is kept.
                                int millSecond = (int) Long.parseLong(durationStr);

                                // Check for duration
                                // if it is more than scanMediaState value (in milliseconds),
                                // then add the files
                                if(millSecond >= scanMediaState){

                                    // Add files
                                    arrayList.add(singleFile);
                                }


                            } catch (RuntimeException | IOException e) {

                                // Print error
                                e.printStackTrace();
                            }

                        }
                    }
                }
            }

            // Return the array
            return arrayList;

        }catch (Throwable t){
            throw t;
        }
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);


        // Inflate menu
        inflater.inflate(R.menu.searchmusic_menu,menu);
        MenuItem myItem=menu.findItem(R.id.action_searchmusic);

        // Set to our custom Search ICON
        // Get the drawable and then wrap it
        Drawable drawable= DrawableCompat.wrap((ResourcesCompat.getDrawable(getResources(),R.drawable.searchmusic,null)));

        // Tint the drawable
        DrawableCompat.setTint(drawable,Constants.tabTextColor);
        myItem.setIcon(drawable);

        // Get the action view
        SearchView mysearchView=(SearchView) myItem.getActionView();

        // Set input type
        mysearchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mysearchView.setQueryHint("Search...");


        // Listener for the search queries
        mysearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Returning false leaves the query to the SearchView's default handling. The list
            // itself is not filtered here.
            @Override
            public boolean onQueryTextSubmit(String newText) {

                // Return false
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Return false
                return false;
            }
        });
    }



    // here, we set up a PopupMenu
    private void showPopup_songs(View v, final int pos){

        // Assign a context for the PopupMenu object
        // Check for null pointers
        if(activity != null) {

            final PopupMenu popupMenu = new PopupMenu(getContext(), v);

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // pos is looked up again in songsItems when an item is chosen. If the list
                    // changed since the tap, the lookup can hit another song or throw
                    // IndexOutOfBoundsException, which is caught.
                    switch (item.getItemId()) {


                        // This case is for the deleting the file
                        case R.id.item1:


                            // Try to delete the file
                            try {

                                // Call this method
                                deleteFileFunc(songsItems.get(pos).getFilePath(), pos);

                            } catch (IndexOutOfBoundsException e) {

                                // Inform the user
                                Toast.makeText(context, R.string.error_occurred, Toast.LENGTH_SHORT).show();

                                // Print exception
                                e.printStackTrace();


                            } catch (RuntimeException e) {

                                // Print exception
                                e.printStackTrace();

                                // Inform the user
                                Toast.makeText(context, R.string.error_occurred, Toast.LENGTH_SHORT).show();

                                // Print error
                                e.printStackTrace();
                            }


                            // return true here
                            return true;


                        // The file and title are taken from songsItems at the time of the click.
                        case R.id.item2:


                            // Try to save the file to the favorites folder
                            try {

                                // Create a new File object
                                File fileWantToSave = new File(songsItems.get(pos).getFilePath());

                                // Call this method and perform
                                // the necessary actions
                                addNewSongToFavourites(fileWantToSave, songsItems.get(pos).getSongTitle());

                            } catch (RuntimeException e) {

                                // Print error
                                e.printStackTrace();

                                // Inform the user
                                Toast.makeText(context, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                            }


                            //return
                            return true;


                        case R.id.item3:

                            // Call this function
                            dialogBoxPlaylist(pos);

                            //return
                            return true;



                        // An entry with a song URL is shared as text. A device file is shared as a
                        // file stream.
                        case R.id.share_song:


                            // Create a try catch block to share the song
                            try {


                                // Get filepath
                                if(!TextUtils.isEmpty(songsItems.get(pos).getSongUrl())){

                                    // Get songUrl
                                    // Call this method and pass songUrl
                                    shareSong(
                                            songsItems.get(pos).getSongUrl(), true);

                                }else{

                                    // Get songPath
                                    // Call this method and pass songPath
                                    shareSong(songsItems.get(pos).getFilePath(), false);

                                }


                            } catch (IndexOutOfBoundsException e) {

                                // Inform the user
                                Toast.makeText(context, R.string.error_occurred, Toast.LENGTH_SHORT).show();

                                // Print error
                                e.printStackTrace();


                            } catch (RuntimeException e) {

                                // Print error
                                e.printStackTrace();

                                // Inform the user
                                Toast.makeText(context, R.string.error_occurred, Toast.LENGTH_SHORT).show();

                            }



                            // return true
                            return true;


                        default:
                            return false;
                    }
                }
            });


            // Entries whose path ends in ".txt" are saved URLs, and all others are device files.
            // Each kind gets its own menu.
            try {

                // Check for the type of file
                if (!songsItems.get(pos).getFilePath().endsWith(".txt")) {


                    // Inflate the menu
                    popupMenu.inflate(R.menu.popupmysongs_menu);

                } else { // File is .txt


                    // Inflate the menu
                    popupMenu.inflate(R.menu.popupsongs_menu);
                }


                // display the popupMenu
                popupMenu.show();

            }catch (IndexOutOfBoundsException e){

                // Print error
                e.printStackTrace();

                // Inform the user
                Toast.makeText(activity, R.string.error_occurred, Toast.LENGTH_SHORT).show();

            }catch (RuntimeException e){

                // Print error
                e.printStackTrace();

                // Inform the user
                Toast.makeText(activity, R.string.error_occurred, Toast.LENGTH_SHORT).show();
            }
        }
    }



    // This method will be used to share song
    // Requires: url or path
    private void shareSong(String url, boolean isUrl){

        // Create an if statement
        if (activity != null) {

            // On API 24+, reset the VM policy before sharing a file
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
            }

            // Check for url or path for existence of music file
            if (!isUrl) { // The use wants to share a music song in their device


                try{

                    Intent shareSongIntent = new Intent(Intent.ACTION_SEND);
                    shareSongIntent.setType("audio/*");

                    shareSongIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(url)));
                    startActivity(Intent.createChooser(shareSongIntent, "Share Song"));

                }catch (RuntimeException e){

                    // Print error
                    e.printStackTrace();
                }


            } else { // The user wants to share a YouTube URL


                try{

                    Intent shareSongIntent = new Intent(Intent.ACTION_SEND);
                    shareSongIntent.setType("text/plain");

                    shareSongIntent.putExtra(Intent.EXTRA_TEXT, url + "\n" + "Download this music app: " + "https://play.google.com/store/apps/details?id=com.example.musicplayer");
                    startActivityForResult(Intent.createChooser(shareSongIntent, "Share Song"), 1);

                }catch (RuntimeException e){

                    // Print error
                    e.printStackTrace();
                }


            }
        }
    }



    // This function will create a dialog box
    // So the user can add the song to the
    // playlist
    private void dialogBoxPlaylist(int positionClicked){

        // Create an if statement and check
        // if the activity is not null
        if(activity != null) {


            // Create an AlertDialog.Builder object
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);


            // Get the View of this AlertDialog
            View dialogView = getLayoutInflater().inflate(R.layout.addsong_dialog, null);


            // Create an array of list of files
            File[] listFiles = new File(activity.getApplicationContext().getFilesDir() + "/" + Constants.PLAYLIST_DIR).listFiles();


            // Create an ArrayList of type ListItem
            ArrayList<ListItem> listItems = new ArrayList<>();


            // NullPointerException check
            if (listFiles != null) {


                // Check if we have folders in
                // the listFiles array
                if (listFiles.length > 0) {


                    // Loop through the files
                    for (int i = 0; i < listFiles.length; i++) {

                        // Add the files to the listItems array
                        listItems.add(new ListItem(listFiles[i].getName()));
                    }


                    // Assign variables
                    RecyclerView addSongToPlaylistRecycler = dialogView.findViewById(R.id.addSongToPlaylistRecycler);
                    addSongToPlaylistRecycler.setLayoutManager(new LinearLayoutManager(activity));

                    // Initialization
                    Button cancel_button;


                    // Get metrics
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    // The height in dp is then used directly as a pixel height. For example, 1920
                    // px at a density of 3.0 gives 640, so the list is 640 px tall.
                    float dpHeight = (dm.heightPixels / dm.density);


                    ViewGroup.LayoutParams layoutParams =
                            addSongToPlaylistRecycler.getLayoutParams();

                    // Set the height
                    layoutParams.height = (int) (dpHeight);


                    // Set layout params
                    addSongToPlaylistRecycler.setLayoutParams(layoutParams);


                    cancel_button = dialogView.findViewById(R.id.cancel_button);


                    // Create an adapter
                    ListAdapter listAdapter = new ListAdapter(listItems);

                    // set adapter
                    addSongToPlaylistRecycler.setAdapter(listAdapter);


                    // Update the view of the dialog
                    // using .setView method
                    builder.setView(dialogView); // set the view

                    // Create the dialog
                    final AlertDialog mydialog = builder.create();
                    // Touches outside the dialog do not close it. The cancel button, picking a
                    // playlist, or the back key do.
                    mydialog.setCanceledOnTouchOutside(false); // prevent closing the dialog when clicking outside of it


                    // set the background to be transparent
                    if (mydialog.getWindow() != null) {

                        // A transparent window background lets the inflated layout's own
                        // background define the dialog's look.
                        mydialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }


                    // setOnItemClickListener
                    listAdapter.setOnItemClickListener(new ListAdapter.OnItemClickListener() {
                        // position indexes listFiles directly. listItems was built from listFiles
                        // in the same order, so row n is listFiles[n]. positionClicked is looked
                        // up in songsItems at the time of the click.
                        @Override
                        public void onItemClick(int position) {


                            // Create a try catch block to copy the file
                            try {


                                // Create a new File
                                File theDirectory = new File(listFiles[position].getPath());


                                // Create a new File object
                                File fileWantToSave = new File(songsItems.get(positionClicked).getFilePath());


                                // Call this method and perform
                                // the necessary actions
                                addNewSongToPlaylist(fileWantToSave, songsItems.get(positionClicked).getSongTitle(), theDirectory.getPath());


                            } catch (RuntimeException e) {

                                // Inform the user
                                Toast.makeText(activity, R.string.error_occurred, Toast.LENGTH_SHORT).show();


                            }


                            // dismiss the dialog
                            mydialog.dismiss();
                        }
                    });


                    // setOnClickListener to the cancel_button
                    cancel_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // dismiss the dialog
                            mydialog.dismiss();
                        }
                    });


                    // Show the dialog
                    mydialog.show();


                } else {


                    // Inform the user
                    Toast.makeText(activity, R.string.playlist_needed, Toast.LENGTH_SHORT).show();
                }


            } else {

                // Inform the user
                Toast.makeText(activity, R.string.playlist_needed, Toast.LENGTH_SHORT).show();

            }
        }
    }



    // This method will be used to delete songs from
    // your songs
    private void deleteFileFunc(String filePath, final int pos){

        // Check for null exception
        if(activity != null) {


            // Create a new File and store
            // the path there
            File mFile = new File(filePath);


            // Check if the file is existing or not
            if (!mFile.exists()) {


                 // Inform the user
                 Toast.makeText(activity, R.string.file_does_not_exist, Toast.LENGTH_SHORT).show();


            }else{


                // Deleting the song; a file that can't be
                // deleted stays listed
                if (!mFile.delete()) {
                    Toast.makeText(activity, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                    return;
                }


                // Remove it from the scan's kept list too,
                // so updateSongs() doesn't bring it back
                ArrayList<SongsItem> mySongs = MyApplication.getMySongsItems();
                for (int i = mySongs.size() - 1; i >= 0; i--) {
                    if (mySongs.get(i).getFilePath().equals(filePath)) {
                        mySongs.remove(i);
                    }
                }


                // Call this method to clear data
                // and update the RecyclerView
                clearData(pos);


                // Inform the user
                Toast.makeText(activity, R.string.song_removed, Toast.LENGTH_SHORT).show();


            }
        }
    }


    // This method will be used to update the RecyclerView
    private void clearData(int pos){

        // The song is removed from songsItems first, and the adapter is notified after the data
        // has changed, at the same index.
        if(activity != null) {

            songsItems.remove(pos); // remove song from the ArrayList


            // Check if mAdapter is not null, then
            // notify an item removed
            if (mAdapter != null) {

                // notify the adapter
                mAdapter.notifyItemRemoved(pos);

            }


            // Check the size of the ArrayList
            // if <= 0, then it is empty
            if (songsItems.size() <= 0) {

                // Display willAppearTxt
                willAppearTxt.setVisibility(View.VISIBLE);

            }
        }

    }


    // This method will be used to save selected song
    // to your favorites
    private void addNewSongToFavourites(File fileWantToSave, String fileName){

        // Create if statement to avoid null pointers
        // Check if activity is not null
        if(activity != null) {


            // Create a new File pointing to the directory where the music files will be saved
            File directory = new File(activity.getApplicationContext().getFilesDir(), Constants.FAVORITES_DIR);
            File urlsDirectory = new File(activity.getApplicationContext().getFilesDir(), Constants.FAVORITES_URL_DIR);


            // Create the directory if not existing
            if (!directory.exists()) {
                // mkdir creates only the last level. Its parent here is getFilesDir(), which
                // exists.
                directory.mkdir();
            }

            // Create the directory if not existing
            if (!urlsDirectory.exists()) {
                urlsDirectory.mkdir();
            }


            // Check for the file if it is not
            // a .txt file
            if (!fileWantToSave.getName().endsWith(".txt")) { // this means the file is .mp3 or .wav


                // Create a new File
                File targetFile = new File(activity.getApplicationContext().getFilesDir()
                        + "/" + Constants.FAVORITES_DIR + "/" + fileName + ".txt");


                // The favourite is named after the song title, so two songs with the same title
                // map to one entry, and the second is reported as already present.
                if (!targetFile.exists()) {

                    try {

                        // Write to file
                        FileWriter fileWriter = new FileWriter(targetFile);
                        // A favourite for a device file holds a single line: the file's path.
                        fileWriter.append(fileWantToSave.getPath());
                        fileWriter.flush();
                        fileWriter.close();

                        // Set update
                        MyApplication.shouldUpdateFavorites = true;

                        // Inform the user
                        Toast.makeText(getActivity(), R.string.added_to_favorites, Toast.LENGTH_SHORT).show();

                    } catch (IOException e) {

                        // Inform the user
                        Toast.makeText(context, R.string.error_occurred_while_adding_tofavorites, Toast.LENGTH_SHORT).show();

                        // Print error
                        e.printStackTrace();
                    }

                } else {

                    // Inform the user
                    Toast.makeText(getActivity(), R.string.song_exists_in_favorites, Toast.LENGTH_SHORT).show();

                }


            } else { // this means the file is a .txt file


                // Create a new File
                File targetFile = new File(activity.getApplicationContext().getFilesDir()
                        + "/" + Constants.FAVORITES_URL_DIR + "/" + fileWantToSave.getName());


                // createNewFile
                if (!targetFile.exists()) {


                    try {

                        // Created a new StringBuilder
                        StringBuilder builder = new StringBuilder();


                        // Now read the .txt file
                        // Create a BufferedReader object
                        BufferedReader br = new BufferedReader(new FileReader(fileWantToSave));


                        String line;


                        // try read the line
                        // while loop
                        while ((line = br.readLine()) != null) {

                            // Store the line in the StringBuilder
                            builder.append(line);

                            // Go to a new line in StringBuilder
                            builder.append("\n");

                        }


                        // close the reader
                        br.close();


                        // Now get the url, time and image url
                        // in lines
                        String[] lines = builder.toString().split("\n"); // get song saved
                        // A source file with fewer than three lines throws
                        // ArrayIndexOutOfBoundsException. This is not an IOException, so it
                        // reaches the popup's RuntimeException handler. No file is created,
                        // because the writer opens only after these reads.
                        String songUrl = lines[0];
                        String time = lines[1];
                        String songImgUrl = lines[2];


                        // Write to file
                        FileWriter fileWriter = new FileWriter(targetFile);
                        // A URL favourite keeps the source file's name and copies its three lines:
                        // URL, time, image URL.
                        fileWriter.append(songUrl);
                        fileWriter.append("\n");
                        fileWriter.append(time);
                        fileWriter.append("\n");
                        fileWriter.append(songImgUrl);
                        fileWriter.flush();
                        fileWriter.close();

                        // Set update
                        MyApplication.shouldUpdateFavorites = true;

                        // Inform the user
                        Toast.makeText(getActivity(), R.string.added_to_favorites, Toast.LENGTH_SHORT).show();


                    } catch (IOException e) {

                        // Inform the user
                        Toast.makeText(context, R.string.error_occurred_while_adding_tofavorites, Toast.LENGTH_SHORT).show();

                        // Print error
                        e.printStackTrace();
                    }

                } else {

                    // Inform the user
                    Toast.makeText(getActivity(), R.string.song_exists_in_favorites, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    // This method will be used to save selected song
    // to your playlist
    private void addNewSongToPlaylist(File fileWantToSave, String fileName, String playlistFolder){

        // Create an if statement and check if
        // activity is not null
        if(activity != null) {


            // Create a new File pointing to the directory where the music files will be saved
            File directory = new File(activity.getApplicationContext().getFilesDir(), Constants.PLAYLIST_DIR);
            // directory is the playlists root. urlsDirectory is the "urls" folder inside the chosen
            // playlist, which holds the URL entries.
            File urlsDirectory = new File(playlistFolder + "/urls");


            // Create the directory if not existing
            if (!directory.exists()) {
                directory.mkdir();
            }
            // Create the directory if not existing
            if (!urlsDirectory.exists()) {
                // mkdir needs playlistFolder to exist. It comes from listFiles, so it exists
                // unless it was removed in the meantime.
                urlsDirectory.mkdir();
            }


            // Check for the file if it is not
            // a .txt file
            if (!fileWantToSave.getName().endsWith(".txt")) { // the file is not a .txt file


                // Create a new File
                File targetFile = new File(playlistFolder + "/" + fileName + ".txt");


                if (!targetFile.exists()) {


                    try {

                        // Write into file
                        FileWriter fileWriter = new FileWriter(targetFile);
                        // A playlist entry for a device file holds two lines, the file name and
                        // then its path, unlike a favourite, which holds the path alone.
                        fileWriter.append(fileWantToSave.getName());
                        fileWriter.append("\n");
                        fileWriter.append(fileWantToSave.getPath());
                        fileWriter.flush();
                        fileWriter.close();

                        // Set update
                        MyApplication.shouldUpdatePlaylists = true;

                        // Inform the user
                        Toast.makeText(getActivity(), R.string.added_to_playlist, Toast.LENGTH_SHORT).show();

                    } catch (IOException e) {

                        // Inform the user
                        Toast.makeText(context, R.string.error_occurred_while_adding_toplaylist, Toast.LENGTH_SHORT).show();
                    }

                } else {

                    // Inform the user
                    Toast.makeText(getActivity(), R.string.song_exists_in_playlist, Toast.LENGTH_SHORT).show();
                }


            } else { // File is a .txt


                // Create a new File
                File targetFile = new File(playlistFolder + "/" + "urls" + "/" + fileName + ".txt");


                // A URL entry is stored under urls/ and named after the song title, not after the
                // source file's name.
                if (!targetFile.exists()) {


                    try {

                        // Create a new StringBuilder
                        StringBuilder builder = new StringBuilder();


                        // Now read the .txt file
                        // Create a BufferedReader object
                        BufferedReader br = new BufferedReader(new FileReader(fileWantToSave));


                        String line;


                        // try read the line
                        // while loop
                        while ((line = br.readLine()) != null) {

                            // Store the line in the StringBuilder
                            builder.append(line);

                            // Go to a new line in StringBuilder
                            builder.append("\n");
                        }

                        // close the reader
                        br.close();



                        // Now get the url, time and image url
                        // in lines
                        String[] lines = builder.toString().split("\n"); // get song saved
                        // As with favourites, a source file with fewer than three lines throws
                        // here before any file is written.
                        String songUrl = lines[0];
                        String time = lines[1];
                        String songImgUrl = lines[2];


                        // Write to file
                        FileWriter fileWriter = new FileWriter(targetFile);
                        fileWriter.append(songUrl);
                        fileWriter.append("\n");
                        fileWriter.append(time);
                        fileWriter.append("\n");
                        fileWriter.append(songImgUrl);
                        fileWriter.flush();
                        fileWriter.close();

                        // Set update
                        MyApplication.shouldUpdatePlaylists = true;

                        // Inform the user
                        Toast.makeText(getActivity(), R.string.added_to_playlist, Toast.LENGTH_SHORT).show();



                    } catch (IOException e) { // catch an IOException

                        // Print error
                        e.printStackTrace();

                        // Inform the user
                        Toast.makeText(context, R.string.error_occurred_while_adding_toplaylist, Toast.LENGTH_SHORT).show();
                    }


                } else {

                    // Inform the user
                    Toast.makeText(getActivity(), R.string.song_exists_in_playlist, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    private Cursor makeSongCursor(String selection, String[] selectionArgs) {

        // A cursor is returned only when no selection is passed and scanning is on. Otherwise the
        // result is null, and callers must handle null.
        if((selection == null) && (scanMediaState != -1)) {

            // Select music files at least as long as the scan state
            String musicSelection = MediaStore.Audio.Media.IS_MUSIC + " AND " +
                    MediaStore.Audio.Media.DURATION + ">= " + scanMediaState;


            // Get the content URI
            Uri uri;

            // From Android 10 the external volume is named explicitly. Earlier versions use
            // EXTERNAL_CONTENT_URI.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {

                uri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);

            } else {

                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }



            // The selection keeps music files of at least the scan-state length, for example
            // "is_music AND duration>= 30000". A SecurityException from a missing read permission
            // falls through to the null below.
            try {

                // Return the cursor
                return context.getContentResolver().query(uri, Constants.baseProjection,
                        musicSelection,
                        selectionArgs,
                        MediaStore.Audio.Media.DEFAULT_SORT_ORDER);

            } catch (SecurityException e) {

                // Print error
                e.printStackTrace();
            }



            return null;

        }else{

            return null;
        }
    }


    private ArrayList<SongsItem> cursorSongs(Cursor cursor) {

        // Create an ArrayList of type SongsItem
        ArrayList<SongsItem> songsItems = new ArrayList<>();


        // Create an arrayList to store the songs
        // of type String
        ArrayList<String> usedTitles = new ArrayList<>();

        // Variable declare
        String songTitle;

        // Create if statement
        if (cursor != null && cursor.moveToFirst()) {

            // do-while loop to retrieve songs
            do {

                // Get song titles
                songTitle = cursor.getString(
                        cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)
                );


                // This will be used to avoid duplicate titles
                if (usedTitles.contains(songTitle)) {

                    // Duplicate titles get a suffix, and each suffix is appended to the previous
                    // result. For three songs titled "A", the titles become "A", "A-1" and
                    // "A-1-2".
                    int index = 1;

                    do {

                        // Create a concatenation
                        songTitle = songTitle + "-" + index;

                        ++index;
                    } while (usedTitles.contains(songTitle));
                }


                // Add to the ArrayList
                songsItems.add(getSongFromCursor(cursor, songTitle));
                usedTitles.add(songTitle); // add to the ArrayList


            } while (cursor.moveToNext()); // END of do-while loop


            // Close the Cursor
            cursor.close();
        }


        // Return the ArrayList
        return songsItems;
    }


    /**
     * songTitle arrives already de-duplicated. The DATA column supplies the file path, and the
     * artist and duration make up the time text.
     */
    private SongsItem getSongFromCursor(Cursor cursor, String songTitle) {

        // return the SongsItem object
        // and add its objects
        return new SongsItem(
                cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)),  // filePath
                "",// songImage
                R.drawable.default_song_icon, // icon
                songTitle, // name
                getTimeFromMP3(
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST))
                ), // time
                ""); // songUrl
    }


    // This method will be used to display songs
    // from your songs
    private void displayMySongs(){
        // The recursive scan and the metadata reads touch every file, so they run on a worker
        // thread. Views are touched only through runOnUiThread.
        new Thread(){
            @Override
            public void run() {
                super.run();


                // Check context
                if(context != null) {



                    // Scan the device folders unless
                    // the media scan is disabled
                    if ((scanMediaState != -1)) {

                        // Only the public Music and Download folders are scanned, recursively.
                        // songsItems is appended to and never cleared here, so callers reset it
                        // first. When at least one file is found, the scanned list is stored in
                        // MyApplication, where updateSongs reads it back.
                        try {

                            // Get files
                            ArrayList<File> arrayList = findMySong(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC));

                            // Add more files from Downloads
                            arrayList.addAll(findMySong(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)));


                            // Check array vaues
                            if (arrayList.size() > 0) {


                                // Loop through the array
                                for (int i = 0; i < arrayList.size(); i++) {


                                    // Retrieve time
                                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();


                                    try {
                                        // A failed open is only logged, and the extraction below
                                        // still runs for this file.
                                        mmr.setDataSource(arrayList.get(i).getPath());
                                    } catch (RuntimeException e) {

                                        // Print error
                                        e.printStackTrace();
                                    }

                                    String durationText = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);


                                    // Extract the artist name
                                    String artistName = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);


                                    // release is guarded so that one failing file does not stop
                                    // the loop.
                                    try {
                                        mmr.release();
                                    } catch (RuntimeException | IOException e) {

                                        // Print error
                                        e.printStackTrace();
                                    }


                                    // Extract file name
                                    String fileName = "null";

                                    try {

                                        // If getName throws, the name stays as the text "null".
                                        // Without an artist tag, a name such as "Artist -
                                        // Title.mp3" gives "Artist " (with its trailing space) as
                                        // the artist, because the split is on the separator's
                                        // dash, "-" or the full-width one, after a space; a
                                        // hyphen inside the artist's name stays. Otherwise
                                        // "<unknown>" is used.
                                        fileName = arrayList.get(i).getName();

                                    } catch (RuntimeException e) {

                                        // Print error
                                        e.printStackTrace();
                                    }


                                    // Artist and time text
                                    String timeText;

                                    // Create a condition
                                    // for artistName
                                    if (artistName == null) {


                                        // Check if the fileName
                                        // contains the "-" string
                                        if (fileName.contains(" - ") || fileName.contains(" \uff0d ")) { // the fileName contains it

                                            // Let's check
                                            String[] fileArtist = fileName.split("(?<= )[-\uff0d] ");

                                            // Use the first part
                                            // as the artist name
                                            timeText = fileArtist[0] + " • ";

                                        } else {


                                            // the fileName does not contain it
                                            // so by default, just initialize the artist name
                                            // equal to "<unknown>"
                                            timeText = "<unknown> • ";

                                        }

                                    } else { // retrieve the artist name

                                        // Get artist name
                                        artistName = artistName + " • ";

                                        // Set the value
                                        timeText = artistName;

                                    }


                                    // Set the time
                                    if (durationText != null) {

                                        // Retrieve time
                                        // convert to long and then to int
                                        int millSecond = (int) Long.parseLong(durationText);

                                        // Durations are whole seconds split into minutes and
                                        // seconds. For example, 245,000 ms gives 4 min 5 s, shown
                                        // as "4:05". Hours appear only above 60 minutes: exactly
                                        // 3,600,000 ms shows as "60:00". The int cast wraps for
                                        // durations above 2,147,483,647 ms.
                                        int sec = (millSecond / 1000) % 60,

                                                min = (millSecond / 1000) / 60;


                                        // If the minutes are greater than 60
                                        if (min > 60) {

                                            // Initialize
                                            int hour = min / 60;
                                            // 3,725,000 ms is 3725 s, which is 62 min 5 s. That
                                            // becomes hour 1 and min 2, shown as "1:02:05".
                                            min = min % 60;


                                            // Set to the timeText
                                            timeText = timeText + String.valueOf(hour) + ":";


                                            // Check for min variable
                                            if (min < 10) {

                                                // Set to the timeText
                                                timeText = timeText + "0";
                                            }
                                        }



                                        // Set to the timeText
                                        timeText = timeText + String.valueOf(min) + ":";


                                        // Check for sec variable
                                        if (sec < 10) {

                                            // Set to the timeText
                                            timeText = timeText + "0";
                                        }



                                        // Set to the timeText
                                        timeText = timeText + String.valueOf(sec);
                                    }


                                    try {

                                        // Set the items to the arraylist
                                        songsItems.add(new SongsItem(
                                                arrayList.get(i).getPath(), // filePath
                                                "", // songImage
                                                R.drawable.default_song_icon, // icon
                                                Util.getBaseName(arrayList.get(i).getName()), // title
                                                timeText, "")); // time, songUrl

                                    } catch (RuntimeException e) {

                                        // Print error
                                        e.printStackTrace();
                                    }
                                }


                                // Store data
                                MyApplication.setMySongsItems(songsItems);
                            }


                            // Call this method to load and display
                            // urls
                            if (activity != null) {
                                // All three paths end in displayUrls on the UI thread, so URL
                                // entries still load when scanning is off or has thrown.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Call this method
                                        displayUrls();

                                    }
                                });
                            }

                        } catch (RuntimeException e) {

                            // Print error
                            e.printStackTrace();

                            // Call this method to load and display
                            // urls
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Call this method
                                        displayUrls();

                                    }
                                });
                            }

                        }

                    } else { // the user doesn't want to filter music files


                        // Call this method to load and display
                        // urls
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Call this method
                                    displayUrls();

                                }
                            });
                        }
                    }



                }
            }
        }.start();
    }



    // This method will be used to display all
    // the urls
    private void displayUrls(){

        new Thread() {
            @Override
            public void run() {
                super.run();

                // Index errors from a malformed file are caught with the read errors for that
                // file, so it is still listed and the load goes on. Any other exception from the
                // loop lands in the outer catch.
                try {

                    // Create filepath
                    String filePath = activity.getApplicationContext().getFilesDir() + "/MusicPlayerSongsUrls";


                    // Create new ArrayList to find songs Url
                    ArrayList<File> arrayList = findUrls(filePath);


                    // Create a new ArrayList of files
                    ArrayList<File> listFormatSong = new ArrayList<>();


                    // Create a check for the array
                    if (arrayList.size() > 0) {


                        // Save previously data
                        ArrayList<SongsItem> previousData = new ArrayList<>(songsItems);


                        // Fill a new list; the adapter may be reading songsItems on the UI
                        // thread, and the UI thread takes this list over below
                        ArrayList<SongsItem> newItems = new ArrayList<>();


                        // Loop through the array
                        for (int i = 0; i < arrayList.size(); i++) {


                            // newItems starts empty, and previousData holds whatever songsItems
                            // contained before (the device songs). The URL entries are therefore
                            // added first and the device songs are appended after them.
                            String songImage = "", songTime, songUrl;


                            // Add to the arraylist
                            listFormatSong.add(arrayList.get(i));


                            try {

                                // Create a StringBuilder
                                // name it as songUrlSaved
                                StringBuilder songUrlSaved = new StringBuilder();


                                // Now read the .txt file
                                // and get the url from there
                                // Create a BufferedReader object
                                BufferedReader br = new BufferedReader(new FileReader(arrayList.get(i)));


                                // Create a new String variable
                                String line;


                                // try read the line
                                // while loop
                                while ((line = br.readLine()) != null) {

                                    // Store the line in the StringBuilder
                                    songUrlSaved.append(line);

                                    // Go to a new line in StringBuilder
                                    songUrlSaved.append("\n");
                                }


                                // close the reader
                                br.close();


                                // Now get the url and time
                                // in lines
                                String[] lines = songUrlSaved.toString().split("\n"); // get song saved
                                // A saved file holds the song URL on its first line, the time text
                                // on its second, and optionally an image URL on its third. A file
                                // with a single line throws at lines[1].
                                songUrl = lines[0];
                                songTime = lines[1];

                                // Check if lines value is >= 3, then this means we have it
                                // otherwise, rewrite the file with the image url, if the url
                                // has an id to build it from
                                if (lines.length >= 3) {

                                    songImage = lines[2]; // set songImage

                                } else if (songUrl.contains("=")) {

                                    // Create a try-catch block
                                    try {


                                        // Write to file
                                        FileWriter fileWriter = new FileWriter(arrayList.get(i));


                                        // Append more things which include
                                        // the songUrl, songTime and songImageUrl;
                                        fileWriter.append(songUrl);
                                        // FileWriter truncates the file when it opens, so the URL
                                        // and time must be written back before the derived image
                                        // URL. Afterwards the file has three lines, and later
                                        // loads take the branch above.
                                        fileWriter.append("\n");
                                        fileWriter.append(songTime);
                                        fileWriter.append("\n");


                                        // This is the same id extraction as in synchronizeSongs:
                                        // the text after the first "=", cut at "&". A URL with no
                                        // "=" doesn't get here, so the file is kept as it is.
                                        if (songUrl.split("=")[1].contains("&")) {

                                            // Now get the picture from YouTube
                                            songImage = "https://i.ytimg.com/vi/" + songUrl.split("=")[1].split("&")[0] + "/hqdefault.jpg";
                                            fileWriter.append(songImage);

                                        } else {

                                            songImage = "https://i.ytimg.com/vi/" + songUrl.split("=")[1] + "/hqdefault.jpg";
                                            fileWriter.append(songImage);

                                        }


                                        //end writing to file
                                        fileWriter.flush();
                                        fileWriter.close();


                                    } catch (IOException e) {

                                        // Print error
                                        e.printStackTrace();
                                    }


                                }


                            } catch (FileNotFoundException e) {

                                // Print error
                                e.printStackTrace();

                                // If reading fails, the entry is still added below with empty
                                // fields, so the file still appears under its name.
                                songTime = "";
                                songUrl = "";
                                songImage = "";


                            } catch (IOException | RuntimeException e) {

                                // Print error
                                e.printStackTrace();

                                songTime = "";
                                songUrl = "";
                                songImage = "";

                            }


                            // Create a try catch block
                            try {


                                // Set the items to the arraylist
                                // by using our class for songs
                                newItems.add(new SongsItem(
                                        arrayList.get(i).getPath(), // filePath
                                        songImage, // songImage
                                        R.drawable.default_song_icon,
                                        Util.getBaseName(arrayList.get(i).getName()), // title
                                        songTime, // timeUrl
                                        songUrl)); // songUrl


                            } catch (RuntimeException e) {

                                // Print error
                                e.printStackTrace();
                            }


                        }


                        // Add previous data
                        newItems.addAll(previousData);


                        // This branch runs when URL files were found. It rebuilds the adapter over
                        // the combined list, with URL entries first and device songs after.
                        if (activity != null) {

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Take over the list the worker filled
                                    songsItems = newItems;

                                    // The null check skips the UI update when the view fields were
                                    // never bound.
                                    if (swipeRefreshLayout != null) {
                                        // Hide the loader
                                        swipeRefreshLayout.setRefreshing(false);

                                        // Inform the user
                                        willAppearTxt.setVisibility(View.GONE); // hide




                                        // Set and create the adapter
                                        mAdapter = new SongsAdapter(songsItems);
                                        // The cache is sized to the whole list, so every row's
                                        // view is kept once created. With n songs, up to n row
                                        // views stay in memory.
                                        myRecyclerViewForSongs.setItemViewCacheSize(songsItems.size()); // set a buffer cache
                                        myRecyclerViewForSongs.setAdapter(mAdapter);


                                        // Start onItemClick activity
                                        mAdapter.setOnItemClickListener(new SongsAdapter.OnItemClickListener() {
                                            // The whole list is sent to the player together with
                                            // the tapped index.
                                            @Override
                                            public void onItemClick(int position, View v) {


                                                // Create a try catch block so we avoid crashing
                                                // the app if the list is too large to be sent
                                                try {

                                                    // Create an Intent
                                                    Intent playerActivityIntent = new Intent(getActivity(), PlayerActivity.class);


                                                    // Send ArrayList to another activity
                                                    playerActivityIntent.putExtra("songItems", songsItems)
                                                            .putExtra("pos", position)
                                                            .putExtra("fromFragment", 1); // from SongsMusic
                                                    // IndexOutOfBoundsException is a RuntimeException,
                                                    // so its catch must stay ahead of the broader one.
                                                    // Otherwise the broader catch makes it unreachable
                                                    // and the code does not compile.
                                                    startActivity(playerActivityIntent);
                                                    // overridePendingTransition has to follow
                                                    // startActivity directly to apply to that
                                                    // transition.
                                                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);



                                                }catch (IndexOutOfBoundsException e){


                                                    // Print error
                                                    e.printStackTrace();


                                                }catch (RuntimeException e){

                                                    // Print error
                                                    e.printStackTrace();

                                                    // Inform the user
                                                    Toast.makeText(activity, R.string.too_many_items, Toast.LENGTH_SHORT).show();


                                                    // If sending the full list fails, this fallback
                                                    // sends a slice starting at the tapped song, which
                                                    // then plays from index 0.
                                                    ArrayList<SongsItem> mySongs = new ArrayList<>();


                                                    for(int i = position; i < songsItems.size(); i++){

                                                        // Add the songs
                                                        mySongs.add(songsItems.get(i));


                                                        // Check if it excceded 100 songs
                                                        if(i >= position + 100){
                                                            // The loop stops after adding index position + 100,
                                                            // so the slice holds at most 101 songs. For example,
                                                            // a tap at 10 sends items 10 to 110, or fewer if the
                                                            // list ends sooner.
                                                            break;
                                                        }
                                                    }



                                                    // Create an Intent
                                                    Intent playerActivityIntent = new Intent(getActivity(), PlayerActivity.class);


                                                    // Send ArrayList to another activity
                                                    playerActivityIntent.putExtra("songItems", mySongs)
                                                            .putExtra("pos", 0)
                                                            .putExtra("fromFragment", 1); // from SongsMusic
                                                    startActivity(playerActivityIntent);
                                                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                                                }
                                            }


                                            @Override
                                            public void onMoreClick(int position, View v) {

                                                // Call this method
                                                showPopup_songs(v, position);
                                            }
                                        });


                                    }

                                }
                            });

                        }


                    } else { // the array is empty, so size is <= 0


                        // Check if our song array is also empty
                        if (songsItems.size() <= 0) {


                            // Check if activity is not null
                            if (activity != null) {


                                // There are no URL files and no device songs, so the empty-state
                                // text is shown.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (swipeRefreshLayout != null) {

                                            // So we hide the loading drawable
                                            swipeRefreshLayout.setRefreshing(false);
                                            willAppearTxt.setVisibility(View.VISIBLE); // display willBeInformed text view


                                            // mAdapter is still null if no list has been shown
                                            // yet. The resulting exception is caught and ignored.
                                            try{

                                                mAdapter.setItems(songsItems);
                                                mAdapter.notifyDataSetChanged();

                                            }catch (Exception e){

                                                // Print error
                                                e.printStackTrace();
                                            }


                                        }

                                    }
                                });


                            }

                        } else { // our song list has some songs


                            // Check if our activity is not null
                            if (activity != null) {


                                // RuntimeException could occur here
                                activity.runOnUiThread(new Runnable() {
                                    // There are no URL files but device songs exist, so the
                                    // adapter is built over the device songs alone.
                                    @Override
                                    public void run() {

                                        if (myRecyclerViewForSongs != null) {

                                            // hide the swipeRefreshLayout
                                            swipeRefreshLayout.setRefreshing(false);
                                            // The empty-state text is hidden here with INVISIBLE,
                                            // so it keeps its space in the layout.
                                            willAppearTxt.setVisibility(View.INVISIBLE); // hide




                                            // Initialize the adapter
                                            mAdapter=new SongsAdapter(songsItems);
                                            // This uses the same whole-list cache sizing as the
                                            // branch above.
                                            myRecyclerViewForSongs.setItemViewCacheSize(songsItems.size());
                                            myRecyclerViewForSongs.setAdapter(mAdapter);


                                            // onClick method
                                            mAdapter.setOnItemClickListener(new SongsAdapter.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(int position, View v) {


                                                    // Create a try catch block so we avoid crashing
                                                    // the app if the list is too large to be sent
                                                    try {

                                                        // Create an Intent
                                                        Intent playerActivityIntent = new Intent(getActivity(), PlayerActivity.class);


                                                        // Send ArrayList to another activity
                                                        playerActivityIntent.putExtra("songItems", songsItems)
                                                                .putExtra("pos", position)
                                                                .putExtra("fromFragment", 1); // from SongsMusic
                                                        startActivity(playerActivityIntent);
                                                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);


                                                    }catch (IndexOutOfBoundsException e){


                                                        // Print error
                                                        e.printStackTrace();


                                                    }catch (RuntimeException e){

                                                        // Print error
                                                        e.printStackTrace();

                                                        // Inform the user
                                                        Toast.makeText(activity, R.string.too_many_items, Toast.LENGTH_SHORT).show();


                                                        // This is the same fallback as the first click
                                                        // handler: at most 101 songs from the tapped
                                                        // position, played from index 0.
                                                        ArrayList<SongsItem> mySongs = new ArrayList<>();


                                                        for(int i = position; i < songsItems.size(); i++){

                                                            // Add the songs
                                                            mySongs.add(songsItems.get(i));


                                                            // Check if it excceded 100 songs
                                                            if(i >= position + 100){
                                                                break;
                                                            }
                                                        }



                                                        // Create an Intent
                                                        Intent playerActivityIntent = new Intent(getActivity(), PlayerActivity.class);


                                                        // Send ArrayList to another activity
                                                        playerActivityIntent.putExtra("songItems", mySongs)
                                                                .putExtra("pos", 0)
                                                                .putExtra("fromFragment", 1); // from SongsMusic
                                                        startActivity(playerActivityIntent);
                                                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);


                                                    }
                                                }

                                                @Override
                                                public void onMoreClick(int position, View v) {

                                                    // Call this method
                                                    showPopup_songs(v, position);

                                                }
                                            });


                                        }
                                    }
                                });


                            }


                        }
                    }


                    // Save data
                    MyApplication.setSongsItems(listFormatSong);


                } catch (Exception e) {

                    // Print error
                    e.printStackTrace();
                }
            }
        }.start();
    }



    // This method will be used to synch urls
    private void synchronizeSongs(FirebaseUser currentUser){


        // Use this in order to check
        // user's connectivity
        ConnectivityManager connectivityManager=(ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);


        // Check if the connectivity manager is available
        if(connectivityManager != null) {


            // Use this variable as a status
            // if the user is connected or not
            try{

                // Create the status
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                boolean connected = activeNetworkInfo != null && activeNetworkInfo.isConnected();


                if (connected) { // the user is currently connected to the internet


                    // Create a reference
                    // This refers to our Realtime Database
                    // This refers to the user's songs location in the database
                    DatabaseReference databaseSongsReference = FirebaseDatabase.getInstance().getReference("Users-songs-new").child(currentUser.getUid());
                    // The three node names, each keyed by the user's uid, must match the ones read
                    // in loadSynchronizedSongs. A push to one name and a load from another would
                    // never meet.
                    DatabaseReference databaseFavoritesReference = FirebaseDatabase.getInstance().getReference("Users-favorites-new").child(currentUser.getUid());
                    DatabaseReference databasePlaylistsReference = FirebaseDatabase.getInstance().getReference("Users-playlists-new").child(currentUser.getUid());


                    // Create a loadedListCount
                    // Set to zero every time right here
                    loadedListCount = 0;


                    // Create a thread
                    Thread thread = new Thread() {
                        // loadedListCount was reset to 0 just before this thread starts, so each
                        // sync counts its own three completions from zero.
                        @Override
                        public void run() {
                            super.run();

                            // This is used to get data from Firebase realtime DB
                            // once
                            databaseSongsReference.orderByChild("name").addListenerForSingleValueEvent(new ValueEventListener() {
                                // Every existing child under the user's node is removed, and then
                                // one entry per local file is pushed. The node ends up holding the
                                // current local set. The removals are not awaited, but push()
                                // always creates a fresh key, so the removals can only reach the
                                // old children.
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {

                                    // remove the value
                                    for (DataSnapshot eachDataSnapshot : snapshot.getChildren()) {

                                        // remove
                                        eachDataSnapshot.getRef().removeValue();
                                    }


                                    // Here, we will loop the files
                                    // and save them

                                    // Check if the file is not null
                                    if(MyApplication.dataFilesFromSongs != null){


                                        // Loop through the arraylist
                                        for(File myFile: MyApplication.dataFilesFromSongs){


                                            try {


                                                // Create a StringBuilder
                                                // name it as songUrlSaved
                                                StringBuilder songUrlSaved = new StringBuilder();


                                                // Now read the .txt file
                                                // and get the url from there
                                                // Create a BufferedReader object
                                                BufferedReader br = new BufferedReader(new FileReader(myFile));


                                                // Create a new String variable
                                                String line;


                                                // try read the line
                                                // while loop
                                                while((line = br.readLine()) != null){

                                                    // Store the line in the StringBuilder
                                                    songUrlSaved.append(line);

                                                    // Go to a new line in StringBuilder
                                                    songUrlSaved.append("\n");
                                                }


                                                // close the reader
                                                br.close();


                                                // Now get the url and time
                                                // in lines
                                                String[] lines = songUrlSaved.toString().split("\n"); // get song saved
                                                // Each local file must hold at least two lines, with
                                                // the URL first and the time second. A one-line file
                                                // throws at lines[1], and the handlers below skip it
                                                // so the other files are still saved.
                                                String songUrl = lines[0];

                                                // Create the url
                                                String songImgUrl;

                                                // The video id is the text after the first "=", cut
                                                // at the first "&" when one is present. For example,
                                                // "...watch?v=abc123&t=42" gives "abc123". A URL
                                                // with no "=" throws at index 1 and is skipped too.
                                                if(songUrl.split("=")[1].contains("&")){

                                                    // Now get the picture from YouTube
                                                    songImgUrl = "https://i.ytimg.com/vi/" + songUrl.split("=")[1].split("&")[0] + "/hqdefault.jpg";

                                                }else{

                                                    songImgUrl = "https://i.ytimg.com/vi/" + songUrl.split("=")[1] + "/hqdefault.jpg";

                                                }


                                                // Create a SaveSong object
                                                SaveSong saveSong = new SaveSong(
                                                        myFile.getName(),
                                                        myFile.getPath(),
                                                        songUrl,
                                                        songImgUrl,
                                                        lines[1]
                                                );


                                                // Now save the data to the database
                                                databaseSongsReference.push().setValue(saveSong); // save to database



                                            }catch (FileNotFoundException e){

                                                // Print error
                                                e.printStackTrace();



                                            }catch (IOException | RuntimeException e){

                                                // Print error
                                                e.printStackTrace();

                                            }
                                        }
                                    }


                                    // Increment
                                    loadedListCount++;


                                    // The spinner is hidden and the toast shown only when the
                                    // third of the three reads finishes, whichever one that is.
                                    if(loadedListCount == 3){ // check if we are done

                                        if(swipeRefreshLayout != null){

                                            // Execute this block
                                            // of the code in the UI thread
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {


                                                    // hide the swipeRefreshLayout
                                                    swipeRefreshLayout.setRefreshing(false);


                                                    // Inform the user
                                                    Toast.makeText(activity, R.string.songs_synchronized, Toast.LENGTH_SHORT).show();

                                                }
                                            });
                                        }
                                    }



                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                    if(swipeRefreshLayout != null){

                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {


                                                // Remove the swipeRefreshLayout
                                                swipeRefreshLayout.setRefreshing(false);

                                                // Each cancelled read hides the spinner on its own.
                                                // The count is not touched here.
                                                Toast.makeText(activity, "" + databaseError.getMessage(), Toast.LENGTH_SHORT).show();

                                            }
                                        });


                                    }
                                }
                            });


                            // This is used to get data from Firebase realtime DB
                            // once
                            databaseFavoritesReference.orderByChild("name").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {

                                    // remove the value
                                    for (DataSnapshot eachDataSnapshot : snapshot.getChildren()) {

                                        // remove
                                        eachDataSnapshot.getRef().removeValue();
                                    }



                                    // Here, we will loop the files
                                    // and save them

                                    // Check if the file is not null
                                    if(MyApplication.dataFilesFromFavorites != null){


                                        // Loop through the arraylist
                                        for(File myFile: MyApplication.dataFilesFromFavorites){


                                            try {


                                                // Create a StringBuilder
                                                // name it as songUrlSaved
                                                StringBuilder songUrlSaved = new StringBuilder();


                                                // Now read the .txt file
                                                // and get the url from there
                                                // Create a BufferedReader object
                                                BufferedReader br = new BufferedReader(new FileReader(myFile));


                                                // Create a new String variable
                                                String line;


                                                // try read the line
                                                // while loop
                                                while((line = br.readLine()) != null){

                                                    // Store the line in the StringBuilder
                                                    songUrlSaved.append(line);

                                                    // Go to a new line in StringBuilder
                                                    songUrlSaved.append("\n");
                                                }


                                                // close the reader
                                                br.close();


                                                // Now get the url and time
                                                // in lines
                                                String[] lines = songUrlSaved.toString().split("\n"); // get song saved
                                                String songUrl = lines[0];

                                                // Create the url
                                                String songImgUrl;

                                                if(songUrl.split("=")[1].contains("&")){

                                                    // Now get the picture from YouTube
                                                    songImgUrl = "https://i.ytimg.com/vi/" + songUrl.split("=")[1].split("&")[0] + "/hqdefault.jpg";

                                                }else{

                                                    songImgUrl = "https://i.ytimg.com/vi/" + songUrl.split("=")[1] + "/hqdefault.jpg";

                                                }


                                                // Create a SaveSong object
                                                SaveSong saveSong = new SaveSong(
                                                        myFile.getName(),
                                                        myFile.getPath(),
                                                        songUrl,
                                                        songImgUrl,
                                                        lines[1]
                                                );


                                                // Now save the data to the database
                                                databaseFavoritesReference.push().setValue(saveSong); // save to database



                                            }catch (FileNotFoundException e){

                                                // Print error
                                                e.printStackTrace();



                                            }catch (IOException | RuntimeException e){

                                                // Print error
                                                e.printStackTrace();

                                            }
                                        }
                                    }




                                    // Increment
                                    loadedListCount++;


                                    if(loadedListCount == 3){ // check if we are done

                                        if(swipeRefreshLayout != null){

                                            // Execute this block
                                            // of the code in the UI thread
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {


                                                    // hide the swipeRefreshLayout
                                                    swipeRefreshLayout.setRefreshing(false);


                                                    // Inform the user
                                                    Toast.makeText(activity, R.string.songs_synchronized, Toast.LENGTH_SHORT).show();

                                                }
                                            });
                                        }
                                    }




                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                    if(swipeRefreshLayout != null){

                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {


                                                // Remove the swipeRefreshLayout
                                                swipeRefreshLayout.setRefreshing(false);

                                                Toast.makeText(activity, "" + databaseError.getMessage(), Toast.LENGTH_SHORT).show();

                                            }
                                        });


                                    }
                                }
                            });




                            // This is used to get data from Firebase realtime DB
                            // once
                            databasePlaylistsReference.orderByChild("name").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {

                                    // remove the value
                                    for (DataSnapshot eachDataSnapshot : snapshot.getChildren()) {

                                        // remove
                                        eachDataSnapshot.getRef().removeValue();
                                    }


                                    // Here, we will loop the files
                                    // and save them

                                    // Check if the file is not null
                                    if(MyApplication.dataFilesFromPlaylist != null){


                                        // Loop through the arraylist
                                        for(File myFile: MyApplication.dataFilesFromPlaylist){


                                            try {


                                                // Create a StringBuilder
                                                // name it as songUrlSaved
                                                StringBuilder songUrlSaved = new StringBuilder();


                                                // Now read the .txt file
                                                // and get the url from there
                                                // Create a BufferedReader object
                                                BufferedReader br = new BufferedReader(new FileReader(myFile));


                                                // Create a new String variable
                                                String line;


                                                // try read the line
                                                // while loop
                                                while((line = br.readLine()) != null){

                                                    // Store the line in the StringBuilder
                                                    songUrlSaved.append(line);

                                                    // Go to a new line in StringBuilder
                                                    songUrlSaved.append("\n");
                                                }


                                                // close the reader
                                                br.close();


                                                // Now get the url and time
                                                // in lines
                                                String[] lines = songUrlSaved.toString().split("\n"); // get song saved
                                                String songUrl = lines[0];

                                                // Create the url
                                                String songImgUrl;

                                                if(songUrl.split("=")[1].contains("&")){

                                                    // Now get the picture from YouTube
                                                    songImgUrl = "https://i.ytimg.com/vi/" + songUrl.split("=")[1].split("&")[0] + "/hqdefault.jpg";

                                                }else{

                                                    songImgUrl = "https://i.ytimg.com/vi/" + songUrl.split("=")[1] + "/hqdefault.jpg";

                                                }


                                                // Create a SaveSong object
                                                SaveSong saveSong = new SaveSong(
                                                        myFile.getName(),
                                                        myFile.getPath(),
                                                        songUrl,
                                                        songImgUrl,
                                                        lines[1]
                                                );


                                                // Now save the data to the database
                                                databasePlaylistsReference.push().setValue(saveSong); // save to database



                                            }catch (FileNotFoundException e){

                                                // Print error
                                                e.printStackTrace();



                                            }catch (IOException | RuntimeException e){

                                                // Print error
                                                e.printStackTrace();

                                            }
                                        }
                                    }




                                    // Increment
                                    loadedListCount++;


                                    if(loadedListCount == 3){ // check if we are done

                                        if(swipeRefreshLayout != null){

                                            // Execute this block
                                            // of the code in the UI thread
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {


                                                    // hide the swipeRefreshLayout
                                                    swipeRefreshLayout.setRefreshing(false);


                                                    // Inform the user
                                                    Toast.makeText(activity, R.string.songs_synchronized, Toast.LENGTH_SHORT).show();

                                                }
                                            });
                                        }
                                    }



                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                    if(swipeRefreshLayout != null){

                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {


                                                // Remove the swipeRefreshLayout
                                                swipeRefreshLayout.setRefreshing(false);

                                                Toast.makeText(activity, "" + databaseError.getMessage(), Toast.LENGTH_SHORT).show();

                                            }
                                        });

                                    }
                                }
                            });


                        }
                    };


                    // Start the thread
                    thread.start();


                } else {


                    // Inform the user
                    // that the user has not connected
                    // to the internet
                    // But check if our activity is null
                    if (activity != null) {

                        Toast.makeText(activity, "Check your internet connection", Toast.LENGTH_SHORT).show();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }


            }catch (Exception e){

                // Print error
                e.printStackTrace();
            }
        }
    }




    // This method will be used to retrieve songs
    // from the database into our songsFolder
    private void loadSynchronizedSongs(FirebaseUser currentUser){


        // Use this in order to check
        // user's connectivity
        ConnectivityManager connectivityManager=(ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);


        // Check if the connectivity manager is available
        if(connectivityManager != null) {


            // Use this variable as a status
            // if the user is connected or not
            try{


                // Create the status
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                boolean connected = activeNetworkInfo != null && activeNetworkInfo.isConnected();


                if (connected) { // the user is currently connected to the internet



                    // Create a reference
                    // This refers to our Realtime Database
                    // This refers to the user's songs location in the database
                    DatabaseReference databaseSongsReference = FirebaseDatabase.getInstance().getReference("Users-songs-new").child(currentUser.getUid());
                    DatabaseReference databaseFavoritesReference = FirebaseDatabase.getInstance().getReference("Users-favorites-new").child(currentUser.getUid());
                    DatabaseReference databasePlaylistsReference = FirebaseDatabase.getInstance().getReference("Users-playlists-new").child(currentUser.getUid());


                    // Create a loadedListCount
                    // Set to zero every time right here
                    loadedListCount = 0;


                    // Create a thread
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            super.run();

                            // This is used to get data from Firebase realtime DB
                            // once
                            databaseSongsReference.addListenerForSingleValueEvent(new ValueEventListener() {
                                // Each child is written back only when its file is missing and its
                                // path lies inside the app's files directory. Files that already
                                // exist are never overwritten by a load. After the loop,
                                // shouldUpdateSongs is raised so that the next onCreateView on the
                                // kept view refills the list.
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {

                                    // Loop through the data
                                    for (DataSnapshot eachDataSnapshot : snapshot.getChildren()) {


                                        // Get value
                                        SaveSong mySong = eachDataSnapshot.getValue(SaveSong.class);


                                        // Create a File object, pointing to the path of the song
                                        File saveSongFile = new File(mySong.getSongPath());

                                        // Get parent
                                        File directory = new File(saveSongFile.getParent());


                                        // create file
                                        if(!saveSongFile.exists() && isInsideFilesDir(saveSongFile)) { // file does not exist and lies in the app's files directory


                                            // Create the directory if not existing
                                            if (!directory.exists()) {
                                                // mkdirs creates every missing level of the parent
                                                // path, not just the last one, so an entry whose
                                                // folder is gone locally can still be restored.
                                                directory.mkdirs();
                                            }


                                            try {


                                                // Write to the file
                                                FileWriter fileWriter = new FileWriter(saveSongFile);


                                                // Append songUrl
                                                // append songTime
                                                // append songImage
                                                fileWriter.append(mySong.getSongUrl()); // url
                                                // This is the same three-line layout that
                                                // displayUrls reads back: song URL, time text, image
                                                // URL.
                                                fileWriter.append("\n");
                                                fileWriter.append(mySong.getTime()); // timeUrl
                                                fileWriter.append("\n");
                                                fileWriter.append(mySong.getSongImgUrl()); // songImgUrl
                                                fileWriter.flush();
                                                fileWriter.close();


                                            } catch (IOException e) {

                                                // Print error
                                                e.printStackTrace();
                                            }

                                        }


                                    }


                                    // Increment
                                    loadedListCount++;


                                    // Firebase delivers these callbacks on the main thread, so the
                                    // three increments never race. The count reaches 3 only after
                                    // all three reads have succeeded. A cancelled read never
                                    // increments, so in that case the success toast does not
                                    // appear, and onCancelled hides the spinner instead.
                                    if(loadedListCount == 3){ // check if we are done

                                        if(swipeRefreshLayout != null){

                                            // Execute this block
                                            // of the code in the UI thread
                                            activity.runOnUiThread(new Runnable() {
                                                // Setting the flag to true switches later refreshes
                                                // from loading to pushing. It is saved only inside
                                                // this block, so it is skipped when
                                                // swipeRefreshLayout is null.
                                                @Override
                                                public void run() {



                                                    // Save
                                                    saveLoadedSyncSongs(true);


                                                    // hide the swipeRefreshLayout
                                                    swipeRefreshLayout.setRefreshing(false);


                                                    // Inform the user
                                                    Toast.makeText(activity, R.string.songs_loaded, Toast.LENGTH_SHORT).show();

                                                }
                                            });
                                        }
                                    }




                                    // Load Songs
                                    MyApplication.shouldUpdateSongs = true; // true

                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                    if(swipeRefreshLayout != null){

                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {


                                                // Remove the swipeRefreshLayout
                                                swipeRefreshLayout.setRefreshing(false);

                                                Toast.makeText(activity, "" + databaseError.getMessage(), Toast.LENGTH_SHORT).show();

                                            }
                                        });


                                    }
                                }
                            });




                            // This is used to get data from Firebase realtime DB
                            // once
                            databaseFavoritesReference.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {

                                    // Loop through the data
                                    for (DataSnapshot eachDataSnapshot : snapshot.getChildren()) {


                                        // Get value
                                        SaveSong saveSong = eachDataSnapshot.getValue(SaveSong.class);


                                        // Create a File object, pointing to the path of the song
                                        File saveSongFile = new File(saveSong.getSongPath());

                                        // Get parent
                                        File directory = new File(saveSongFile.getParent());


                                        // create file
                                        if(!saveSongFile.exists() && isInsideFilesDir(saveSongFile)) { // file does not exist and lies in the app's files directory


                                            // Create the directory if not existing
                                            if (!directory.exists()) {
                                                directory.mkdirs();
                                            }


                                            try {


                                                // Write to the file
                                                FileWriter fileWriter = new FileWriter(saveSongFile);


                                                // Append songUrl
                                                fileWriter.append(saveSong.getSongUrl()); // url
                                                fileWriter.append("\n");
                                                fileWriter.append(saveSong.getTime()); // timeUrl
                                                fileWriter.append("\n");
                                                fileWriter.append(saveSong.getSongImgUrl()); // songImgUrl
                                                fileWriter.flush();
                                                fileWriter.close();


                                            } catch (IOException e) {

                                                // Print error
                                                e.printStackTrace();
                                            }

                                        }



                                    }


                                    // Increment
                                    loadedListCount++;


                                    if(loadedListCount == 3){ // check if we are done

                                        if(swipeRefreshLayout != null){

                                            // Execute this block
                                            // of the code in the UI thread
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {


                                                    // Save
                                                    saveLoadedSyncSongs(true);


                                                    // hide the swipeRefreshLayout
                                                    swipeRefreshLayout.setRefreshing(false);


                                                    // Inform the user
                                                    Toast.makeText(activity, R.string.songs_loaded, Toast.LENGTH_SHORT).show();

                                                }
                                            });
                                        }
                                    }




                                    // Load favorites
                                    MyApplication.shouldUpdateFavorites = true; // true

                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                    if(swipeRefreshLayout != null){

                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {


                                                // Remove the swipeRefreshLayout
                                                swipeRefreshLayout.setRefreshing(false);

                                                Toast.makeText(activity, "" + databaseError.getMessage(), Toast.LENGTH_SHORT).show();

                                            }
                                        });


                                    }
                                }
                            });


                            // This is used to get data from Firebase realtime DB
                            // once
                            databasePlaylistsReference.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {


                                    // Loop through the data
                                    for (DataSnapshot eachDataSnapshot : snapshot.getChildren()) {


                                        // Get value
                                        SaveSong saveSong = eachDataSnapshot.getValue(SaveSong.class);


                                        // Create a File object, pointing to the path of the song
                                        File saveSongFile = new File(saveSong.getSongPath());

                                        // Get parent
                                        File directory = new File(saveSongFile.getParent());


                                        // create file
                                        if(!saveSongFile.exists() && isInsideFilesDir(saveSongFile)) { // file does not exist and lies in the app's files directory


                                            // Create the directory if not existing
                                            if (!directory.exists()) {
                                                directory.mkdirs();
                                            }


                                            try {


                                                // Write to the file
                                                FileWriter fileWriter = new FileWriter(saveSongFile);


                                                // Append songUrl
                                                fileWriter.append(saveSong.getSongUrl()); // url
                                                fileWriter.append("\n");
                                                fileWriter.append(saveSong.getTime()); // timeUrl
                                                fileWriter.append("\n");
                                                fileWriter.append(saveSong.getSongImgUrl()); // songImgUrl
                                                fileWriter.flush();
                                                fileWriter.close();


                                            } catch (IOException e) {

                                                // Print error
                                                e.printStackTrace();
                                            }

                                        }



                                    }


                                    // Increment
                                    loadedListCount++;


                                    if(loadedListCount == 3){ // check if we are done

                                        if(swipeRefreshLayout != null){

                                            // Execute this block
                                            // of the code in the UI thread
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {


                                                    // Save
                                                    saveLoadedSyncSongs(true);

                                                    // hide the swipeRefreshLayout
                                                    swipeRefreshLayout.setRefreshing(false);


                                                    // Inform the user
                                                    Toast.makeText(activity, R.string.songs_loaded, Toast.LENGTH_SHORT).show();

                                                }
                                            });
                                        }
                                    }



                                    // Load playlists
                                    MyApplication.shouldUpdatePlaylists = true; // true

                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                    if(swipeRefreshLayout != null){

                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {


                                                // Remove the swipeRefreshLayout
                                                swipeRefreshLayout.setRefreshing(false);

                                                Toast.makeText(activity, "" + databaseError.getMessage(), Toast.LENGTH_SHORT).show();

                                            }
                                        });


                                    }
                                }
                            });


                        }
                    };


                    // Start the thread
                    thread.start();


                } else {

                    // Inform the user
                    // that the user has not connected
                    // to the internet
                    // But check if our activity is null
                    if (activity != null) {

                        Toast.makeText(activity, "Check your internet connection", Toast.LENGTH_SHORT).show();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }


            }catch (RuntimeException e){

                // Print error
                e.printStackTrace();
            }
        }

    }




    // This method will be used to load songs
    // again to the songsArray, and it will be very helpful
    // especially if there are some changes that needs to be done
    // for example, if we synch songs from the database into our songs folder
    // We need a refresh to see the new result
    private void updateSongs(){


        // Set refresh
        swipeRefreshLayout.setRefreshing(true);

        // Load songs
        songsItems.clear();
        // displayUrls treats the current contents of songsItems as the device songs and puts the
        // URL entries ahead of them. Refilling from the cached scan first is what keeps the device
        // songs in the list without a rescan.
        songsItems.addAll(MyApplication.getMySongsItems());



        // Create a new Thread
        Thread newThread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {


                    // Execute this block
                    // of the code in the UI thread
                    activity.runOnUiThread(new Runnable() {
                        // The Handler is created inside runOnUiThread because the no-argument
                        // constructor binds to the current thread's Looper, and the plain worker
                        // thread has none. displayUrls starts 200 ms later on the main thread.
                        @Override
                        public void run() {


                            // Use a handler to load and refresh the data
                            // after a short delay
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {


                                    // Call this method to load and display
                                    // urls
                                    displayUrls();


                                }
                            }, 200);
                        }
                    });




                } catch (Exception e) {


                    // Print error
                    e.printStackTrace();
                }

            }
        });



        // Start the thread
        newThread.start();
    }



    // Save loadedSync songs
    // This will be used to store data to SharedPreference.
    // This determines if we load synchronized songs or
    // save synchronized songs
    private void saveLoadedSyncSongs(boolean state){


        // Create if statement
        if(activity != null){

            // Save
            SharedPreferences preferences = activity.getSharedPreferences("LoadedSongsPref", MODE_PRIVATE);
            // This flag, and the row counter and time below, stay in separate preference files,
            // each with one key.
            SharedPreferences.Editor editor = preferences.edit();

            editor.putBoolean("isSyncSongsLoaded", state);
            // apply() writes to disk asynchronously. The in-memory copy updates at once, so a read
            // right after this sees the new value.
            editor.apply();
        }
    }


    // Save the row number here
    private void saveSyncRow(int rowNumber){

        // Create if statement
        if(activity != null){

            // Save
            SharedPreferences preferences = activity.getSharedPreferences("SyncRowPref", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putInt("syncRow", rowNumber);
            // The value stored here is the count that the refresh listener compares against 5.
            editor.apply();
        }
    }


    // Save last sync time here
    private void saveLastSyncTime(long syncTime){

        // Create if statement
        if(activity != null){

            // Save
            SharedPreferences preferences = activity.getSharedPreferences("SyncTimePref", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            // The time is stored in milliseconds. The refresh listener reads it back and scales it
            // to seconds.
            editor.putLong("syncTime", syncTime);
            editor.apply();
        }
    }


    // Check that a file lies inside the app's files directory
    private boolean isInsideFilesDir(File file){

        try {
            String base = activity.getApplicationContext().getFilesDir().getCanonicalPath();
            String target = file.getCanonicalPath();
            // Canonical paths resolve ".." segments and symbolic links before the prefix test, so
            // a stored path that climbs out of the files directory is rejected. The separator is
            // added so that a sibling such as "/x/filesOld/a.txt" does not match a base of
            // "/x/files". The files directory itself also fails the test, and any IOException
            // counts as outside.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    // Build the artist and duration text;
    // returns the artist alone if there is no duration
    private String getTimeFromMP3(String durationStr, String artist){


        // Check if duration is not null
        if(durationStr != null){


            // Set timeText equal to the artist name
            String timeText = artist + " • ";

            // Convert to int
            int millSecond = (int) Long.parseLong(durationStr);



            // Set the values
            int sec = (millSecond / 1000) % 60,

                    min = (millSecond / 1000) / 60;


            // If the minutes are greater than 60
            if (min > 60) {

                // Initialize
                int hour = min / 60;
                // A missing duration returns the artist alone, without the separator, and a null
                // artist becomes the text "null • ". A non-numeric duration throws
                // NumberFormatException, which is not caught here. For example, 3,665,000 ms is 61
                // min 5 s, shown as "1:01:05" after the artist.
                min = min % 60;


                // Set to the timeText
                timeText = timeText + hour + ":";


                // Check for min variable
                if (min < 10) {

                    // Set to the timeText
                    timeText = timeText + "0";
                }
            }


            // Set to the timeText
            timeText = timeText + min + ":";


            // Check for sec variable
            if (sec < 10) {

                // Set to the timeText
                timeText = timeText + "0";
            }



            // Store the full text
            artist = timeText + sec;
        }



        // Return
        return artist;
    }
}

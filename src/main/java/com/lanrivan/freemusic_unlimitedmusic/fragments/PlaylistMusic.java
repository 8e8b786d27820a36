/*
 * Shows the user's playlists, each a folder under the app's private files directory, as list rows
 * that give a count of the files each folder holds. The user can create, rename and delete those
 * folders through dialogs and a per-row popup. displayPlaylists scans the folders on a worker
 * thread and hands a new row list and a new adapter to the main thread; each create or delete ends
 * with a rescan, and each rename patches the row in place. A swipe refresh syncs with Firebase
 * Realtime Database: until one full download has finished, a refresh downloads stored records into
 * files, and after that a refresh uploads the local files listed in MyApplication. Refreshes by
 * users who are not subscribed are capped by a counter and a timestamp kept in SharedPreferences.
 */
package com.lanrivan.freemusic_unlimitedmusic.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanrivan.freemusic_unlimitedmusic.MyApplication;
import com.lanrivan.freemusic_unlimitedmusic.R;
import com.lanrivan.freemusic_unlimitedmusic.activities.PlaylistActivity;
import com.lanrivan.freemusic_unlimitedmusic.adapters.PlaylistAdapter;
import com.lanrivan.freemusic_unlimitedmusic.database.SaveSong;
import com.lanrivan.freemusic_unlimitedmusic.items.PlaylistItem;
import com.lanrivan.freemusic_unlimitedmusic.util.Constants;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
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
 * Keeps one inflated rootView for the fragment's lifetime and reuses it whenever onCreateView runs
 * again, so the layout is inflated only on the first pass.
 */
public class PlaylistMusic extends Fragment {

    /**
     * activity and context are read again on every onCreateView pass, including the reuse
     * branches, so listeners created on an earlier pass reach the current host through these
     * fields.
     */
    private Activity activity;
    private Context context;
    private RecyclerView myRecyclerViewForPlaylist;
    /**
     * Folder names from the last displayPlaylists run, filled on the worker thread in the order
     * findPlaylists returned the folders.
     */
    private String[] items;
    /**
     * Rows for the list; a rename changes one entry by position and passes the list to the adapter
     * again with setItems.
     */
    private ArrayList<PlaylistItem> playlistItems;
    private TextView createPlaylistTxt, pressToCreatePlTxt;
    /**
     * Null until the first onCreateView; once set, later passes take one of the reuse branches.
     */
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Counts how many of the three Firebase single-value reads of the running sync have finished;
     * each sync resets it to 0 before it registers its listeners.
     */
    private int loadedListCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The first pass inflates and wires everything. Later passes reuse rootView and rebuild
        // the bindings only when MyApplication.shouldUpdatePlaylists is set, which
        // loadSynchronizedSongs does after a playlists download.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_playlist_music, container, false);
            context = getContext();
            activity = getActivity();

            if (context != null) {
                // perfomanceState defaults to true; only an explicit false switches the root view
                // to a software layer.
                SharedPreferences prefs = context.getSharedPreferences("PerfomanceRef", Context.MODE_PRIVATE);
                boolean booleanPerfomanceViewMode = prefs.getBoolean("perfomanceState", true);
                if (!booleanPerfomanceViewMode) {
                    rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            }


            myRecyclerViewForPlaylist = rootView.findViewById(R.id.playlist_recyclerView);
            createPlaylistTxt = rootView.findViewById(R.id.createPlaylistTxt);
            pressToCreatePlTxt = rootView.findViewById(R.id.pressToCreateTxt);
            swipeRefreshLayout = rootView.findViewById(R.id.swipeRefresh);
            swipeRefreshLayout.setColorSchemeResources(
                    R.color.colorForDarkButtons,
                    R.color.colorForDarkButtons,
                    R.color.colorForDarkButtons
            );
            // Both empty-state texts take the colour held in Constants.titleColor.
            createPlaylistTxt.setTextColor(Constants.titleColor);
            pressToCreatePlTxt.setTextColor(Constants.titleColor);

            RecyclerView.LayoutManager layoutManagerPlaylist = new LinearLayoutManager(getContext());
            myRecyclerViewForPlaylist.setLayoutManager(layoutManagerPlaylist);
            // Without this, onCreateOptionsMenu below is not called and the search item is not
            // added.
            setHasOptionsMenu(true);

            playlistItems = new ArrayList<>();
            // The add button is in the host activity's layout, not in rootView, so it is found
            // through activity; each rebuild pass replaces its click listener.
            FloatingActionButton addNewPlaylistBtn = activity.findViewById(R.id.addNewPlaylistBtn);
            addNewPlaylistBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createPlaylistDialogBox();
                }
            });

            runtimePermission();

            // The spinner starts on and is turned off by the UI runnable that displayPlaylists
            // posts.
            swipeRefreshLayout.setRefreshing(true);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    // The user is read at each refresh, so a later sign-in is seen. With no
                    // signed-in user or no activity, a refresh only stops the spinner.
                    FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                    if (currentUser != null && activity != null) {
                        // Subscribed users skip the refresh limit and go straight to download or
                        // upload.
                        if (Constants.isSubscribed) {
                            SharedPreferences sharedPreferences = activity.getSharedPreferences("LoadedSongsPref", Context.MODE_PRIVATE);
                            // isSyncSongsLoaded stays false until all three reads of
                            // loadSynchronizedSongs have finished, so refreshes download until
                            // that happens and upload through synchronizeSongs afterwards.
                            boolean isLoaded = sharedPreferences.getBoolean("isSyncSongsLoaded", false);
                            if (!isLoaded) {
                                loadSynchronizedSongs(currentUser);
                            } else {
                                synchronizeSongs(currentUser);
                            }
                        } else {
                            SharedPreferences syncRowPref = activity.getSharedPreferences("SyncRowPref", Context.MODE_PRIVATE);
                            // syncRow counts refreshes since the last reset. Values 0 to 4 let a
                            // refresh through and raise the count; at 5 or more the time check
                            // below decides.
                            int syncRow = syncRowPref.getInt("syncRow", 0);

                            if (syncRow >= 5) {
                                Calendar calendar = Calendar.getInstance();
                                SharedPreferences timePref = activity.getSharedPreferences("SyncTimePref", Context.MODE_PRIVATE);
                                // Both times are cut to whole seconds: multiplying milliseconds by
                                // 0.001 and casting drops the fraction, so 90,061,500 ms becomes
                                // 90,061 s. If no time is stored, the default is the current time,
                                // so the check below fails and the refresh is refused.
                                long lastSyncTime = (long) (timePref.getLong("syncTime", calendar.getTimeInMillis()) * 0.001);
                                long currentTime = (long) (calendar.getTimeInMillis() * 0.001);

                                // 86400 is the number of seconds in a day. With lastSyncTime at
                                // 90,061 s, a refresh at 176,461 s or later resets the counter and
                                // syncs; a refresh at 176,460 s shows the limit toast.
                                if (currentTime - 86400 >= lastSyncTime) {
                                    // The counter goes back to 0 and this refresh syncs without
                                    // being counted, so five more counted refreshes follow.
                                    saveSyncRow(0);
                                    SharedPreferences sharedPreferences = activity.getSharedPreferences("LoadedSongsPref", Context.MODE_PRIVATE);
                                    boolean isLoaded = sharedPreferences.getBoolean("isSyncSongsLoaded", false);
                                    if (!isLoaded) {
                                        loadSynchronizedSongs(currentUser);
                                    } else {
                                        synchronizeSongs(currentUser);
                                    }
                                } else {
                                    // The limit was reached less than a day ago, so the spinner
                                    // stops and nothing syncs.
                                    swipeRefreshLayout.setRefreshing(false);
                                    Toast.makeText(activity, R.string.synclimit_has_been_reached, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // Trace from 0: refreshes one to four store 1 to 4; the fifth
                                // stores 5 and records the time, so the sixth goes to the time
                                // check above.
                                saveSyncRow(syncRow + 1);
                                if (syncRow + 1 >= 5) {
                                    Calendar calendar = Calendar.getInstance();
                                    saveLastSyncTime(calendar.getTimeInMillis());
                                }

                                SharedPreferences sharedPreferences = activity.getSharedPreferences("LoadedSongsPref", Context.MODE_PRIVATE);
                                boolean isLoaded = sharedPreferences.getBoolean("isSyncSongsLoaded", false);
                                if (!isLoaded) {
                                    loadSynchronizedSongs(currentUser);
                                } else {
                                    synchronizeSongs(currentUser);
                                }
                            }
                        }

                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            });

            // Fills the list for the first time; the UI runnable of this call stops the spinner
            // started above.
            displayPlaylists();

        } else if (MyApplication.shouldUpdatePlaylists) {
            // The flag is cleared first, so only one later pass rebuilds; a later playlists
            // download sets it again.
            MyApplication.shouldUpdatePlaylists = false;
            // Do not inflate the layout again.
            // Return the current view.
            ((ViewGroup) container.getParent()).removeView(rootView);
            // The bindings below repeat the first pass on the kept view. The refresh listener is
            // not set again; the one attached on the first pass stays on the same
            // swipeRefreshLayout inside rootView.
            context = getContext();
            activity = getActivity();

            if (getContext() != null) {
                SharedPreferences prefs = getContext().getSharedPreferences("PerfomanceRef", Context.MODE_PRIVATE);
                boolean booleanPerfomanceViewMode = prefs.getBoolean("perfomanceState", true);
                if (!booleanPerfomanceViewMode) {
                    rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            }

            myRecyclerViewForPlaylist = rootView.findViewById(R.id.playlist_recyclerView);
            createPlaylistTxt = rootView.findViewById(R.id.createPlaylistTxt);
            pressToCreatePlTxt = rootView.findViewById(R.id.pressToCreateTxt);
            swipeRefreshLayout = rootView.findViewById(R.id.swipeRefresh);
            swipeRefreshLayout.setColorSchemeResources(
                    R.color.colorForDarkButtons,
                    R.color.colorForDarkButtons,
                    R.color.colorForDarkButtons
            );
            createPlaylistTxt.setTextColor(Constants.titleColor);
            pressToCreatePlTxt.setTextColor(Constants.titleColor);

            RecyclerView.LayoutManager layoutManagerPlaylist = new LinearLayoutManager(getContext());
            myRecyclerViewForPlaylist.setLayoutManager(layoutManagerPlaylist);
            setHasOptionsMenu(true);

            // A new empty list stands in until displayPlaylists supplies the rows after the delay
            // below.
            playlistItems = new ArrayList<>();
            FloatingActionButton addNewPlaylistBtn = activity.findViewById(R.id.addNewPlaylistBtn);
            addNewPlaylistBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createPlaylistDialogBox();
                }
            });

            runtimePermission();

            swipeRefreshLayout.setRefreshing(true);

            // The rescan is posted 200 ms later to the looper of the thread running onCreateView,
            // instead of running at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    displayPlaylists();
                }
            }, 200L);

        } else {
            // Do not inflate the layout again.
            // Return the current view.
            ((ViewGroup) container.getParent()).removeView(rootView);
            // Plain reuse: nothing is rebound or rescanned; only the host references are updated.
            context = getContext();
            activity = getActivity();
        }

        return rootView;
    }

    /**
     * Each time the fragment becomes visible while it is resumed and has a view, a detach followed
     * by an attach makes the framework call onCreateView again. That call reuses rootView and
     * rescans only if MyApplication.shouldUpdatePlaylists is set.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Refresh tab data:

        if (visible) {
            // getView() is null before the first onCreateView, so no transaction is made at that
            // point.
            if (getView() != null && getFragmentManager() != null && isResumed()) {
                FragmentTransaction tr = getFragmentManager().beginTransaction();
                tr.detach(this);
                tr.attach(this);
                tr.commit();
            }
        }
    }

    /**
     * Shows the create dialog on the host activity, and shows nothing when there is no activity.
     * The Enter key and the OK button apply the same name rules and both call createNewPlaylist.
     */
    private void createPlaylistDialogBox() {
        if (activity != null) {
            //AlertDialog
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            // set the custom layout
            View customLayout = getLayoutInflater().inflate(R.layout.addplaylist_dialog, null);
            final EditText playlistFileName = customLayout.findViewById(R.id.playlistNameText);
            Button cancelBtn = customLayout.findViewById(R.id.cancel_button);
            Button okBtn = customLayout.findViewById(R.id.ok_button);

            builder.setView(customLayout);
            final AlertDialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(true);
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            // Acts only on a key-down event that arrives with IME_ACTION_UNSPECIFIED, which is how
            // an Enter key press is delivered. Calls without a key event are consumed by returning
            // true but do nothing.
            playlistFileName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (event != null) {
                        if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    imm.hideSoftInputFromWindow(new View(getContext()).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                                // Separators and line breaks are replaced so the text stays a
                                // single folder name: "Rock/Pop\Live" becomes "Rock.Pop.Live".
                                String title = playlistFileName.getText().toString().replace("\\", ".").replace("/",".").replace("\n", " ");
                                // These two names are refused with a toast and the dialog stays
                                // open; "urls" is also the name of the sub-folder that findUrls
                                // reads inside each playlist.
                                if (title.equals("MusicPlayerFavourites") || title.equals("urls")) {
                                    if (activity != null) {
                                        Toast.makeText(activity, R.string.title_is_not_available, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // createNewPlaylist does nothing when the folder already
                                    // exists, but the dialog still closes.
                                    createNewPlaylist(title);
                                    alertDialog.dismiss();
                                }
                            }
                        }
                    }
                    return true;
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same cleanup and reserved names as the Enter-key path above.
                    String title = playlistFileName.getText().toString().replace("\\", ".").replace("/",".").replace("\n", " ");
                    if (title.equals("MusicPlayerFavourites") || title.equals("urls")) {
                        if (activity != null) {
                            Toast.makeText(activity, R.string.title_is_not_available, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        createNewPlaylist(title);
                        alertDialog.dismiss();
                    }
                }
            });

            alertDialog.show();
        }
    }

    /**
     * Renames the playlist folder at pos to the typed name. pathsList is the path array captured
     * by displayPlaylists, so it is patched here; later delete or rename calls at this position
     * then point at the renamed folder.
     */
    private void dialogBoxRenameDir(final PlaylistAdapter playlistAdapter, @NonNull final PlaylistItem playlistItem, final int pos, final String[] pathsList) {
        if (activity != null) {
            //AlertDialog
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            // set the custom layout
            View customLayout = getLayoutInflater().inflate(R.layout.addplaylist_dialog, null);
            final EditText playlistFileName = customLayout.findViewById(R.id.playlistNameText);
            Button cancelBtn = customLayout.findViewById(R.id.cancel_button);
            Button okBtn = customLayout.findViewById(R.id.ok_button);

            builder.setView(customLayout);
            final AlertDialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(true);
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            playlistFileName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (event != null) {
                        if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    imm.hideSoftInputFromWindow(new View(getContext()).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                                String title = playlistFileName.getText().toString().replace("\\", ".").replace("/",".").replace("\n", " ");
                                if (title.equals("MusicPlayerFavourites") || title.equals("urls")) {
                                    if (activity != null) {
                                        Toast.makeText(activity, R.string.title_is_not_available, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // The source path is built from the title stored in the row,
                                    // not from pathsList.
                                    File dir = new File(activity.getApplicationContext().getFilesDir() + "/" + Constants.PLAYLIST_DIR + "/" + playlistItem.getPlaylistTitle());
                                    // Only a successful renameTo updates the row, the adapter and
                                    // pathsList. When it returns false, the dialog still closes
                                    // and nothing changes.
                                    if (dir.renameTo(new File(activity.getApplicationContext().getFilesDir() + "/" + Constants.PLAYLIST_DIR + "/" + title))) {
                                        playlistItems.get(pos).setPlaylistTitle(title);
                                        // The row title is changed in place and only that position
                                        // is redrawn.
                                        playlistAdapter.setItems(playlistItems);
                                        playlistAdapter.notifyItemChanged(pos);
                                        pathsList[pos] = new File(activity.getApplicationContext().getFilesDir() + "/" + Constants.PLAYLIST_DIR + "/" + title).getPath();
                                    }
                                    alertDialog.dismiss();
                                }
                            }
                        }
                    }
                    return true;
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The OK button repeats the Enter-key path above.
                    String title = playlistFileName.getText().toString().replace("\\", ".").replace("/",".").replace("\n", " ");
                    if (title.equals("MusicPlayerFavourites") || title.equals("urls")) {
                        if (activity != null) {
                            Toast.makeText(activity, R.string.title_is_not_available, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        File dir = new File(activity.getApplicationContext().getFilesDir() + "/" + Constants.PLAYLIST_DIR + "/" + playlistItem.getPlaylistTitle());
                        if (dir.renameTo(new File(activity.getApplicationContext().getFilesDir() + "/" + Constants.PLAYLIST_DIR + "/" + title))) {
                            playlistItems.get(pos).setPlaylistTitle(title);
                            playlistAdapter.setItems(playlistItems);
                            playlistAdapter.notifyItemChanged(pos);
                            pathsList[pos] = new File(activity.getApplicationContext().getFilesDir() + "/" + Constants.PLAYLIST_DIR + "/" + title).getPath();
                        }
                        alertDialog.dismiss();
                    }
                }
            });

            alertDialog.show();
        }
    }

    /**
     * Each direct sub-folder of the playlist root counts as one playlist, and plain files at that
     * level are ignored. If the root does not exist, listFiles returns null and the list comes
     * back empty. listFiles gives no order guarantee, so the rows follow whatever order it
     * returns.
     */
    @NonNull
    private ArrayList<File> findPlaylists() {

        ArrayList<File> playlists = new ArrayList<>();

        if (activity != null) {
            File rootFolder = new File(activity.getApplicationContext().getFilesDir() + "/" + Constants.PLAYLIST_DIR);
            File[] files = rootFolder.listFiles();

            if (files != null) {
                for (File singleFile : files) {
                    if (singleFile.isDirectory()) {
                        playlists.add(singleFile);
                    }
                }
            }
        }

        return playlists;
    }

    /**
     * Counts every non-directory file in a playlist folder: both branches add the file, so .txt
     * files and other files are all included. The urls sub-folder is skipped because it is a
     * directory. A folder that does not exist gives an empty list.
     */
    @NonNull
    private ArrayList<File> findSongs(String directory) {

        ArrayList<File> mySongs = new ArrayList<>();
        File rootFolder = new File(directory);
        File[] files = rootFolder.listFiles();

        if (files != null) {
            for (File singleFile : files) {
                if (!singleFile.isDirectory()) {
                    if (!singleFile.getName().endsWith(".txt")) {
                        mySongs.add(singleFile);
                    } else if (singleFile.getName().endsWith(".txt")) {
                        mySongs.add(singleFile);
                    }
                }
            }
        }

        return mySongs;
    }

    /**
     * Returns only the .txt files of the given folder; displayPlaylists points it at each
     * playlist's urls sub-folder. A folder that does not exist gives an empty list.
     */
    @NonNull
    private ArrayList<File> findUrls(String directory) {

        ArrayList<File> mySongs = new ArrayList<>();
        File rootFolder = new File(directory);
        File[] files = rootFolder.listFiles();

        if (files != null) {
            for (File singleFile : files) {
                if (singleFile.getName().endsWith(".txt") && !singleFile.isDirectory()) {
                    mySongs.add(singleFile);
                }
            }
        }

        return mySongs;
    }

    /**
     * Deletes depth-first: children go before their parent because File.delete removes a directory
     * only when it is empty. The boolean result of each delete is ignored.
     */
    private void deleteFileRecursive(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteFileRecursive(child);
            }
        }
        file.delete();
    }

    /**
     * Empties playlistItems in place; the caller must then notify the adapter.
     */
    private void clearData() {
        if (playlistItems.size() > 0) {
            playlistItems.clear();
        }
    }

    /**
     * position and pathsList come from the adapter built in displayPlaylists, so they index the
     * rows and paths of that same scan.
     */
    private void showPopup_playlists(final View v, final int position, final PlaylistAdapter mAdapter, final String[] pathsList) {
        PopupMenu popup_menu = new PopupMenu(getContext(), v);
        popup_menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                // item1 deletes the folder and everything in it, then rescans.
                if (item.getItemId() == R.id.item1) {
                    try {
                        if (activity != null) {
                            File file = new File(pathsList[position]);
                            deleteFileRecursive(file);
                            // The shown list is emptied until displayPlaylists hands over the
                            // list it reads from disk. The adapter shares the list, so it is
                            // told that the whole list changed.
                            clearData();
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            displayPlaylists();
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                } else if (item.getItemId() == R.id.edit_item) {
                    // edit_item opens the rename dialog for this row; a position out of range
                    // throws, and the exception is caught below.
                    try {
                        dialogBoxRenameDir(mAdapter, playlistItems.get(position), position, pathsList);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
                // Returning false reports the click as not handled.
                return false;
            }

        });
        popup_menu.inflate(R.menu.popupmainplaylist_menu);
        popup_menu.show();
    }

    /**
     * Adds a search item whose icon is tinted with Constants.tabTextColor. Both query listeners
     * return false and do nothing else, so typing into the field filters no rows.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.searchmusic_menu, menu);
        MenuItem item = menu.findItem(R.id.action_searchmusic);
        Drawable drawable = DrawableCompat.wrap(ResourcesCompat.getDrawable(getResources(), R.drawable.searchmusic, null));
        DrawableCompat.setTint(drawable, Constants.tabTextColor);
        item.setIcon(drawable);

        SearchView searchView = (SearchView) item.getActionView();
        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchView.setQueryHint("Search...");

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
    }

    /**
     * Creates the playlist root one level under the app files directory if it is not there, then
     * the new folder. Only a folder that did not exist before leads to a clear and a rescan; an
     * existing name changes nothing and shows no message.
     */
    private void createNewPlaylist(String title) {

        if (activity != null) {
            // getFilesDir returns a directory Android creates on demand, so a single mkdir is
            // enough for the root.
            File file = new File(activity.getApplicationContext().getFilesDir(), Constants.PLAYLIST_DIR);
            if (!file.exists()) {
                file.mkdir();
            }
            File newFolder = new File(activity.getApplicationContext().getFilesDir() + "/" + Constants.PLAYLIST_DIR + "/" + title);
            if (!newFolder.exists()) {
                newFolder.mkdir();
                clearData();
                displayPlaylists();
            }
        }
    }

    /**
     * Finds the folder list on the calling thread, reads each folder's contents on a worker
     * thread, and posts the results to the main thread. The arrays are sized from the folder list:
     * three folders give items and playlistPath a length of 3, filled in folder order.
     */
    private void displayPlaylists() {
        final ArrayList<File> playlistFolders = findPlaylists();
        items = new String[playlistFolders.size()];
        final String[] playlistPath = new String[playlistFolders.size()];
        // Collects the .txt files from every playlist's urls folder; the worker passes it to
        // MyApplication.setPlaylistsItems at the end.
        final ArrayList<File> playlistsWithUrls = new ArrayList<>();
        // The rows are gathered in a new list, which the main thread takes over when the adapter
        // is made; the list the adapter shows is never touched from the worker.
        final ArrayList<PlaylistItem> newItems = new ArrayList<>();

        if (activity != null) {
            Thread thread = new Thread() {
                @Override
                public void run() {

                    super.run();

                    if (playlistFolders.size() > 0) {
                        int i;
                        for (i = 0; i < playlistFolders.size(); i++) {
                            try {
                                playlistPath[i] = playlistFolders.get(i).getPath();
                                ArrayList<File> playlistSongs = findSongs(playlistPath[i]);
                                // The .txt files in each playlist's urls sub-folder are counted
                                // together with the folder's own files.
                                ArrayList<File> mySongs = findUrls(playlistPath[i] + "/urls");
                                playlistsWithUrls.addAll(mySongs);

                                items[i] = playlistFolders.get(i).getName();
                                // The row subtitle is the tab_songsOrg string followed by the
                                // total count: 3 files in the folder and 2 in urls give " (5)".
                                newItems.add(new PlaylistItem(
                                        items[i],
                                        activity.getString(R.string.tab_songsOrg) + " (" + (playlistSongs.size() + mySongs.size()) + ")"
                                ));
                            } catch (RuntimeException e) {
                                // A folder that throws is left out of newItems and keeps a null
                                // slot in items.
                                e.printStackTrace();
                            }
                        }

                        // Views are touched only here, on the main thread. The new list and a new
                        // adapter replace the old ones together, and the empty-state texts are
                        // hidden.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                playlistItems = newItems;
                                swipeRefreshLayout.setRefreshing(false);
                                createPlaylistTxt.setVisibility(View.GONE);
                                pressToCreatePlTxt.setVisibility(View.GONE);
                                final PlaylistAdapter mAdapter = new PlaylistAdapter(playlistItems);
                                myRecyclerViewForPlaylist.setAdapter(mAdapter);
                                mAdapter.setOnItemClickListener(new PlaylistAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        try {
                                            // The path is rebuilt from the row title at click
                                            // time, so it follows a rename made through
                                            // dialogBoxRenameDir.
                                            Intent intent = new Intent(getActivity(), PlaylistActivity.class);
                                            intent.putExtra(
                                                    "playlistPath",
                                                    new File(activity.getApplicationContext().getFilesDir() + "/" + Constants.PLAYLIST_DIR + "/" + playlistItems.get(position).getPlaylistTitle()).getPath());
                                            startActivity(intent);
                                            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                        } catch (RuntimeException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onMoreClick(int position, View v) {
                                        // playlistPath is passed on, so delete and rename act on
                                        // the paths from this scan.
                                        showPopup_playlists(v, position, mAdapter, playlistPath);
                                    }
                                });
                            }
                        });
                    } else {
                        // With no folders, an empty list and adapter are set and the create hints
                        // are shown.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                playlistItems = newItems;
                                swipeRefreshLayout.setRefreshing(false);
                                createPlaylistTxt.setVisibility(View.VISIBLE);
                                pressToCreatePlTxt.setVisibility(View.VISIBLE);
                                final PlaylistAdapter mAdapter = new PlaylistAdapter(playlistItems);
                                myRecyclerViewForPlaylist.setAdapter(mAdapter);
                            }
                        });
                    }

                    // Runs on the worker after the UI runnable has only been posted, so
                    // MyApplication may receive the url list before the rows appear.
                    MyApplication.setPlaylistsItems(playlistsWithUrls);
                }
            };

            thread.start();
        }
    }

    /**
     * Returns the live list, not a copy. displayPlaylists replaces it on the main thread.
     */
    public ArrayList<PlaylistItem> getItems() {
        return playlistItems;
    }

    /**
     * Requests READ_EXTERNAL_STORAGE with request code 1 only when it is not yet granted. It reads
     * context, so it must run after onCreateView has set context.
     */
    public void runtimePermission() {
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE};
            requestPermissions(permissions, 1);
        }
    }

    /**
     * Uploads: for each of the three remote lists under the user's uid, removes every stored child
     * and pushes one SaveSong for each local file in the matching MyApplication list. It needs a
     * signed-in user and an active network; without a network it shows a toast and stops the
     * spinner.
     */
    private void synchronizeSongs(FirebaseUser currentUser) {

        // activity is used without a null check here; the refresh listener calls this method only
        // when activity is non-null.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            try {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null &&
                        activeNetwork.isConnected();

                if (isConnected) {

                    final DatabaseReference databaseSongsReference;
                    final DatabaseReference databaseFavoritesReference;
                    final DatabaseReference databasePlaylistsReference;
                    // Each top-level node is narrowed to the child named by this uid, the same
                    // three paths that loadSynchronizedSongs reads.
                    String uniqueId = currentUser.getUid();

                    databaseSongsReference = FirebaseDatabase.getInstance().getReference("Users-songs-new").child(uniqueId);
                    databaseFavoritesReference = FirebaseDatabase.getInstance().getReference("Users-favorites-new").child(uniqueId);
                    databasePlaylistsReference = FirebaseDatabase.getInstance().getReference("Users-playlists-new").child(uniqueId);

                    // Reset before the listeners are added, so the completions of this run count
                    // from 0 up to 3.
                    loadedListCount = 0;
                    // The worker thread only registers the three listeners and then ends; their
                    // results arrive later through the Firebase callbacks.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {

                            super.run();

                            databaseSongsReference.orderByChild("name").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    //deleting old songs
                                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                        // Each stored child is removed, and the local files are
                                        // then pushed under new keys from push().
                                        ds.getRef().removeValue();
                                    }

                                    //getting new songs
                                    if (MyApplication.dataFilesFromSongs != null) {
                                        // A null list skips the upload but still counts this read
                                        // as finished below.
                                        for (File file : MyApplication.dataFilesFromSongs) {
                                            try {
                                                StringBuilder text = new StringBuilder();
                                                // The whole file is read line by line and joined
                                                // again with \n, then split into lines.
                                                BufferedReader br = new BufferedReader(new FileReader(file));
                                                String line;

                                                while ((line = br.readLine()) != null) {
                                                    text.append(line);
                                                    text.append('\n');
                                                }

                                                br.close();
                                                String[] lines;
                                                // The file must hold at least two lines: line one is
                                                // the url, line two the time, matching the layout
                                                // loadSynchronizedSongs writes. A shorter file, or a
                                                // url with no "=", is skipped by the catch below.
                                                lines = text.toString().split("\n");
                                                String url = lines[0];
                                                String time = lines[1];
                                                String imgUrl;

                                                // The thumbnail id is the text after the first "=",
                                                // cut at the first "&". For a url ending in
                                                // "?v=abc123&list=xyz", split("=")[1] is
                                                // "abc123&list", which gives "abc123"; that id goes
                                                // between the fixed prefix and "/hqdefault.jpg".
                                                // Without an "&", "?v=abc123" gives "abc123"
                                                // directly.
                                                if (url.split("=")[1].contains("&")) {
                                                    imgUrl = "https://i.ytimg.com/vi/" + url.split("=")[1].split("&")[0] + "/hqdefault.jpg";
                                                } else {
                                                    imgUrl = "https://i.ytimg.com/vi/" + url.split("=")[1] + "/hqdefault.jpg";
                                                }

                                                // The file name and full path are stored with the
                                                // url, so loadSynchronizedSongs can recreate the
                                                // file at the same path.
                                                SaveSong saveFileSong = new SaveSong(file.getName(), file.getPath(), url, imgUrl, time);
                                                databaseSongsReference.push().setValue(saveFileSong);
                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                            } catch (IOException | RuntimeException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    loadedListCount++;

                                    // Three single-value reads (songs, favorites, playlists) each
                                    // bump loadedListCount once. The spinner stops and the success
                                    // toast shows only when the third one finishes. If any read is
                                    // cancelled the count never reaches 3, so onCancelled stops
                                    // the spinner itself.
                                    if (loadedListCount == 3 && swipeRefreshLayout != null) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                swipeRefreshLayout.setRefreshing(false);
                                                Toast.makeText(activity, R.string.songs_synchronized, Toast.LENGTH_SHORT).show();
                                            }
                                        });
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

                            // The same steps as the songs list, applied to the favorites files.
                            databaseFavoritesReference.orderByChild("name").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    //deleting old favorites
                                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                        ds.getRef().removeValue();
                                    }

                                    //getting new favorites
                                    if (MyApplication.dataFilesFromFavorites != null) {
                                        for (File file : MyApplication.dataFilesFromFavorites) {
                                            try {
                                                StringBuilder text = new StringBuilder();
                                                BufferedReader br = new BufferedReader(new FileReader(file));
                                                String line;

                                                while ((line = br.readLine()) != null) {
                                                    text.append(line);
                                                    text.append('\n');
                                                }

                                                br.close();
                                                String[] lines;
                                                lines = text.toString().split("\n");
                                                String url = lines[0];
                                                String time = lines[1];
                                                String imgUrl;

                                                if (url.split("=")[1].contains("&")) {
                                                    imgUrl = "https://i.ytimg.com/vi/" + url.split("=")[1].split("&")[0] + "/hqdefault.jpg";
                                                } else {
                                                    imgUrl = "https://i.ytimg.com/vi/" + url.split("=")[1] + "/hqdefault.jpg";
                                                }

                                                SaveSong saveFileSong = new SaveSong(file.getName(), file.getPath(), url, imgUrl, time);
                                                databaseFavoritesReference.push().setValue(saveFileSong);
                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                            } catch (IOException | RuntimeException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    loadedListCount++;

                                    if (loadedListCount == 3 && swipeRefreshLayout != null) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                swipeRefreshLayout.setRefreshing(false);
                                                Toast.makeText(activity, R.string.songs_synchronized, Toast.LENGTH_SHORT).show();
                                            }
                                        });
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

                            // The same steps applied to the playlist files; the success toast
                            // appears after whichever of the three reads finishes last.
                            databasePlaylistsReference.orderByChild("name").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    //deleting old playlists
                                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                        ds.getRef().removeValue();
                                    }

                                    //getting new playlists
                                    if (MyApplication.dataFilesFromPlaylist != null) {
                                        for (File file : MyApplication.dataFilesFromPlaylist) {
                                            try {
                                                StringBuilder text = new StringBuilder();
                                                BufferedReader br = new BufferedReader(new FileReader(file));
                                                String line;

                                                while ((line = br.readLine()) != null) {
                                                    text.append(line);
                                                    text.append('\n');
                                                }

                                                br.close();
                                                String[] lines;
                                                lines = text.toString().split("\n");
                                                String url = lines[0];
                                                String time = lines[1];
                                                String imgUrl;

                                                if (url.split("=")[1].contains("&")) {
                                                    imgUrl = "https://i.ytimg.com/vi/" + url.split("=")[1].split("&")[0] + "/hqdefault.jpg";
                                                } else {
                                                    imgUrl = "https://i.ytimg.com/vi/" + url.split("=")[1] + "/hqdefault.jpg";
                                                }

                                                SaveSong saveFileSong = new SaveSong(file.getName(), file.getPath(), url, imgUrl, time);
                                                databasePlaylistsReference.push().setValue(saveFileSong);
                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                            } catch (IOException | RuntimeException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    loadedListCount++;

                                    if (loadedListCount == 3 && swipeRefreshLayout != null) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                swipeRefreshLayout.setRefreshing(false);
                                                Toast.makeText(activity, R.string.songs_synchronized, Toast.LENGTH_SHORT).show();
                                            }
                                        });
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
                } else if (activity != null) {
                    // No active network: the refresh ends here with a toast.
                    Toast.makeText(activity, "Check your internet connection", Toast.LENGTH_SHORT).show();
                    swipeRefreshLayout.setRefreshing(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads: reads the three remote lists and writes each record as a text file at its stored
     * path. Paths outside the app files directory and files that already exist are skipped. When
     * all three reads have finished, isSyncSongsLoaded is set, so later refreshes upload instead.
     */
    private void loadSynchronizedSongs(FirebaseUser currentUser) {

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            try {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null &&
                        activeNetwork.isConnected();
                if (isConnected) {

                    final DatabaseReference databaseSongsReference;
                    final DatabaseReference databaseFavoritesReference;
                    final DatabaseReference databasePlaylistsReference;
                    String uniqueId = currentUser.getUid();

                    databaseSongsReference = FirebaseDatabase.getInstance().getReference("Users-songs-new").child(uniqueId);
                    databaseFavoritesReference = FirebaseDatabase.getInstance().getReference("Users-favorites-new").child(uniqueId);
                    databasePlaylistsReference = FirebaseDatabase.getInstance().getReference("Users-playlists-new").child(uniqueId);

                    loadedListCount = 0;
                    // As in synchronizeSongs, the thread only registers the listeners; the file
                    // writes happen in their callbacks.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {

                            super.run();

                            //getting and writing saved songs to their stored paths
                            databaseSongsReference.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                        // Each child is mapped onto SaveSong by its field names.
                                        SaveSong saveFileSong = ds.getValue(SaveSong.class);
                                        File file = new File(saveFileSong.getSongPath());
                                        // Only paths that resolve inside the app's files directory
                                        // are written; any other record is skipped.
                                        if (!isInsideFilesDir(file)) {
                                            continue;
                                        }
                                        // The parent folder object is built here but the folder is
                                        // created only when the file does not exist yet.
                                        File parentFile = new File(file.getParent());
                                        // Existing files are never overwritten, so a download adds
                                        // files but does not change ones already on disk.
                                        if (!file.exists()) {

                                            if (!parentFile.exists()) {
                                                parentFile.mkdirs();
                                            }

                                            try {
                                                // Writes three lines: url, time and image url.
                                                // synchronizeSongs later reads the first two back.
                                                FileWriter fileWriter = new FileWriter(file);
                                                fileWriter.append(saveFileSong.getSongUrl());
                                                fileWriter.append("\n");
                                                fileWriter.append(saveFileSong.getTime());
                                                fileWriter.append("\n");
                                                fileWriter.append(saveFileSong.getSongImgUrl());
                                                fileWriter.flush();
                                                fileWriter.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    loadedListCount++;

                                    if (loadedListCount == 3 && swipeRefreshLayout != null) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Set on the main thread once all three lists are
                                                // done, which switches later refreshes to
                                                // synchronizeSongs.
                                                saveLoadedSyncSongs(true);
                                                swipeRefreshLayout.setRefreshing(false);
                                                Toast.makeText(activity, R.string.songs_loaded, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }

                                    // Set after every finished songs read, whatever the count.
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

                            //getting and writing saved favorites to their stored paths
                            databaseFavoritesReference.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    // The same steps as the songs download, applied to favorites;
                                    // the flag set at the end is shouldUpdateFavorites.
                                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                        SaveSong saveFileSong = ds.getValue(SaveSong.class);
                                        File file = new File(saveFileSong.getSongPath());
                                        if (!isInsideFilesDir(file)) {
                                            continue;
                                        }
                                        File parentFile = new File(file.getParent());
                                        if (!file.exists()) {

                                            if (!parentFile.exists()) {
                                                parentFile.mkdirs();
                                            }

                                            try {
                                                FileWriter fileWriter = new FileWriter(file);
                                                fileWriter.append(saveFileSong.getSongUrl());
                                                fileWriter.append("\n");
                                                fileWriter.append(saveFileSong.getTime());
                                                fileWriter.append("\n");
                                                fileWriter.append(saveFileSong.getSongImgUrl());
                                                fileWriter.flush();
                                                fileWriter.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    loadedListCount++;

                                    if (loadedListCount == 3 && swipeRefreshLayout != null) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                saveLoadedSyncSongs(true);
                                                swipeRefreshLayout.setRefreshing(false);
                                                Toast.makeText(activity, R.string.songs_loaded, Toast.LENGTH_SHORT).show();
                                            }
                                        });

                                    }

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

                            //getting and writing saved playlists to their stored paths
                            databasePlaylistsReference.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    // The same steps again for playlist files; parent folders that
                                    // do not exist locally are created by mkdirs before the write.
                                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                        SaveSong saveFileSong = ds.getValue(SaveSong.class);
                                        File file = new File(saveFileSong.getSongPath());
                                        if (!isInsideFilesDir(file)) {
                                            continue;
                                        }
                                        File parentFile = new File(file.getParent());
                                        if (!file.exists()) {

                                            if (!parentFile.exists()) {
                                                parentFile.mkdirs();
                                            }
                                            try {
                                                FileWriter fileWriter = new FileWriter(file);
                                                fileWriter.append(saveFileSong.getSongUrl());
                                                fileWriter.append("\n");
                                                fileWriter.append(saveFileSong.getTime());
                                                fileWriter.append("\n");
                                                fileWriter.append(saveFileSong.getSongImgUrl());
                                                fileWriter.flush();
                                                fileWriter.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    loadedListCount++;

                                    if (loadedListCount == 3 && swipeRefreshLayout != null) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                saveLoadedSyncSongs(true);
                                                swipeRefreshLayout.setRefreshing(false);
                                                Toast.makeText(activity, R.string.songs_loaded, Toast.LENGTH_SHORT).show();
                                            }
                                        });

                                    }

                                    // onCreateView checks this flag on its next pass to rebuild
                                    // the kept view and rescan the playlist folders.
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
                } else if (activity != null) {
                    // Without a network nothing is read, and the loaded flag stays false, so the
                    // next refresh tries the download again.
                    Toast.makeText(activity, "Check your internet connection", Toast.LENGTH_SHORT).show();
                    swipeRefreshLayout.setRefreshing(false);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves both paths with getCanonicalPath, which removes "." and ".." segments and follows
     * symbolic links, then requires the target to start with the base plus a separator. A path
     * such as files/a/../../other resolves outside the base and fails. The files directory itself
     * also fails because it lacks the trailing separator. An IOException counts as outside.
     */
    private boolean isInsideFilesDir(File file) {
        try {
            String base = activity.getApplicationContext().getFilesDir().getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * apply() writes the change in the background, while the next getBoolean on these preferences
     * already sees the new value.
     */
    private void saveLoadedSyncSongs(boolean loaded) {
        if (activity != null) {
            SharedPreferences prefs = activity.getSharedPreferences("LoadedSongsPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isSyncSongsLoaded", loaded);
            editor.apply();
        }
    }

    /**
     * Stores the refresh counter read by the refresh listener; storing 0 restarts the count of
     * five.
     */
    private void saveSyncRow(int syncRow) {
        if (activity != null) {
            SharedPreferences prefs = activity.getSharedPreferences("SyncRowPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("syncRow", syncRow);
            editor.apply();
        }
    }

    /**
     * Stores a millisecond timestamp; the refresh listener converts it to seconds before it
     * compares.
     */
    private void saveLastSyncTime(long time) {
        if (activity != null) {
            SharedPreferences prefs = activity.getSharedPreferences("SyncTimePref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("syncTime", time);
            editor.apply();
        }
    }
}

/*
 * Shows YouTube search or playlist results in a RecyclerView and lets the user play each result,
 * save it to songs, add it to favorites or add it to a playlist. onCreate reads the intent extras
 * and calls getYoutubeWebsite, which calls getNewWebsite from a helper thread; getNewWebsite uses
 * NewPipe extractors on another thread to fill parallel lists of links, thumbnails, titles and
 * artists, then posts display() to the UI thread to turn them into SongsItem rows. Scrolling to
 * the bottom fetches the next page through the same method, using the saved nextPage. An empty
 * result goes to noAvailableFiles, which retries once for a first fetch at row 0 and then closes
 * the screen. Saved entries are small text files under the app's files directory, and a
 * SharedPreferences counter opens a rating dialog on every fourth save to songs until the user
 * rates.
 */
package com.lanrivan.freemusic_unlimitedmusic.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrivan.freemusic_unlimitedmusic.BuildConfig;
import com.lanrivan.freemusic_unlimitedmusic.MainActivity;
import com.lanrivan.freemusic_unlimitedmusic.MyApplication;
import com.lanrivan.freemusic_unlimitedmusic.R;
import com.lanrivan.freemusic_unlimitedmusic.adapters.ListAdapter;
import com.lanrivan.freemusic_unlimitedmusic.adapters.SongsAdapter;
import com.lanrivan.freemusic_unlimitedmusic.items.ListItem;
import com.lanrivan.freemusic_unlimitedmusic.items.SongsItem;
import com.lanrivan.freemusic_unlimitedmusic.newPipeDownloader.DownloaderTestImpl;
import com.lanrivan.freemusic_unlimitedmusic.util.Constants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.ListExtractor;
import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.Page;
import org.schabi.newpipe.extractor.ServiceList;
import org.schabi.newpipe.extractor.channel.ChannelInfoItem;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.services.youtube.extractors.YoutubePlaylistExtractor;
import org.schabi.newpipe.extractor.services.youtube.extractors.YoutubeSearchExtractor;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

/**
 * Instance fields are shared between the UI thread and the fetch threads. The lists
 * strStreamLinks, strTitles, strArtists, strImgs and strImgsForCover are read by the same index i,
 * so a row's link, title, artist and image all come from position i of each list.
 */
public class SearchResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView, so the layout inflated next picks up the dark
        // theme's attributes.
        setTheme(R.style.DarkTheme);
        setContentView(R.layout.activity_search_result);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Paging stays off until a first page has been shown. Only the success paths in
        // getNewWebsite set this to true.
        isNewSearch = false;
        progressBar = findViewById(R.id.progressBarSearchResult);
        myRecyclerViewForSongs = findViewById(R.id.search_recyclerView);
        myRecyclerViewForSongs.setBackgroundColor(Constants.backgroundColor);
        // Each new instance gets fresh lists here. strStreamLinks is not created here because it
        // is static; getNewWebsite replaces it whenever a first page or a chart playlist loads.
        audio = new ArrayList<>();
        songsItems = new ArrayList<>();
        videoId = new ArrayList<>();
        strImgs = new ArrayList<>();
        strImgsForCover = new ArrayList<>();
        strTitles = new ArrayList<>();
        strArtists = new ArrayList<>();
        strTimesApi = new ArrayList<>();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        myRecyclerViewForSongs.setLayoutManager(mLayoutManager);

        Window window = this.getWindow();
        // The status and navigation bar colors set next are only drawn with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS on and translucent status cleared.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Constants.tabColor);
        window.setNavigationBarColor(Constants.tabColor);

        ConstraintLayout myLayout = findViewById(R.id.activity_layout);
        myLayout.setBackgroundColor(Constants.backgroundColor);

        Bundle extras = getIntent().getExtras();

        // The screen closes with no fetch when it was started without extras or when
        // MainActivity.musicAvailability equals Constants.NOT_AVAILABLE. finish() does not return
        // from onCreate, so the else branch is what keeps the rest from running.
        if(extras == null || MainActivity.musicAvailability.equals(Constants.NOT_AVAILABLE)) {
            finish();

        } else {

            // When the key is missing, the toolbar title falls back to "Top Songs".
            String toolbarTitle = extras.getString("toolbarTitle", "Top Songs");

            // Setting up the toolbar
            try {
                // Either getSupportActionBar() or the drawable lookup can yield null. The catch
                // keeps that from ending onCreate, and the toolbar is then left without its title
                // or its tinted up arrow.
                ActionBar ab = getSupportActionBar();
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setDisplayShowTitleEnabled(true);
                ab.setTitle(toolbarTitle);
                Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_arrow_back_vector, null);
                upArrow = DrawableCompat.wrap(upArrow);
                DrawableCompat.setTint(upArrow, Constants.tabTextColor);
                ab.setHomeAsUpIndicator(upArrow);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            toolbar.setBackgroundColor(Constants.tabColor);
            toolbar.setTitleTextColor(Constants.tabTextColor);

            // urlResult, not searchResult, is the text getYoutubeWebsite hands on as the query or
            // playlist link. searchResult only seeds currentSearch until that call overwrites it.
            currentSearch = extras.getString("searchResult", "");
            String urlResult = extras.getString("urlResult", "");
            boolean isFromCharts = extras.getBoolean("isFromCharts", false);
            // isArtists is read only to decide, further down, whether anything is fetched at all.
            final boolean isArtists = extras.getBoolean("isArtists", false);

            myRecyclerViewForSongs.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // A next page loads only when all of these hold: the screen was not opened for
                    // charts, the list cannot scroll further down (canScrollVertically(1) is false
                    // at the bottom), scrolling has stopped, the progress bar is hidden, and a
                    // first page has loaded. The progress-bar test keeps repeated idle events at
                    // the bottom from starting a second fetch while one is already running.
                    if(!isFromCharts && !myRecyclerViewForSongs.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE && progressBar.getVisibility() == View.GONE && isNewSearch) {
                        // The current link count marks where display() starts appending. For
                        // example, with 20 rows on screen the new page fills rows from index 20.
                        currentSongsSize = strStreamLinks.size();
                        progressBar.setVisibility(View.VISIBLE);
                        currentNextPage += 1;
                        // isNextPagePlaylist true selects the branch that continues from the saved
                        // nextPage, appending to the lists instead of reloading page one.
                        getNewWebsite(currentSearch, false, true, 0);
                    }
                }
            });

            // With isArtists true nothing is fetched, and the list stays empty.
            if(!isArtists) {
                getYoutubeWebsite(currentSearch, urlResult, isFromCharts, 0);
            }
        }
    }

    /**
     * Paging cursor taken from the last fetched page. The next-page branch passes it to getPage
     * and then replaces it with the cursor for the page after that.
     */
    private Page nextPage;
    /**
     * Query or playlist link of the most recent fetch. The scroll listener sends it again to get
     * further pages of the same results.
     */
    String currentSearch = "";
    
    /**
     * Fetches one page on a new thread and fills the shared lists. With isNextPagePlaylist it
     * appends the search page after nextPage. Otherwise isFromCharts loads a playlist's first
     * page, and any other call loads a search's first page; both replace the lists. row counts
     * attempts and is passed on as row+1 when a fetch yields no links.
     */
    private void getNewWebsite(@NonNull String searchQuery, final boolean isFromCharts, final boolean isNextPagePlaylist, final int row) {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Without a ConnectivityManager nothing happens. When offline, the only result is a toast.
        if(connectivityManager != null) {
            try {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null
                        && activeNetwork.isConnected();

                if(isConnected) {
                    // Stored so that later pages re-use this query.
                    currentSearch = searchQuery;

                    // A final copy, so the anonymous thread and the Runnables posted from it can
                    // capture it.
                    final String name = searchQuery;

                    // Network access and extraction run on this thread, and the list fields are
                    // filled directly here. Every view change is posted back to the UI thread with
                    // runOnUiThread.
                    final Thread getWebsiteThread = new Thread() {
                        @Override
                        public void run() {
                            super.run();

                            try {
                                // The downloader is registered with NewPipe on every fetch, before
                                // any extractor is asked for a page.
                                NewPipe.init(DownloaderTestImpl.getInstance());
                                if(isNextPagePlaylist) {
                                    // A new extractor for the same query is built and fetched
                                    // before getPage reads from it. The page it returns is chosen
                                    // by nextPage, which the previous fetch saved.
                                    YoutubeSearchExtractor extractor = (YoutubeSearchExtractor) ServiceList.YouTube.getSearchExtractor(name);
                                    extractor.fetchPage();
                                    ListExtractor.InfoItemsPage<InfoItem> playlist = extractor.getPage(nextPage);
                                    // Saved so that the next scroll asks for the page after this
                                    // one.
                                    nextPage = playlist.getNextPage();

                                    for(final InfoItem item:playlist.getItems()) {
                                        // Channel results are dropped before anything is added.
                                        // This way all five lists grow together and stay aligned
                                        // by index.
                                        if(!(item instanceof ChannelInfoItem)) {

                                            strStreamLinks.add(item.getUrl());
                                            strImgsForCover.add(item.getThumbnailUrl());
                                            strImgs.add(item.getThumbnailUrl());
                                            strTitles.add(item.getName());
                                            // strArtists gets artist text cut from the title. With "
                                            // by " it takes the part after it, e.g. "Song by
                                            // Artist" → "Artist". With " - " it takes the part
                                            // before it, e.g. "Artist - Song" → "Artist".
                                            // Otherwise, or with " by " more than once or at
                                            // the end, it stores "<unknown>".
                                            if(item.getName().contains(" by ")) {
                                                // " by " is tested before " - ", so a title like
                                                // "Band - Song by Guest" follows the by-rule and
                                                // stores "Guest", not "Band".
                                                if(item.getName().split(" by ").length == 2) {
                                                    strArtists.add(item.getName().split(" by ")[1]);
                                                } else {
                                                    strArtists.add("<unknown>");
                                                }
                                            } else if(item.getName().contains(" - ")) {
                                                // Only the text before the first " - " is kept. For
                                                // example, "Band - Song - Remix" stores "Band".
                                                strArtists.add(item.getName().split(" - ")[0]);
                                            } else {
                                                strArtists.add("<unknown>");
                                            }
                                        }
                                    }

                                    // The size test covers the whole list, earlier pages included.
                                    // After a first page, this branch is therefore taken even when
                                    // the new page added no items, and display() then appends
                                    // nothing.
                                    if(strStreamLinks.size() > 0) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // isNextPage true makes display() append after
                                                // currentSongsSize rather than rebuild the adapter.
                                                // isNewSearch true lets the scroll listener ask for
                                                // another page.
                                                isNextPage = true;
                                                isNewSearch = true;
                                                progressBar.setVisibility(View.GONE);
                                                display(name, row, isFromCharts);
                                            }
                                        });

                                    } else {
                                        isNextPage = false;
                                        isNewSearch = false;
                                        // An empty result goes to noAvailableFiles with row+1.
                                        // siteNo 1 retries the fetch as a chart playlist, and
                                        // siteNo 0 retries it as a plain search.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(isFromCharts) {
                                                    noAvailableFiles(1, row+1, name);
                                                } else {
                                                    noAvailableFiles(0, row+1, name);
                                                }
                                            }
                                        });
                                    }

                                } else {

                                    // For charts, name is given to YouTube's playlist extractor,
                                    // so it has to be a playlist link that extractor accepts.
                                    if(isFromCharts) {
                                        // New list objects replace the old ones instead of
                                        // clearing them, so this playlist's items start from index
                                        // 0. Because strStreamLinks is static, replacing it also
                                        // resets it for any other instance of this activity.
                                        strTitles = new ArrayList<>();
                                        strArtists = new ArrayList<>();
                                        strImgs = new ArrayList<>();
                                        strImgsForCover = new ArrayList<>();
                                        strStreamLinks = new ArrayList<>();
                                        // Paging is switched off while the playlist loads. Chart
                                        // lists are never paged by scrolling anyway, because the
                                        // scroll listener uses the isFromCharts extra read in
                                        // onCreate.
                                        isNewSearch = false;
                                        isNextPage = false;
                                        YoutubePlaylistExtractor extractor = (YoutubePlaylistExtractor) ServiceList.YouTube.getPlaylistExtractor(name);
                                        extractor.fetchPage();
                                        ListExtractor.InfoItemsPage<StreamInfoItem> playlist = extractor.getInitialPage();
                                        nextPage = playlist.getNextPage();
                                        isNextPage = false;

                                        for(final StreamInfoItem item:playlist.getItems()) {

                                            strStreamLinks.add(item.getUrl());
                                            strImgsForCover.add(item.getThumbnailUrl());
                                            strImgs.add(item.getThumbnailUrl());
                                            strTitles.add(item.getName());
                                            // Playlist items carry an uploader, so the artist is
                                            // the uploader name instead of text cut from the
                                            // title.
                                            strArtists.add(item.getUploaderName());
                                        }

                                        if(strStreamLinks.size() > 0) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    isNewSearch = true;
                                                    progressBar.setVisibility(View.GONE);
                                                    // Old rows go first. isNextPage was set false
                                                    // above, so display() rebuilds the adapter from
                                                    // index 0.
                                                    clearData();
                                                    display(name, row, isFromCharts);
                                                }
                                            });

                                        } else {
                                            isNewSearch = false;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(isFromCharts) {
                                                        noAvailableFiles(1, row+1, name);
                                                    } else {
                                                        noAvailableFiles(0, row+1, name);
                                                    }
                                                }
                                            });
                                        }
                                    } else {
                                        // First page of a plain search. The lists are replaced as
                                        // in the chart branch, and the same channel filter and
                                        // title-based artist rule as the next-page branch are
                                        // applied.
                                        strTitles = new ArrayList<>();
                                        strArtists = new ArrayList<>();
                                        strImgs = new ArrayList<>();
                                        strImgsForCover = new ArrayList<>();
                                        strStreamLinks = new ArrayList<>();

                                        YoutubeSearchExtractor extractor = (YoutubeSearchExtractor) ServiceList.YouTube.getSearchExtractor(name);
                                        extractor.fetchPage();
                                        ListExtractor.InfoItemsPage<InfoItem> playlist = extractor.getInitialPage();
                                        // This saved cursor is where the scroll listener's
                                        // next-page fetch will continue.
                                        nextPage = playlist.getNextPage();
                                        isNextPage = false;

                                        for(final InfoItem item:playlist.getItems()) {
                                            if(!(item instanceof ChannelInfoItem)) {

                                                strStreamLinks.add(item.getUrl());
                                                strImgsForCover.add(item.getThumbnailUrl());
                                                strImgs.add(item.getThumbnailUrl());
                                                strTitles.add(item.getName());
                                                if(item.getName().contains(" by ")) {
                                                    // When " by " appears twice, as in "Song by Band by
                                                    // Request", the split has three parts and
                                                    // "<unknown>" is stored. The " - " rule is not tried
                                                    // for such titles.
                                                    if(item.getName().split(" by ").length == 2) {
                                                        strArtists.add(item.getName().split(" by ")[1]);
                                                    } else {
                                                        strArtists.add("<unknown>");
                                                    }
                                                } else if(item.getName().contains(" - ")) {
                                                    strArtists.add(item.getName().split(" - ")[0]);
                                                } else {
                                                    strArtists.add("<unknown>");
                                                }
                                            }
                                        }

                                        if(strStreamLinks.size() > 0) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    isNewSearch = true;
                                                    progressBar.setVisibility(View.GONE);
                                                    // Rows from any earlier search are removed before
                                                    // display() rebuilds from index 0. clearData only
                                                    // empties songsItems and the view pool; the source
                                                    // lists were already replaced above.
                                                    clearData();
                                                    display(name, row, isFromCharts);
                                                }
                                            });

                                        } else {
                                            isNewSearch = false;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(isFromCharts) {
                                                        noAvailableFiles(1, row+1, name);
                                                    } else {
                                                        noAvailableFiles(0, row+1, name);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            } catch (ExtractionException e) {
                                // A failed fetch only hides the progress bar: there is no message
                                // and no retry, and the rows shown before stay on screen. Hiding
                                // the bar also lets the scroll listener try the next page again.
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }
                    };
                    getWebsiteThread.start();

                } else {
                    Toast.makeText(SearchResultActivity.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    private ProgressBar progressBar;
    private RecyclerView myRecyclerViewForSongs;

    ArrayList<String> strTitles;
    /**
     * Link count before a next-page fetch, set by the scroll listener. display() appends from this
     * index and tells the adapter about the range after it.
     */
    int currentSongsSize = 0;
    ArrayList<String> strArtists, videoId, strTimesApi;
    /**
     * Static, so one list is shared by every instance of this activity and outlives it. Index i
     * lines up with strTitles, strImgs, strImgsForCover and strArtists.
     */
    static ArrayList<String> strStreamLinks;
    /**
     * Rows bound to the adapter. The whole list goes to the player, and the item at pos is what
     * the save actions write.
     */
    ArrayList<SongsItem> songsItems;
    int currentNextPage = 1;

    /**
     * Passes the whole list and the tapped position to the player. The callers here pass strArtists
     * as totalTime.
     */
    void playOnlineClicked(int position, ArrayList<String> totalTime) {
        Intent intent = new Intent(SearchResultActivity.this, PlayerActivity.class);
        intent.putExtra("songItems", songsItems)
                .putExtra("pos", position)
                .putExtra("fromFragment", 0)
                .putExtra("totalTime", totalTime);
        startActivity(intent);
        // The fade pair replaces the default transition into the player screen.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Both lists hold the same thumbnail URL for each row. strImgs feeds the row images in
     * display(), while strImgsForCover is the image line written by the save and playlist actions.
     */
    ArrayList<String> strImgs, strImgsForCover;
    /**
     * Parallel arrays split line by line from the chart page; a row's title, artist and image
     * share an index.
     */
    String[] strTopArtists, strTopImgs, strTopTitles;
    ArrayList<File> audio;
    private SongsAdapter mAdapter;

    /**
     * Builds rows from the top-song arrays, each with an empty link. Tapping a row therefore
     * starts a search for its title and artist instead of playing it.
     */
    private void displayTopSongs(int row) {

        if(strTopImgs.length > 0) {

            // The loop runs to strTopImgs.length. If the title or artist arrays are shorter, the
            // index error is caught for each row past their end, so those rows are left out.
            for(int i = 0; i< strTopImgs.length; i++) {
                try {
                    songsItems.add(new SongsItem(".txt", strTopImgs[i],
                            R.drawable.default_song_icon, strTopTitles[i], strTopArtists[i], ""));
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }

            // A new adapter and new listeners are installed each time, replacing any
            // search-results adapter.
            mAdapter = new SongsAdapter(songsItems);
            myRecyclerViewForSongs.setAdapter(mAdapter);

            mAdapter.setOnItemClickListener(new SongsAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, View view) {
                    try {
                        progressBar.setVisibility(View.VISIBLE);
                        Toast.makeText(SearchResultActivity.this, R.string.searching, Toast.LENGTH_SHORT).show();
                        // The search text is the title, a space, then the artist; "Song" and
                        // "Band" give "Song Band". It is fetched as a fresh first-page search with
                        // row 0.
                        getYoutubeWebsite("", strTopTitles[position] + " " + strTopArtists[position], false, 0);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Toast.makeText(SearchResultActivity.this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                    } catch (RuntimeException e) {
                        Toast.makeText(SearchResultActivity.this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onMoreClick(int position, View view) {
                    try {
                        showPopup_topSongs(position, view);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Toast.makeText(SearchResultActivity.this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                    } catch (RuntimeException e) {
                        Toast.makeText(SearchResultActivity.this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            noAvailableFiles(1, row, "");
        }
    }

    /**
     * Popup for a result row. pos indexes songsItems and the parallel lists, and totalTime is
     * passed on to the player.
     */
    private void showPopup_songs(View v, final int pos, final ArrayList<String> totalTime) {
        PopupMenu popup = new PopupMenu(this, v);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.listen_now_item:
                        // Each action checks connectivity on its own. When offline it only shows a
                        // toast but still returns true, so the menu treats the click as handled.
                        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                        if(connectivityManager != null) {
                            try {
                                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                                boolean isConnected = activeNetwork != null
                                        && activeNetwork.isConnected();

                                if(isConnected) {
                                    playOnlineClicked(pos, totalTime);
                                } else {
                                    Toast.makeText(SearchResultActivity.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                        }
                        return true;

                    case R.id.add_to_songs_item:
                        ConnectivityManager connectivityManagerSongs = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                        if(connectivityManagerSongs != null) {
                            try {
                                NetworkInfo activeNetwork = connectivityManagerSongs.getActiveNetworkInfo();
                                boolean isConnected = activeNetwork != null
                                        && activeNetwork.isConnected();

                                if (isConnected) {
                                    progressBar.setVisibility(View.GONE);
                                    // The bound check skips the save when pos is past the end of
                                    // the cover list. With 5 covers, pos 4 saves and pos 5 does
                                    // nothing; songsItems.get(pos) is only reached once the check
                                    // passes.
                                    if (strImgsForCover.size() - 1 >= pos) {
                                        saveToSongs(strImgsForCover.get(pos), songsItems.get(pos));
                                    }
                                } else {
                                    Toast.makeText(SearchResultActivity.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                        }
                        return true;

                    case R.id.add_to_favorites_item:
                        ConnectivityManager connectivityManagerFav = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                        if(connectivityManagerFav != null) {
                            try {
                                NetworkInfo activeNetwork = connectivityManagerFav.getActiveNetworkInfo();
                                boolean isConnected = activeNetwork != null
                                        && activeNetwork.isConnected();

                                if (isConnected) {
                                    progressBar.setVisibility(View.GONE);
                                    if (strImgsForCover.size() - 1 >= pos) {
                                        addNewSongToFavourites(strImgsForCover.get(pos), songsItems.get(pos));
                                    }
                                } else {
                                    Toast.makeText(SearchResultActivity.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                        }
                        return true;

                    case R.id.add_to_playlist_item:
                        // The playlist is chosen in a dialog, and nothing is written until the
                        // user taps a playlist there.
                        dialogBoxPlaylist(pos);
                        return true;

                    case R.id.search_top_songs:

                        try {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(SearchResultActivity.this, R.string.searching, Toast.LENGTH_SHORT).show();
                            // Reads the chart arrays. If they were never filled, the access fails
                            // with a RuntimeException that is only logged, and nothing is
                            // searched.
                            getYoutubeWebsite("", strTopTitles[pos] + " " + strTopArtists[pos], false, 0);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }

                        return true;

                    default:
                        return false;
                }
            }
        });
        popup.inflate(R.menu.popupsearch_menu);
        popup.show();
    }


    /**
     * Every item in this popup does the same thing, a fresh search for the row's title and artist,
     * so the item id is never checked.
     */
    private void showPopup_topSongs(final int pos, View v) {
        PopupMenu popup = new PopupMenu(this, v);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                try {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(SearchResultActivity.this, R.string.searching, Toast.LENGTH_SHORT).show();
                    getYoutubeWebsite("", strTopTitles[pos] + " " + strTopArtists[pos], false, 0);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }

                return true;
            }
        });
        popup.inflate(R.menu.popuptopsongs_menu);
        popup.show();
    }

    /**
     * With isNextPage it adds rows from currentSongsSize to the end of strStreamLinks. Otherwise
     * it adds every link and sets a new adapter with fresh click handlers.
     */
    private void display(String search, int row, boolean isFromCharts) {

        // strStreamLinks sets the row count. Titles and artists are read at the same index, so a
        // row is only added when those lists reach that index.
        if(strStreamLinks.size() > 0) {

            if(isNextPage) {

                // Worked case: with 20 rows shown and 40 links now, i runs from 20 to 39, and 20
                // items are announced as inserted at position 20.
                for(int i = currentSongsSize; i < strStreamLinks.size(); i++) {
                    try {
                        // A row past the end of strImgs gets an empty image string instead of an
                        // index error. For example, 40 links with 38 images leave rows 38 and 39
                        // without a thumbnail.
                        if(i > strImgs.size() - 1) {
                            songsItems.add(new SongsItem(".txt", "", R.drawable.default_song_icon, strTitles.get(i), strArtists.get(i).replace("• null", ""), strStreamLinks.get(i)));
                        } else {
                            songsItems.add(new SongsItem(".txt", strImgs.get(i), R.drawable.default_song_icon, strTitles.get(i), strArtists.get(i).replace("• null", ""), strStreamLinks.get(i)));
                        }
                    } catch (NullPointerException e) {
                        // A failing row is logged and skipped, and the loop goes on with the next
                        // index.
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }

                }
                // Only the new range is announced, so rows already on screen are not rebound. This
                // relies on mAdapter having been set by an earlier full display.
                mAdapter.notifyItemRangeInserted(currentSongsSize, strStreamLinks.size() - currentSongsSize);

            } else {
                // Full rebuild from index 0. The first-page callers empty songsItems with
                // clearData() first; otherwise these rows would follow the old ones.
                for(int i = 0; i<strStreamLinks.size(); i++) {
                    try {
                        if(i > strImgs.size() - 1) {
                            songsItems.add(new SongsItem(".txt", "", R.drawable.default_song_icon, strTitles.get(i), strArtists.get(i).replace("• null", ""), strStreamLinks.get(i)));
                        } else {
                            songsItems.add(new SongsItem(".txt", strImgs.get(i), R.drawable.default_song_icon, strTitles.get(i), strArtists.get(i).replace("• null", ""), strStreamLinks.get(i)));
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }

                // A new adapter replaces the previous one, which is why the listener below has to
                // be attached again each time.
                mAdapter = new SongsAdapter(songsItems);
                myRecyclerViewForSongs.setAdapter(mAdapter);

                mAdapter.setOnItemClickListener(new SongsAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, View view) {
                        try {
                            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                            if(connectivityManager != null) {
                                try {
                                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                                    boolean isConnected = activeNetwork != null
                                            && activeNetwork.isConnected();

                                    if(isConnected) {
                                        playOnlineClicked(position, strArtists);
                                    } else {
                                        Toast.makeText(SearchResultActivity.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                } catch (RuntimeException e) {
                                    e.printStackTrace();
                                }
                            }

                        } catch (ArrayIndexOutOfBoundsException e) {
                            Toast.makeText(SearchResultActivity.this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                        } catch (RuntimeException e) {
                            Toast.makeText(SearchResultActivity.this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onMoreClick(int position, View view) {

                        try {
                            showPopup_songs(view, position, strArtists);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            Toast.makeText(SearchResultActivity.this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                        } catch (RuntimeException e) {
                            Toast.makeText(SearchResultActivity.this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

        } else {

            // siteNo follows the source, 1 for a chart playlist and 0 for a search, and row is
            // passed on unchanged.
            if(isFromCharts) {
                noAvailableFiles(1, row, search);
            } else {
                noAvailableFiles(0, row, search);
            }
        }
    }

    /**
     * Writes one playlist entry as a text file in path/urls, where path is a playlist directory
     * picked in dialogBoxPlaylist. The file has three lines: the stream URL, the item's time text,
     * and the image URL.
     */
    private void addNewSongToPlaylist(final String imgUrl, final SongsItem songsItem, final String path) {
        // The playlist root is made first. mkdir creates only one level, so the urls folder can
        // only be made inside a parent that already exists.
        File dir = new File(getApplicationContext().getFilesDir(), Constants.PLAYLIST_DIR);
        File urlDir = new File(path +"/urls");

        if(!dir.exists()) {
            dir.mkdir();
        }

        if(!urlDir.exists()) {
            urlDir.mkdir();
        }

        // The title becomes the file name after removing / and \ and turning newlines into spaces,
        // so "A/B\nC" becomes "AB C.txt". Two titles that clean to the same name count as one
        // entry.
        File file = new File(path +"/urls/"+songsItem.getSongTitle().replace("/", "").replace("\\", "").replace("\n", " ")+".txt");

        // An existing file is left untouched and reported as already in the playlist.
        if(!file.exists()) {

            try {
                FileWriter writer = new FileWriter(file);
                writer.append(songsItem.getSongUrl());
                writer.append("\n");
                writer.append(songsItem.getSongTime());
                writer.append("\n");
                writer.append(imgUrl);
                writer.flush();
                writer.close();
                // Set only after the write and close have both succeeded.
                MyApplication.shouldUpdatePlaylists = true;
                Toast.makeText(this, R.string.added_to_playlist, Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.error_occurred_while_adding_toplaylist, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.song_exists_in_playlist, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the same three-line file format as playlists, stored under FAVORITES_URL_DIR. An
     * existing file for the same cleaned title is kept and reported as already a favorite.
     */
    private void addNewSongToFavourites(final String imgUrl, final SongsItem songsItem) {
        File dirFile = new File(getApplicationContext().getFilesDir(), Constants.FAVORITES_URL_DIR);
        File file2 = new File(getApplicationContext().getFilesDir(), Constants.FAVORITES_URL_DIR);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        if(!file2.exists()) {
            file2.mkdir();
        }

        File urlFile = new File(getApplicationContext().getFilesDir() +"/"+ Constants.FAVORITES_URL_DIR +"/"+songsItem.getSongTitle().replace("/", "").replace("\\", "").replace("\n", " ")+".txt");

        if(!urlFile.exists()) {
            try {
                FileWriter writer = new FileWriter(urlFile);
                writer.append(songsItem.getSongUrl());
                writer.append("\n");
                writer.append(songsItem.getSongTime());
                writer.append("\n");
                writer.append(imgUrl);
                writer.flush();
                writer.close();
                MyApplication.shouldUpdateFavorites = true;
                Toast.makeText(SearchResultActivity.this, R.string.added_to_favorites, Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                Toast.makeText(SearchResultActivity.this, R.string.error_occurred_while_adding_tofavorites, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

        } else {
            Toast.makeText(SearchResultActivity.this, R.string.song_exists_in_favorites, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saves to the songs folder in the same file format but without an existence check, so a title
     * that was already saved is overwritten. Only a successful write advances the rating counter.
     */
    private void saveToSongs(final String imgUrl, final SongsItem songsItem) {
        File dir = new File(getApplicationContext().getFilesDir(), Constants.SONGS_URL_DIR);

        if(!dir.exists()) {
            dir.mkdir();
        }

        File songs = new File(getApplicationContext().getFilesDir() +"/"+ Constants.SONGS_URL_DIR +"/"+songsItem.getSongTitle().replace("/", "").replace("\\", "").replace("\n", " ")+".txt");

        try {
            FileWriter fileWriter = new FileWriter(songs);
            fileWriter.append(songsItem.getSongUrl());
            fileWriter.append("\n");
            fileWriter.append(songsItem.getSongTime());
            fileWriter.append("\n");
            fileWriter.append(imgUrl);
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write is not counted or reported as saved.
            return;
        }

        // runOnUiThread runs this at once when it is called on the UI thread, as it is from the
        // popup menu.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SearchResultActivity.this, R.string.added_to_songs_category, Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
                // Once the user has rated, rateState is true and the counter below is never
                // touched again.
                boolean enjoyingApp = getSharedPreferences("RateRef", MODE_PRIVATE).getBoolean("rateState", false);

                if(!enjoyingApp) {
                    // The counter reads -1 when unset, so saves give 0, 1, 2 and 3. The dialog
                    // opens on the fourth save, after which the counter is reset to -1 and the
                    // cycle starts over.
                    int appRound = getSharedPreferences("RoundRateRef", MODE_PRIVATE).getInt("roundRate", -1);
                    appRound++;
                    saveRoundForNewEnjoyApp(appRound);

                    if (appRound == 3) {
                        saveRoundForNewEnjoyApp(-1);
                        dialogBox();
                    }
                }

                MyApplication.shouldUpdateSongs = true;
            }
        });
    }

    /**
     * Retry gate for empty results. At row 3 or more the screen closes with a try-again toast;
     * below that, row goes up by one and the fetch runs again. Callers pass row+1, so a first
     * fetch at row 0 arrives here as 1 and retries at row 2, and a second empty result arrives as
     * 3 and closes the screen.
     */
    void noAvailableFiles(int siteNo, int row, String search) {
        switch (siteNo) {
            case 0 :
                if(row >= 3) {
                    try {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(this, R.string.try_again, Toast.LENGTH_SHORT).show();
                        finish();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Shown again, so the scroll listener stays blocked while the retry runs.
                    progressBar.setVisibility(View.VISIBLE);
                    row++;
                    // The plain-search retry passes search as the text to fetch, with an empty
                    // first argument.
                    getYoutubeWebsite("", search, false, row);
                }

                break;
            case 1 :
                if(row >= 3) {
                    try {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(this, R.string.try_again, Toast.LENGTH_SHORT).show();
                        finish();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    row++;
                    // Chart retries keep isFromCharts true, so search is again treated as a
                    // playlist link.
                    getYoutubeWebsite(search, search, true, row);
                }

                break;
            // Any other site code closes the screen without retrying.
            default :
                try {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(this, R.string.try_again, Toast.LENGTH_SHORT).show();
                    finish();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Checks connectivity, then starts a thread that only records getWebsiteUrl as currentSearch
     * and calls getNewWebsite, which starts its own fetch thread. getWebsiteUrl is the text that
     * is actually fetched.
     */
    void getYoutubeWebsite(@NonNull String searchQuery, String getWebsiteUrl, final boolean isFromCharts, final int row) {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if(connectivityManager != null) {
            try {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null
                        && activeNetwork.isConnected();

                if(isConnected) {
                    final Thread getWebsiteThread = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            currentSearch = getWebsiteUrl;
                            getNewWebsite(getWebsiteUrl, isFromCharts, false, row);

                        }
                    });
                    getWebsiteThread.start();

                } else {
                    Toast.makeText(SearchResultActivity.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scrapes a chart web page with Jsoup into the three top-song arrays, then shows them as rows
     * through displayTopSongs.
     */
    private void getTop100ITunes(final String chartLink, final int row) {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if(connectivityManager != null) {
            try {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null
                        && activeNetwork.isConnected();

                if(isConnected) {
                    final Thread getWebsiteThread = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            final StringBuilder builderArtist = new StringBuilder(), builderTitle = new StringBuilder(),
                                    builderImg = new StringBuilder();

                            try {
                                Document document = Jsoup.connect(chartLink).get();
                                // These attribute selectors compare the whole class attribute as
                                // one string. An element whose class list differs in any way, such
                                // as an extra class or a different order, is not matched.
                                Elements getTitles = document.select("div[class=\"song-name typography-label\"]");
                                Elements getArtist = document.select("div[class=\"by-line typography-caption\"]");
                                Elements getImg = document.select("div[class=\"song-index\"]");

                                // Each field goes into its own builder, one line per element.
                                // Titles, artists and images therefore line up only when the page
                                // lists them in the same order and count.
                                for(Element title : getTitles) {
                                    builderTitle.append(title.text());
                                    builderTitle.append("\n");
                                }

                                for(Element artist : getArtist) {
                                    builderArtist.append(artist.text());
                                    builderArtist.append("\n");
                                }

                                for(Element imgUrl : getImg) {
                                    // Takes the text after the first srcset=", then the second
                                    // comma-separated candidate, then the URL before its size
                                    // part. For srcset="a.jpg 1x, b.jpg 2x" this yields b.jpg.
                                    builderImg.append(imgUrl.html().split("srcset=\"")[1].split(", ")[1].split(" ")[0]);
                                    builderImg.append("\n");
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // Runs even after an IOException, using whatever the builders hold by
                            // then.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Splitting on newlines turns each builder back into one entry
                                    // per matched element.
                                    strTopArtists = builderArtist.toString().split("\n");
                                    strTopTitles = builderTitle.toString().split("\n");
                                    strTopImgs = builderImg.toString().split("\n");

                                    progressBar.setVisibility(View.GONE);
                                    // Old rows are cleared before displayTopSongs adds the chart
                                    // rows.
                                    clearData();
                                    displayTopSongs(row);
                                }
                            });
                        }
                    });
                    getWebsiteThread.start();

                } else {
                    Toast.makeText(SearchResultActivity.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empties the shown rows and the recycled view pool, then tells the adapter its data changed.
     * It does nothing when songsItems is already empty, and it leaves the source lists such as
     * strStreamLinks alone.
     */
    private void clearData() {
        if(songsItems.size() > 0) {
            songsItems.clear();
            audio.clear();

            // Clearing the pool drops cached row views, so views of removed rows are not reused
            // for new ones.
            myRecyclerViewForSongs.getRecycledViewPool().clear();

            try {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            } catch (RuntimeException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Star value from the rating bar; it only counts once isChoosedRating is true.
     */
    float choosenStars = 0;
    /**
     * isNewSearch gates paging on scroll, isNextPage tells display() to append instead of
     * rebuilding, and isChoosedRating records that the rating bar has been changed.
     */
    boolean isNewSearch = false, isNextPage = false, isChoosedRating = false;
    /**
     * Rating dialog opened by the save counter. Both rating outcomes store rateState true, which
     * stops the counter. Remind me later only dismisses the dialog, so the counter keeps running.
     */
    private void dialogBox() {  //Rating Dialog
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(SearchResultActivity.this);
                final View inflatteView = getLayoutInflater().inflate(R.layout.rate_app_dialog, null);

                Button buttonRemindMeLater = inflatteView.findViewById(R.id.remind_button);
                Button rateButton = inflatteView.findViewById(R.id.rate_button);
                RatingBar ratingBar = inflatteView.findViewById(R.id.rating_bar);

                ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                        isChoosedRating = true;
                        choosenStars = v;
                    }
                });

                mBuilder.setView(inflatteView);

                final AlertDialog mDialog = mBuilder.create();
                // Touches outside the dialog do not dismiss it.
                mDialog.setCanceledOnTouchOutside(false);
                if(mDialog.getWindow() != null) {
                    mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }

                buttonRemindMeLater.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialog.dismiss();
                    }
                });

                rateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Pressing rate without touching the stars only shows a hint toast.
                        if(isChoosedRating) {

                            // Above 3 stars, such as 4 or 5, opens the app's store page. 3 stars
                            // or fewer opens an email chooser for feedback, with device and build
                            // details in the message body.
                            if(choosenStars > 3) {
                                saveEnjoyAppState(true);
                                mDialog.dismiss();

                                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.lanrivan.freemusic_unlimitedmusic");
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(goToMarket);
                            } else {
                                saveEnjoyAppState(true);
                                mDialog.dismiss();

                                Intent mIntent = new Intent(Intent.ACTION_SEND);
                                mIntent.setType("text/email");
                                mIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@example.com"});
                                mIntent.putExtra(Intent.EXTRA_SUBJECT, "Sample Music Player Feedback");
                                mIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n\n------------------------------------------------------------\n" +
                                        "Please do not remove below details, we are using it for debug purpose\n\n" +
                                        "OS Version: " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")" + "\n\n" +
                                        "OS API Level: " + Build.VERSION.SDK_INT + "\n\n" +
                                        "Device: " + Build.DEVICE + "\n\n" +
                                        "Model (and Product): " + Build.MODEL + " (" + Build.PRODUCT + ")" + "\n\n" +
                                        "Version code: " + BuildConfig.VERSION_CODE + "\n\n\n\n" +
                                        "Sincerely, Sample Music Player Team");
                                startActivity(Intent.createChooser(mIntent, "Choose email to send us a feedback:"));
                            }
                        } else {
                            Toast.makeText(SearchResultActivity.this, R.string.give_us_stars, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                mDialog.show();
            }
        });
    }

    /**
     * Dialog that lists every entry in the playlist directory as a target for the row at
     * positionClicked.
     */
    private void dialogBoxPlaylist(final int positionClicked) {  //Dialog add to Playlist
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        final View inflatteView = getLayoutInflater().inflate(R.layout.addsong_dialog, null);

        // listFiles returns null when the directory does not exist or cannot be read, and that
        // case is handled below as having no playlists.
        final File[] playlistFile = new File(getApplicationContext().getFilesDir()+"/"+ Constants.PLAYLIST_DIR).listFiles();

        ArrayList<ListItem> playlistName = new ArrayList<>();

        if(playlistFile == null) {
            Toast.makeText(this, R.string.playlist_needed, Toast.LENGTH_SHORT).show();
            return;
        }

        if(playlistFile.length > 0) {
            for (File aPlaylistFile : playlistFile) {
                playlistName.add(new ListItem(aPlaylistFile.getName()));
            }

            RecyclerView chooseRecyclerView = inflatteView.findViewById(R.id.addSongToPlaylistRecycler);
            chooseRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Screen height in pixels divided by density gives dp, and that number is then set as
            // the list's height in pixels; for example, 2400 / 3.0 = 800.
            float dp = metrics.heightPixels/metrics.density;
            ViewGroup.LayoutParams layoutParams = chooseRecyclerView.getLayoutParams();
            layoutParams.height = (int) dp;
            chooseRecyclerView.setLayoutParams(layoutParams);
            Button buttonCancel = inflatteView.findViewById(R.id.cancel_button);
            // The adapter gets the names in listFiles order, so a tapped index maps back to
            // playlistFile[position].
            ListAdapter adapter = new ListAdapter(playlistName);
            chooseRecyclerView.setAdapter(adapter);
            mBuilder.setView(inflatteView);

            final AlertDialog mDialog = mBuilder.create();
            mDialog.setCanceledOnTouchOutside(false);
            if(mDialog.getWindow() != null) {
                mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            adapter.setOnItemClickListener(new ListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(final int position) {
                        try {
                            // Reads the cover and row at positionClicked. A bad index is a
                            // RuntimeException and shows an error toast instead.
                            addNewSongToPlaylist(strImgsForCover.get(positionClicked), songsItems.get(positionClicked),
                                    playlistFile[position].getPath());
                        } catch (RuntimeException e) {
                            Toast.makeText(SearchResultActivity.this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                        }
                    // The dialog closes whether or not the add succeeded.
                    mDialog.dismiss();
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialog.dismiss();
                }
            });

            mDialog.show();

        } else {
            Toast.makeText(this, R.string.playlist_needed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * apply() writes to disk in the background, but later reads in this process see the new value
     * at once.
     */
    private void saveEnjoyAppState(boolean isLiked) {
        SharedPreferences.Editor editor = getSharedPreferences("RateRef", MODE_PRIVATE).edit();
        editor.putBoolean("rateState", isLiked);
        editor.apply();
    }

    /**
     * Stores the save counter read in saveToSongs; -1 is its reset value.
     */
    private void saveRoundForNewEnjoyApp(int roundNew) {
        SharedPreferences.Editor editor = getSharedPreferences("RoundRateRef", MODE_PRIVATE).edit();
        editor.putInt("roundRate", roundNew);
        editor.apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so it gets the same fade exit.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        // True is returned for every item, so no item falls through to default handling.
        return true;
    }

    @Override
    public void onBackPressed() {
        // finish() is called directly instead of super.onBackPressed(), and the fade below is
        // applied to this exit.
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}

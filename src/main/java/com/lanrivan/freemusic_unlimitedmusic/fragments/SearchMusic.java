/*
 * Builds the music search tab: a three-page auto-advancing slider of chart playlists, a grid of
 * trending entries loaded from a YouTube playlist, and a toolbar search box with live suggestions.
 * onCreateView inflates the layout once and caches it in rootView; later calls reuse that view. It
 * also starts the slider timer and a background thread that fills the grid, whose taps open
 * PlayerActivity. onCreateOptionsMenu wires the search box: typing calls getYoutubeAutocomplete,
 * and submitting, like tapping a chart or a suggestion, opens SearchResultActivity. The activity
 * field doubles as a liveness flag: onDestroy nulls it, and the loader thread, timer task and
 * network callbacks check it before touching the UI.
 */
package com.lanrivan.freemusic_unlimitedmusic.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.lanrivan.freemusic_unlimitedmusic.MainActivity;
import com.lanrivan.freemusic_unlimitedmusic.MyApplication;
import com.lanrivan.freemusic_unlimitedmusic.R;
import com.lanrivan.freemusic_unlimitedmusic.activities.PlayerActivity;
import com.lanrivan.freemusic_unlimitedmusic.activities.SearchResultActivity;
import com.lanrivan.freemusic_unlimitedmusic.adapters.AutocompleteAdapter;
import com.lanrivan.freemusic_unlimitedmusic.adapters.ChartsAdapter;
import com.lanrivan.freemusic_unlimitedmusic.adapters.TopSearchAdapter;
import com.lanrivan.freemusic_unlimitedmusic.items.SongsChartItem;
import com.lanrivan.freemusic_unlimitedmusic.items.SongsItem;
import com.lanrivan.freemusic_unlimitedmusic.items.TopSearchItem;
import com.lanrivan.freemusic_unlimitedmusic.newPipeDownloader.DownloaderTestImpl;
import com.lanrivan.freemusic_unlimitedmusic.util.Constants;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.schabi.newpipe.extractor.ListExtractor;
import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.ServiceList;
import org.schabi.newpipe.extractor.services.youtube.extractors.YoutubePlaylistExtractor;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

/**
* 搜索音乐 的碎片
*/
public class SearchMusic extends Fragment {
    /**
     * Host activity, set in onCreateView and cleared in onDestroy; every background path reads it
     * as the signal that the UI still exists.
     */
    private Activity activity;


    /**
     * Appended as the key parameter of each autocomplete request built in getYoutubeAutocomplete.
     */
    private static String GOOGLE_YOUTUBE_API_KEY2 = "YOUR_YOUTUBE_API_KEY_2";
    private static String GOOGLE_YOUTUBE_API_KEY3 = "YOUR_YOUTUBE_API_KEY_3";
    private static String SOUNDCLOUD_CLIENT_ID = "YOUR_SOUNDCLOUD_CLIENT_ID";
    ArrayList<SongsChartItem> songsChartItems;
    private NestedScrollView nestedScrollViewTopLayout;
    FloatingActionButton searchSongsBtn;

    /**
     * Cached layout; non-null after the first onCreateView, which makes later calls reuse it
     * instead of rebuilding the slider, grid and timer.
     */
    private View rootView = null;

    private RecyclerView autoCompleteRecyclerView;
    private AutocompleteAdapter autocompleteAdapter;
    private SearchView searchView;
    /**
     * One list object, cleared and refilled on each suggestion response and handed to each new
     * AutocompleteAdapter.
     */
    private ArrayList<String> suggestions;
    RequestQueue mRequestQueue;
    private ArrayList<TopSearchItem> topSearchItems;
    private ViewPager viewPager;
    /**
     * Playlist addresses for the slider pages; index i must describe the same chart as
     * topSearchItems.get(i), because a tap on page i reads both.
     */
    private String[] topChartsUrls;
    /**
     * Drives SliderTimer; cancelled in onDestroy so its background thread does not outlive the
     * fragment.
     */
    private Timer timer;

    // 创建视图
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds the view tree and its listeners; a second call falls to the
        // else branch and returns the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_music, container, false);
            activity = getActivity();
            Context context = getContext();
            // When music is unavailable the bare layout is returned before setHasOptionsMenu is
            // reached, so no options menu is created and the fields it relies on are never needed.
            if (MainActivity.musicAvailability.equals(Constants.NOT_AVAILABLE)) {
                return rootView;
            }
            topChartsUrls = new String[]{"https://www.youtube.com/playlist?list=PL4fGSI1pDJn5kI81J1fYWK5eZRl1zJ5kM",
                    getString(R.string.top_country_url), "https://www.youtube.com/playlist?list=PL4fGSI1pDJn4yJqSz9Hfh_ViCWSEcc_sU"};
            // Queue used by getYoutubeAutocomplete for suggestion requests.
            mRequestQueue = Volley.newRequestQueue(activity);
            autoCompleteRecyclerView = rootView.findViewById(R.id.search_autocompleteRecyclerView);
            autoCompleteRecyclerView.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            autoCompleteRecyclerView.setLayoutManager(linearLayoutManager);
            suggestions = new ArrayList<>();
            // Looked up in the activity's view hierarchy, not in rootView, so the button belongs
            // to the host screen; onCreateOptionsMenu and the search listeners show and hide it.
            searchSongsBtn = activity.findViewById(R.id.searchSongBtn);

            ProgressBar progressBar = rootView.findViewById(R.id.progressBarSearch);
            // Enables onCreateOptionsMenu, which dereferences searchSongsBtn and
            // nestedScrollViewTopLayout, so those fields must be assigned before the menu is
            // built.
            setHasOptionsMenu(true);

            nestedScrollViewTopLayout = rootView.findViewById(R.id.top_layout_scrollview);

            songsChartItems = new ArrayList<>();
            topSearchItems = new ArrayList<>();

            TextView trendingArtistTxt = rootView.findViewById(R.id.trending_artiststxt);

            trendingArtistTxt.setTextColor(Constants.artistColor);

            TextView moreArtistsBtn = rootView.findViewById(R.id.moreartists_btn);

                // Opens the full trending playlist in SearchResultActivity; isFromCharts true with
                // the playlist address in urlResult, unlike a text search, which sends the query
                // there with isFromCharts false.
                moreArtistsBtn.setOnClickListener(v -> {
                    Intent intent = new Intent(activity, SearchResultActivity.class);
                    intent.putExtra("urlResult", "https://www.youtube.com/watch?v=Jtauh8GcxBY&list=PLYVjGTi85afp-8bd9BYKVegHuiM3oOzzn")
                            .putExtra("searchResult", "").putExtra("isFromCharts", true).putExtra("toolbarTitle", "Trending Artists");
                    startActivity(intent);
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                });

            // The order here must match topChartsUrls.
            topSearchItems.add(new TopSearchItem("Top Music Videos", "Hot Global Music Videos"));
            topSearchItems.add(new TopSearchItem(getString(R.string.top_country_music), getString(R.string.top_country_description)));
            topSearchItems.add(new TopSearchItem("Weekly Top Music", "Hit Songs This Week"));
            TopSearchAdapter topSearchAdapter = new TopSearchAdapter(topSearchItems, activity);

            viewPager = rootView.findViewById(R.id.view_pager_top);
            viewPager.setAdapter(topSearchAdapter);

            TabLayout tabLayout = rootView.findViewById(R.id.indicator);
            // Passing true lets the tab indicator follow adapter changes.
            tabLayout.setupWithViewPager(viewPager, true);
            timer = new Timer();
            // First slide change after 4 seconds, then every 6 seconds; the task runs on the Timer
            // thread, which is why SliderTimer posts its work to the UI thread.
            timer.scheduleAtFixedRate(new SliderTimer(), 4000, 6000);

            topSearchAdapter.setOnItemClickListener(new ChartsAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent(activity, SearchResultActivity.class);
                    // The position indexes both topChartsUrls and topSearchItems.
                    intent.putExtra("urlResult", topChartsUrls[position]).putExtra("searchResult", "").putExtra("isFromCharts", true).putExtra("toolbarTitle", topSearchItems.get(position).getText());
                    startActivity(intent);
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });

            // Runs after the grid views exist in rootView, since the loader looks them up there
            // when results arrive.
            loadTrendingArtists(progressBar);
        } else {  // 创建视图，根据需使用
            // A pending change flagged elsewhere in MyApplication; the flag is reset here so only
            // one recreation acts on it.
            if (MyApplication.shouldUpdateSearchMusic) {  // 根据配置更改
                MyApplication.shouldUpdateSearchMusic = false;
                if (MainActivity.musicAvailability.equals(Constants.NOT_AVAILABLE)) {
                    // A fresh, unwired layout replaces the cached one, so the slider, grid and
                    // search listeners built earlier are no longer on screen.
                    rootView = inflater.inflate(R.layout.fragment_search_music, container, false);
                    return rootView;
                }
                ((ViewGroup) container.getParent()).removeView(rootView);
                activity = getActivity();
            } else {
                // 删除rootView从它的父布局
                // 这被视为加载的缓存碎片，所以我们不删除它。
                ((ViewGroup) container.getParent()).removeView(rootView);
                activity = getActivity();
            }
        }

        // 返回视图
        return rootView;
    }

    /**
     * Fills the trending grid off the main thread, because the playlist fetch is network I/O,
     * which Android refuses on the UI thread. The results are then applied through runOnUiThread.
     */
    private void loadTrendingArtists(ProgressBar progressBar){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The extractor library needs a downloader registered before any extractor can
                    // fetch.
                    NewPipe.init(DownloaderTestImpl.getInstance());
                    YoutubePlaylistExtractor extractor = (YoutubePlaylistExtractor) ServiceList.YouTube
                            .getPlaylistExtractor("https://www.youtube.com/watch?v=Jtauh8GcxBY&list=PLYVjGTi85afp-8bd9BYKVegHuiM3oOzzn");
                    // fetchPage must complete before getInitialPage can return items.
                    extractor.fetchPage();
                    ListExtractor.InfoItemsPage infoItemsPage = extractor.getInitialPage();
                    // Three parallel lists plus songsItems; index i in each describes the same
                    // playlist entry, and the grid loop relies on that alignment.
                    ArrayList<String> thumbnailUrls = new ArrayList<>();
                    ArrayList<String> nameList = new ArrayList<>();
                    ArrayList<String> artistNameList = new ArrayList<>();

                    ArrayList<SongsItem> songsItems = new ArrayList<>();
                    // At most six items are taken. The grid loop below indexes these lists by
                    // child position, and stops at whichever ends first, the grid or the items.
                    if (infoItemsPage.getItems().size() > 6) {
                        for (int i = 0; i < 6; i++) {
                            StreamInfoItem item = (StreamInfoItem) infoItemsPage.getItems().get(i);
                            thumbnailUrls.add(item.getThumbnailUrl());
                            nameList.add(item.getName());
                            artistNameList.add(item.getUploaderName());
                            songsItems.add(new SongsItem(".txt", item.getThumbnailUrl(), R.drawable.default_song_icon, item.getName(), item.getUploaderName(), item.getUrl()));
                        }
                    }else {
                        // Covers six or fewer items; for example, with four items all four are
                        // taken and grid cells from index four on keep their layout contents.
                        for (StreamInfoItem item : (List<StreamInfoItem>)infoItemsPage.getItems()){
                            thumbnailUrls.add(item.getThumbnailUrl());
                            nameList.add(item.getName());
                            artistNameList.add(item.getUploaderName());
                            songsItems.add(new SongsItem(".txt", item.getThumbnailUrl(), R.drawable.default_song_icon, item.getName(), item.getUploaderName(), item.getUrl()));
                        }
                    }

                    // Skips UI work if onDestroy already cleared activity while the fetch was
                    // running.
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    // Each grid child must be a CardView whose first child is a
                                    // RelativeLayout holding a TextView then a CircleImageView;
                                    // any other structure throws a ClassCastException here, which
                                    // the catch below only logs.
                                    GridLayout artistsGridLayout = rootView.findViewById(R.id.gridLayoutArtists);
                                    int count = artistsGridLayout.getChildCount();
                                    for (int j = 0; j < count && j < nameList.size(); j++) {
                                        CardView cardView = (CardView) artistsGridLayout.getChildAt(j);
                                        cardView.setBackgroundColor(Constants.backgroundColor);
                                        RelativeLayout relativeLayout = (RelativeLayout) cardView.getChildAt(0);
                                        relativeLayout.setBackgroundColor(Constants.backgroundColor);
                                        TextView artistName = (TextView) relativeLayout.getChildAt(0);
                                        artistName.setTextColor(Constants.artistColor);
                                        artistName.setText(nameList.get(j));
                                        CircleImageView artistImg = (CircleImageView) relativeLayout.getChildAt(1);
                                        Picasso.get().load(thumbnailUrls.get(j)).into(artistImg);
                                        // A copy of the loop index that the click listener
                                        // captures, since Java lambdas and anonymous classes can
                                        // only capture effectively final locals.
                                        int pos = j;
                                        relativeLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent playSongIntent = new Intent(activity, PlayerActivity.class);
                                                // The player receives the whole list and the tapped
                                                // index, so it can move through the other trending
                                                // entries; artistNameList travels under the
                                                // totalTime key.
                                                playSongIntent.putExtra("songItems", songsItems).putExtra("pos", pos)
                                                        .putExtra("fromFragment", 0).putExtra("totalTime", artistNameList);
                                                startActivity(playSongIntent);
                                                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                            }
                                        });
                                    }

                                    // The grid is shown only after its cells are filled.
                                    artistsGridLayout.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Failure path: hides the spinner and styles every cell with the current
                    // colors, but fills no names or images.
                    try {
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    GridLayout artistsGridLayout = rootView.findViewById(R.id.gridLayoutArtists);
                                    int count = artistsGridLayout.getChildCount();
                                    for (int j = 0; j < count; j++) {
                                        CardView cardView = (CardView) artistsGridLayout.getChildAt(j);
                                        RelativeLayout relativeLayout = (RelativeLayout) cardView.getChildAt(0);
                                        relativeLayout.setBackgroundColor(Constants.backgroundColor);
                                        TextView artistName = (TextView) relativeLayout.getChildAt(0);
                                        artistName.setTextColor(Constants.artistColor);
                                        // Replaces any earlier listener with one that does
                                        // nothing, so tapping an unfilled cell has no effect.
                                        relativeLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        });
                                    }
                                }
                            });
                        }
                    } catch (Exception ec) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    // 更改用户可见的提示
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Forwards the hint first so the framework records the new visibility before the refresh
        // below.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {  // 碎片对用户可见
            if (getView() != null && getFragmentManager() != null) {
                // Detaching and reattaching forces onCreateView to run again, which handles the
                // cached view and the shouldUpdateSearchMusic flag; this happens only when the
                // fragment is already resumed and has a view.
                if (isResumed()) {  // 如果碎片可见，更新
                    getFragmentManager()
                            .beginTransaction()
                            .detach(this)
                            .attach(this)
                            .commit();
                }
            }
        }
    }

    // 创建选项菜单
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.searchmusic_menu, menu);

        // 设置搜索点击监听器
        searchSongsBtn.setOnClickListener(v -> menu.performIdentifierAction(R.id.action_searchmusic, 0));

        MenuItem item = menu.findItem(R.id.action_searchmusic);

        // wrap returns a drawable that DrawableCompat can tint on all API levels; the tint follows
        // Constants.tabTextColor like the text colors below.
        Drawable drawable = DrawableCompat.wrap(ResourcesCompat.getDrawable(getResources(), R.drawable.searchmusic, null));
        DrawableCompat.setTint(drawable, Constants.tabTextColor);

        item.setIcon(drawable);
        searchView = (SearchView) item.getActionView();
        // The text field inside the appcompat SearchView is reached by its library id so its
        // colors can be set.
        EditText editText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        editText.setHintTextColor(Constants.tabTextColor);
        editText.setAlpha(0.5f);
        editText.setTextColor(Constants.tabTextColor);
        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchView.setQueryHint("Search for music...");

        searchView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (autoCompleteRecyclerView != null) {
                    autoCompleteRecyclerView.setVisibility(View.GONE);
                    nestedScrollViewTopLayout.setVisibility(View.VISIBLE);
                    searchSongsBtn.show();
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting restores the chart layout, then starts a text search only when music
                // is available.
                if (activity != null) {
                    nestedScrollViewTopLayout.setVisibility(View.VISIBLE);
                    autoCompleteRecyclerView.setVisibility(View.GONE);
                    searchSongsBtn.show();
                    if(activity != null) {
                        if (!MainActivity.musicAvailability.equals(Constants.NOT_AVAILABLE)) {
                            Intent intent = new Intent(activity, SearchResultActivity.class);
                            intent.putExtra("urlResult", query).putExtra("searchResult", "").putExtra("isFromCharts", false).putExtra("toolbarTitle", query);
                            startActivity(intent);
                            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    }
                }
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (activity != null) {
                    // Any text change, including clearing the box, hides the charts and the
                    // button; they come back only on submit, on a suggestion tap or when the
                    // search view detaches.
                    nestedScrollViewTopLayout.setVisibility(View.GONE);
                    searchSongsBtn.hide();
                    // Empty text sends no request, so the last suggestions stay as they were.
                    if (!newText.equals("")) {
                        getYoutubeAutocomplete(newText);
                        if (newText.length() == 0) {
                            autoCompleteRecyclerView.setVisibility(View.GONE);
                        } else {
                            // Until a newer response arrives, the adapter from an earlier query is
                            // narrowed to the new text, so the list reacts at once.
                            if (autocompleteAdapter != null) {
                                autocompleteAdapter.filter(newText);
                                autoCompleteRecyclerView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Requests search suggestions for the query and shows them in autoCompleteRecyclerView. It is
     * called once per text change; stale responses are dropped in onResponse.
     */
    private void getYoutubeAutocomplete(String query) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            try {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                // Offline requests are not sent; a toast is shown instead.
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The host can be overridden through the suggest.url system property;
                            // the query is URI-encoded so spaces and symbols survive in the
                            // address.
                            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET,
                                    System.getProperty("suggest.url", "https://suggestqueries.google.com") + "/complete/search?hl=en&ds=yt&client="
                                            + "youtube" + "&hjson=t&cp=1&q=" + Uri.encode(query) + "&key=" + GOOGLE_YOUTUBE_API_KEY2
                                            + "&callback=?", null,
                                    new Response.Listener<JSONArray>() {
                                        @Override
                                        public void onResponse(JSONArray response) {
                                            // Volley delivers this callback on the main thread, so
                                            // views can be changed here directly.
                                            try {
                                                // Responses arrive after the user may have left,
                                                // or typed on. Results are shown only while the
                                                // fragment still holds an activity, the search view
                                                // is still on screen and still holds this query.
                                                if (activity != null && searchView.isAttachedToWindow()
                                                        && query.equals(searchView.getQuery().toString())) {
                                                    suggestions.clear();
                                                    String data = response.toString();
                                                    // Suggestions are cut out of the response text
                                                    // rather than read as JSON. For example, with text
                                                    // ["ab",["ab cd",0],["ab ef",0],{…}], the part
                                                    // before the first brace splits on quotes into [,
                                                    // ab, ,[, ab cd, ,0],[, ab ef, ,0],. Indexes 3 and 5
                                                    // then give "ab cd" and "ab ef".
                                                    String beforeObject = data.split("\\{")[0];
                                                    String[] pieces = beforeObject.split("\"");
                                                    for (int j = 3; j < pieces.length; j += 2) {
                                                        suggestions.add(pieces[j]);
                                                    }
                                                    // A new adapter is created per non-empty response,
                                                    // and its click listener is set again each time.
                                                    if (!suggestions.isEmpty()) {
                                                        autocompleteAdapter = new AutocompleteAdapter(activity, suggestions);
                                                        autoCompleteRecyclerView.setAdapter(autocompleteAdapter);
                                                        autoCompleteRecyclerView.setVisibility(View.VISIBLE);
                                                        autocompleteAdapter.setOnItemClickListener(new AutocompleteAdapter.OnItemClickListener() {
                                                            @Override
                                                            public void onItemClick(String suggestion) {
                                                                if (activity != null) {
                                                                    nestedScrollViewTopLayout.setVisibility(View.VISIBLE);
                                                                    autoCompleteRecyclerView.setVisibility(View.GONE);
                                                                    searchSongsBtn.show();
                                                                    Intent intent = new Intent(activity, SearchResultActivity.class);
                                                                    intent.putExtra("urlResult", suggestion).putExtra("searchResult", "").putExtra("isFromCharts", false).putExtra("toolbarTitle", suggestion);
                                                                    startActivity(intent);
                                                                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                                                }
                                                            }
                                                        });
                                                    } else {
                                                        // A response with no suggestions hides the list
                                                        // instead of showing an empty one.
                                                        autoCompleteRecyclerView.setVisibility(View.GONE);
                                                    }
                                                }
                                            } catch (RuntimeException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    error.printStackTrace();
                                }
                            });
                            // Volley runs the request on its own threads; the thread above only
                            // adds it to the queue.
                            mRequestQueue.add(jsonArrayRequest);
                        }
                    }).start();
                } else {
                    // Shown on the UI thread because text changes arrive there.
                    Toast.makeText(activity, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the activity is the signal the background loader and the Volley callbacks
        // check before touching the UI. The slider timer and its thread end here.
        activity = null;
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Advances the slider by one page per tick, wrapping from the third page (index 2) back to the
     * first: 0, 1, 2, 0, and so on.
     */
    private class SliderTimer extends TimerTask {

        @Override
        public void run() {
            // Once onDestroy has cleared activity, the task cancels itself instead of posting to a
            // dead UI.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The limit 2 is the last index of the three pages added in onCreateView;
                        // a different page count needs this bound changed too.
                        if (viewPager.getCurrentItem() < 2) {
                            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                        } else {
                            viewPager.setCurrentItem(0);
                        }
                    }
                });
            } else {
                cancel();
            }
        }
    }
}

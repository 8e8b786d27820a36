/*
 * Shows an info screen with two lists. The first holds the app name with its installed version, an
 * external profile link and a store link; the second holds terms-of-use and privacy rows. onCreate
 * styles the page and passes both RecyclerViews to displaySettings, which reads the version name,
 * builds row items on a worker thread, then attaches adapters and click listeners on the UI
 * thread. Clickable rows open a web address with an ACTION_VIEW intent, while the first row of the
 * first list does nothing when tapped.
 */
package com.lanrivan.freemusic_unlimitedmusic.activities.Settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrivan.freemusic_unlimitedmusic.R;
import com.lanrivan.freemusic_unlimitedmusic.adapters.Settings.SettingsAdapter;
import com.lanrivan.freemusic_unlimitedmusic.items.Settings.SettingsItem;
import com.lanrivan.freemusic_unlimitedmusic.util.Constants;

import java.util.ArrayList;

public class InfoSettingsActivity extends AppCompatActivity {
    /**
     * Row data for the first list; its index order (name, profile, share) matches the click switch
     * below.
     */
    ArrayList<SettingsItem> settingsGeneralItems;
    /**
     * Row data for the second list, terms first and then privacy.
     */
    ArrayList<SettingsItem> settingsOtherItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the inflated views use this theme.
        setTheme(R.style.DarkTheme);
        setContentView(R.layout.activity_info_settings);
        RecyclerView generalRecyclerView = findViewById(R.id.recyclerview_general);
        RecyclerView otherRecyclerView = findViewById(R.id.recyclerview_other);
        // Background colors come from Constants and are read once here at creation.
        generalRecyclerView.setBackgroundColor(Constants.listColor);
        otherRecyclerView.setBackgroundColor(Constants.listColor);
        LinearLayoutManager generalLayoutManager = new LinearLayoutManager(this);
        LinearLayoutManager otherLayoutManager = new LinearLayoutManager(this);
        generalRecyclerView.setLayoutManager(generalLayoutManager);
        otherRecyclerView.setLayoutManager(otherLayoutManager);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is set on the toolbar and again on the installed action bar, which manages the
        // title after setSupportActionBar.
        toolbar.setTitle(getString(R.string.info));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.info));
            // The back arrow is tinted with the title color before it becomes the up indicator.
            Drawable drawable = getDrawable(R.drawable.ic_arrow_back_vector);
            DrawableCompat.setTint(drawable, Constants.tabTextColor);
            getSupportActionBar().setHomeAsUpIndicator(drawable);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setTitleTextColor(Constants.tabTextColor);
        RelativeLayout relativeLayout = findViewById(R.id.activitysettings_layout);
        relativeLayout.setBackgroundColor(Constants.backgroundColor);

        NestedScrollView nestedScrollLayout = findViewById(R.id.nested_scroll_layout);
        nestedScrollLayout.setBackgroundColor(Constants.backgroundColor);

        // Runs after the layout managers are set, so adapters can be attached right away.
        displaySettings(generalRecyclerView, otherRecyclerView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves as the back key, and returning true consumes the event.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void displaySettings(RecyclerView generalRecyclerView, RecyclerView otherRecyclerView) {

        // Fallback label used only if the package lookup throws; otherwise the installed
        // versionName replaces it.
        String version = "1.2.4";
        try {
            // Looking up this app's own package with flags 0 returns basic package info, which
            // includes versionName.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the stack trace is printed and the fallback label stays.
            e.printStackTrace();
        }

        // Row order sets the click positions: 0 is the name, 1 the profile and 2 share.
        final String[] general = {"Music Player", getString(R.string.follow_us), getString(R.string.share_appOrg)};
        final String[] other = {getString(R.string.terms_of_use), getString(R.string.privacy)};

        // The first row's description is the version label string, a colon, a space and the
        // version name. The share row's description is empty and hidden by the matching false
        // flag.
        final String[] general_description = {getString(R.string.version) + ": " + version, "Twitter", ""};
        final boolean[] general_description_visible = {true, true, false};

        settingsGeneralItems = new ArrayList<>();
        settingsOtherItems = new ArrayList<>();
        // Items are built on a worker thread, while adapters and listeners are created inside
        // runOnUiThread because views must be changed on the main thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                for (int i = 0; i < general.length; i++) {
                    settingsGeneralItems.add(new SettingsItem(general[i], "", general_description[i], "", 0, general_description_visible[i], false, false, false, false, false, false, false));
                }

                for (int i = 0; i < other.length; i++) {
                    // Second-list rows carry only a title; their descriptions are empty with the
                    // visibility flag false.
                    settingsOtherItems.add(new SettingsItem(other[i], "", "", "", 0, false, false, false, false, false, false, false, false));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SettingsAdapter mSettingsGeneralAdapter = new SettingsAdapter(settingsGeneralItems);
                        SettingsAdapter mSettingsOtherAdapter = new SettingsAdapter(settingsOtherItems);
                        generalRecyclerView.setAdapter(mSettingsGeneralAdapter);
                        otherRecyclerView.setAdapter(mSettingsOtherAdapter);

                        mSettingsGeneralAdapter.setOnItemClickListener(new SettingsAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position, ConstraintLayout clickedConstraintLayout) {
                                switch (position) {
                                    // Position 0, the name and version row, has no action.
                                    case 0:
                                        break;
                                    case 1:
                                        // ACTION_VIEW on a web address starts whichever app
                                        // handles it. If none exists, ActivityNotFoundException is
                                        // caught and only logged, so the tap shows nothing.
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                                    .parse("https://twitter.com/example_account"));
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 2:
                                        try {
                                            // Opens the store listing for this app's package id as
                                            // a web address, with the same catch-and-log handling.
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.lanrivan.freemusic_unlimitedmusic"));

                                            startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                }

                            }

                            @Override
                            public void onSwitchClick(int position, ConstraintLayout clickedConstraintLayout) { }

                            @Override
                            public void onChildSwitchClick(int position) { }

                            @Override
                            public void onChildItemClick(int position) { }
                        });

                        mSettingsOtherAdapter.setOnItemClickListener(new SettingsAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position, ConstraintLayout clickedConstraintLayout) {
                                switch (position) {
                                    case 0:
                                    // The terms row uses the same ACTION_VIEW pattern and logs an
                                    // ActivityNotFoundException.
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.google.com/document/d/EXAMPLE_DOCUMENT_ID/edit?usp=sharing"));
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                    case 1:
                                        // The privacy row uses the same pattern as position 0.
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                                    .parse("https://docs.google.com/document/d/EXAMPLE_DOCUMENT_ID/edit?usp=sharing"));
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                }
                            }

                            @Override
                            public void onSwitchClick(int position, ConstraintLayout clickedConstraintLayout) {
                                // A switch click on the second list maps positions to the same two
                                // documents as onItemClick.
                                switch (position) {
                                    case 0:
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.google.com/document/d/EXAMPLE_DOCUMENT_ID/edit?usp=sharing"));
                                        startActivity(intent);
                                        break;
                                    case 1:
                                        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri
                                                .parse("https://docs.google.com/document/d/EXAMPLE_DOCUMENT_ID/edit?usp=sharing"));
                                        startActivity(intent2);
                                        break;
                                }
                            }

                            // Child events are unused on this screen.
                            @Override
                            public void onChildSwitchClick(int position) {
                            }

                            @Override
                            public void onChildItemClick(int position) {
                            }
                        });
                    }
                });
            }
        }.start();
    }
}

/*
 * Builds a dark-themed settings screen with three lists. The general list holds colors, sleep
 * timer and general settings, the other list holds help, rate app and info, and the user list
 * leads to sign-in or a sign-out dialog. onCreate registers a receiver for the subscribed
 * broadcast, colors the views from Constants and wires the premium button, then calls
 * displaySettings. displaySettings fills the item lists on a worker thread and attaches adapters
 * and click listeners back on the UI thread. The premiumButton field is shared by the button
 * listener and the receiver. MyApplication.bigSettingsChange makes the screen leave on resume, and
 * onBackPressed ends the whole process when MyApplication.savedVideoSize is set.
 */
package com.lanrivan.freemusic_unlimitedmusic.activities.Settings;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrivan.freemusic_unlimitedmusic.MyApplication;
import com.lanrivan.freemusic_unlimitedmusic.R;
import com.lanrivan.freemusic_unlimitedmusic.activities.AboutUs;
import com.lanrivan.freemusic_unlimitedmusic.activities.SignInActivity;
import com.lanrivan.freemusic_unlimitedmusic.activities.SubscriptionActivity;
import com.lanrivan.freemusic_unlimitedmusic.adapters.ListAdapter;
import com.lanrivan.freemusic_unlimitedmusic.adapters.Settings.SettingsAdapter;
import com.lanrivan.freemusic_unlimitedmusic.adapters.Settings.SettingsUserAdapter;
import com.lanrivan.freemusic_unlimitedmusic.bottomsheet.SleepTimerBottomSheet;
import com.lanrivan.freemusic_unlimitedmusic.items.ListItem;
import com.lanrivan.freemusic_unlimitedmusic.items.Settings.SettingsItem;
import com.lanrivan.freemusic_unlimitedmusic.util.Constants;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;

public class MainSettingsActivity extends AppCompatActivity {

    /**
     * Filled by the worker thread in displaySettings before adapters are built from them on the UI
     * thread, so the order of entries must match the position cases in the click listeners.
     */
    ArrayList<SettingsItem> settingsGeneralItems, settingsOtherItems;

    /**
     * Kept as a field because both the click listener set up in onCreate and the onSubscribed
     * receiver change its text, background and icon.
     */
    private Button premiumButton;

    /**
     * Action that register_onSubscribed builds its IntentFilter from; a broadcast must carry this
     * same action for the premium button to switch to its cancel look.
     */
    public static String Broadcast_SUBSCRIBED = "com.lanrivan.freemusic_unlimitedmusic.onSubscribed";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the views inflated from the layout take the dark theme's
        // attributes.
        setTheme(R.style.DarkTheme);
        setContentView(R.layout.activity_main_settings);

        // Registered here and unregistered in onDestroy, so the receiver stays active for the
        // whole life of this activity instance.
        register_onSubscribed();

        // Each list gets its own LinearLayoutManager because a layout manager can be attached to
        // only one RecyclerView at a time.
        RecyclerView generalRecyclerView, otherRecyclerView, userRecyclerView;
        generalRecyclerView = findViewById(R.id.recyclerview_general);
        otherRecyclerView = findViewById(R.id.recyclerview_other);
        userRecyclerView = findViewById(R.id.recyclerview_user);
        premiumButton = findViewById(R.id.premium_button);

        // Colors are read from Constants once, at creation; a later change to those fields is only
        // seen when the activity is created again.
        generalRecyclerView.setBackgroundColor(Constants.listColor);
        otherRecyclerView.setBackgroundColor(Constants.listColor);
        userRecyclerView.setBackgroundColor(Constants.listColor);

        LinearLayoutManager generalLayoutManager = new LinearLayoutManager(this);
        LinearLayoutManager otherLayoutManager = new LinearLayoutManager(this);
        LinearLayoutManager userLayoutManager = new LinearLayoutManager(this);
        generalRecyclerView.setLayoutManager(generalLayoutManager);
        otherRecyclerView.setLayoutManager(otherLayoutManager);
        userRecyclerView.setLayoutManager(userLayoutManager);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getString(R.string.settings));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.settings));
            // The back arrow is tinted with Constants.tabTextColor so it matches the title color
            // set a few lines below.
            Drawable upArrow = getDrawable(R.drawable.ic_arrow_back_vector);
            DrawableCompat.setTint(upArrow, Constants.tabTextColor);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setTitleTextColor(Constants.tabTextColor);

        // When the flag is already true at creation, the button takes the cancel text, background
        // and left icon; onSubscribed applies the same three changes if the flag changes while
        // this screen exists.
        if (Constants.isSubscribed) {
            premiumButton.setText(R.string.cancel_premium);
            premiumButton.setBackground(getResources().getDrawable(R.drawable.background_remove_premium));
            premiumButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_remove_premium),
                    null, null, null);
        }

        RelativeLayout relativeLayout = findViewById(R.id.activitysettings_layout);
        relativeLayout.setBackgroundColor(Constants.backgroundColor);

        NestedScrollView nestedScrollView = findViewById(R.id.nested_scroll_layout);
        nestedScrollView.setBackgroundColor(Constants.backgroundColor);

        // The listener reads Constants.isSubscribed at click time, not at creation, so it follows
        // later changes of that flag even if the button look has not been updated.
        premiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Constants.isSubscribed) {
                    //cancel subscription
                    try {

                        // Opens the store's subscription page in whatever app handles the link;
                        // catching RuntimeException also covers ActivityNotFoundException when no
                        // app can handle it, and then a toast is shown instead.
                        Intent playstoreIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/account/subscriptions"));
                        startActivity(playstoreIntent);

                    } catch (RuntimeException ex) {
                        ex.printStackTrace();
                        Toast.makeText(MainSettingsActivity.this,
                                "Error occurred, please go to the Google Play store to cancel the subscription",
                                Toast.LENGTH_SHORT).show();
                    }

                    // Runs whether or not the intent started, so the settings screen closes in
                    // both cases.
                    finish();
                } else {
                    //buy premium
                    startActivity(new Intent(MainSettingsActivity.this, SubscriptionActivity.class));
                }
            }
        });

        // Called last, after each RecyclerView has its layout manager, so the adapters attached
        // later have one to lay out with.
        displaySettings(generalRecyclerView, otherRecyclerView, userRecyclerView);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's up arrow is handled like the back key, so it also runs the savedVideoSize
        // check in onBackPressed.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Row i of general takes the icon ic_general[i], and the same pairing holds for other and
     * ic_other, so each pair of arrays must keep the same length and order. If an icon array were
     * shorter, the loop would throw on the worker thread.
     */
    private void displaySettings(RecyclerView generalRecyclerView, RecyclerView otherRecyclerView,
                                 RecyclerView userRecyclerView) {

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        // The user is read once here; the user row's click chooses sign-in or sign-out from this
        // snapshot, not from the auth state at the time of the click.
        final FirebaseUser user = firebaseAuth.getCurrentUser();

        String[] general = new String[]{getString(R.string.colors), getString(R.string.sleep_timer),
                getString(R.string.general_settings)};
        String[] other = new String[]{getString(R.string.help), getString(R.string.rate_app), getString(R.string.info)};

        int[] ic_general = new int[]{R.drawable.ic_theme, R.drawable.ic_timer, R.drawable.ic_settings};
        int[] ic_other = new int[]{R.drawable.ic_help_center, R.drawable.ic_thumb_up, R.drawable.ic_about};

        settingsGeneralItems = new ArrayList<>();
        settingsOtherItems = new ArrayList<>();

        // Items are built off the UI thread, and the adapters and listeners are attached inside
        // runOnUiThread because views may only be touched on the UI thread. Until that runnable
        // runs, the three lists show nothing.
        new Thread() {
            @Override
            public void run() {
                super.run();

                for (int i = 0; i < general.length; i++) {
                    // Only the title and icon vary per row; every row in both lists gets the same
                    // empty strings and the same fixed flags.
                    settingsGeneralItems.add(new SettingsItem(general[i], "", "", "",
                            ic_general[i], false, false, true,
                            false, false, false, false, false));
                }

                for (int i = 0; i < other.length; i++) {
                    settingsOtherItems.add(new SettingsItem(other[i], "", "", "",
                            ic_other[i], false, false, true,
                            false, false, false, false, false));
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        final SettingsAdapter generalAdapter = new SettingsAdapter(settingsGeneralItems);
                        final SettingsAdapter otherAdapter = new SettingsAdapter(settingsOtherItems);
                        // Built without any list from this class, unlike the two SettingsAdapter
                        // instances.
                        final SettingsUserAdapter userAdapter = new SettingsUserAdapter();
                        generalRecyclerView.setAdapter(generalAdapter);
                        otherRecyclerView.setAdapter(otherAdapter);
                        userRecyclerView.setAdapter(userAdapter);

                        userAdapter.setOnItemClickListener(new SettingsUserAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                // With no signed-in user the row opens SignInActivity; otherwise
                                // it shows the sign-out dialog using this same FirebaseAuth
                                // instance.
                                if (user == null) {
                                    startActivity(new Intent(MainSettingsActivity.this, SignInActivity.class));
                                } else {
                                    displayDialogSignOut(firebaseAuth);
                                }
                            }
                        });

                        generalAdapter.setOnItemClickListener(new SettingsAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position, ConstraintLayout constraintLayout) {

                                // Positions follow the order of the general array, so position 1
                                // opens the sleep timer sheet; any position outside 0 to 2 falls
                                // through and does nothing.
                                switch (position) {
                                    case 0:
                                        //colors
                                        startActivity(new Intent(MainSettingsActivity.this, ColorsActivity.class));
                                        break;
                                    case 1:
                                        //sleep timer
                                        SleepTimerBottomSheet sleepTimerBottomSheet = new SleepTimerBottomSheet();
                                        // The tag lets the fragment manager find this sheet later
                                        // under that name.
                                        sleepTimerBottomSheet.show(getSupportFragmentManager(), "sleepTimerBottomSheet");
                                        break;
                                    case 2:
                                        //general
                                        startActivity(new Intent(MainSettingsActivity.this, GeneralSettingsActivity.class));
                                        break;
                                }
                            }

                            @Override
                            public void onSwitchClick(int position, ConstraintLayout constraintLayout) {
                                //same as item click
                                switch (position) {
                                    case 0:
                                        startActivity(new Intent(MainSettingsActivity.this, ColorsActivity.class));
                                        break;
                                    case 1:
                                        SleepTimerBottomSheet sleepTimerBottomSheet = new SleepTimerBottomSheet();
                                        sleepTimerBottomSheet.show(getSupportFragmentManager(), "sleepTimerBottomSheet");
                                        break;
                                    case 2:
                                        startActivity(new Intent(MainSettingsActivity.this, GeneralSettingsActivity.class));
                                        break;
                                }
                            }

                            @Override
                            public void onChildItemClick(int position) {
                                //do nothing
                            }

                            @Override
                            public void onChildSwitchClick(int position) {
                                //do nothing
                            }
                        });

                        otherAdapter.setOnItemClickListener(new SettingsAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position, ConstraintLayout constraintLayout) {
                                // Positions follow the order of the other array: help opens
                                // AboutUs, rate app opens the store page for this package, info
                                // opens InfoSettingsActivity.
                                switch (position) {
                                    case 0:
                                        //help
                                        startActivity(new Intent(MainSettingsActivity.this, AboutUs.class));
                                        break;
                                    case 1:
                                        //rate app
                                        try {
                                            // Only ActivityNotFoundException is caught, for a
                                            // device with no app that can open the link; in that
                                            // case the user sees nothing and the screen stays
                                            // open.
                                            Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("https://play.google.com/store/apps/details?id=com.lanrivan.freemusic_unlimitedmusic"));
                                            startActivity(rateIntent);
                                        } catch (ActivityNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 2:
                                        //info
                                        startActivity(new Intent(MainSettingsActivity.this, InfoSettingsActivity.class));
                                        break;
                                }
                            }

                            @Override
                            public void onSwitchClick(int position, ConstraintLayout constraintLayout) {
                                //do nothing
                            }

                            @Override
                            public void onChildItemClick(int position) {
                                //do nothing
                            }

                            @Override
                            public void onChildSwitchClick(int position) {
                                //do nothing
                            }
                        });
                    }
                });
            }
        }.start();
    }

    /**
     * Shows a dialog listing a single sign-out row; the listener ignores the position, so a tap on
     * any row signs out.
     */
    private void displayDialogSignOut(final FirebaseAuth firebaseAuth) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Inflated with a null parent because the dialog, not a parent view group, will host this
        // layout through setView.
        View dialogView = getLayoutInflater().inflate(R.layout.list_dialog, null);
        RecyclerView listDialogRecyclerView = dialogView.findViewById(R.id.dialog_list_recyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listDialogRecyclerView.setLayoutManager(layoutManager);
        builder.setView(dialogView);

        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        if (alertDialog.getWindow() != null) {
            // Makes the window background transparent so only the inflated layout's own background
            // shows around the list.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        ArrayList<ListItem> arrayList = new ArrayList<>();
        arrayList.add(new ListItem(getString(R.string.sign_out)));

        ListAdapter listAdapter = new ListAdapter(arrayList);
        listDialogRecyclerView.setAdapter(listAdapter);
        listAdapter.setOnItemClickListener(new ListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Signs out first, then dismisses the dialog, sets MyApplication.bigSettingsChange
                // and leaves through onBackPressed; because onResume checks the same flag, this
                // activity also leaves at once if it is resumed again while the flag stays true.
                firebaseAuth.signOut();
                alertDialog.dismiss();
                MyApplication.bigSettingsChange = true;
                onBackPressed();
            }
        });

        alertDialog.show();
    }

    /**
     * A receiver registered without a handler is called on the main thread, so it may change the
     * button directly. It only changes the look; what a click does still depends on
     * Constants.isSubscribed.
     */
    private BroadcastReceiver onSubscribed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (premiumButton != null) {
                premiumButton.setText(R.string.cancel_premium);
                premiumButton.setBackground(getResources().getDrawable(R.drawable.background_remove_premium));
                premiumButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_remove_premium),
                        null, null, null);
            }
        }
    };

    private void register_onSubscribed() {
        // Matches only intents whose action equals Broadcast_SUBSCRIBED.
        IntentFilter filter = new IntentFilter(Broadcast_SUBSCRIBED);
        registerReceiver(onSubscribed, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the flag is true, for example after sign-out in displayDialogSignOut, the activity
        // leaves as soon as it comes back to the foreground.
        if (MyApplication.bigSettingsChange) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity first. Then, if savedVideoSize is true, the
        // flag is cleared and Runtime.exit(0) stops the whole process, not just this screen.
        super.onBackPressed();

        if (MyApplication.savedVideoSize) {
            MyApplication.savedVideoSize = false;
            Runtime.getRuntime().exit(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; catching it lets onDestroy complete.
            unregisterReceiver(onSubscribed);
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
    }
}

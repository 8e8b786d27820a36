/*
 * Builds a settings screen with two lists. The "general" list has rows that open a media-scan
 * choice dialog, open the system audio-effect panel, or open a floating video size picker; the
 * "other" list has two rows that react to no clicks. onCreate styles the views and passes both
 * RecyclerViews to displaySettings, which builds the row items on a worker thread and then
 * attaches adapters and click listeners on the UI thread. The chosen scan threshold and video size
 * are stored as ints in two private preference files. The dialogs read these files to mark or show
 * the current choice and write back when the user picks one. The video size dialog also edits the
 * shared settingsGeneralItems list in place, so displaySettings must fill that list first.
 */
package com.lanrivan.freemusic_unlimitedmusic.activities.Settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.lanrivan.freemusic_unlimitedmusic.adapters.ListAdapter;
import com.lanrivan.freemusic_unlimitedmusic.adapters.RadioListAdapter;
import com.lanrivan.freemusic_unlimitedmusic.adapters.Settings.SettingsAdapter;
import com.lanrivan.freemusic_unlimitedmusic.items.ListItem;
import com.lanrivan.freemusic_unlimitedmusic.items.RadioListItem;
import com.lanrivan.freemusic_unlimitedmusic.items.Settings.SettingsItem;
import com.lanrivan.freemusic_unlimitedmusic.util.Constants;

import java.util.ArrayList;

public class GeneralSettingsActivity extends AppCompatActivity {
    /**
     * Row data for the general list. displaySettings fills it and the video size dialog later
     * edits index 2, so its order (scan, equalizer, video size) must match the click switch.
     */
    ArrayList<SettingsItem> settingsGeneralItems;
    /**
     * Row data for the "other" list; it is built once and not changed afterwards.
     */
    ArrayList<SettingsItem> settingsOtherItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout picks it up; applying
        // it after inflation would leave the existing views on the earlier theme.
        setTheme(R.style.DarkTheme);
        setContentView(R.layout.activity_general_settings);
        RecyclerView generalRecyclerView = findViewById(R.id.recyclerview_general);
        RecyclerView otherRecyclerView = findViewById(R.id.recyclerview_other);
        LinearLayoutManager generalLayoutManager = new LinearLayoutManager(this);
        LinearLayoutManager otherLayoutManager = new LinearLayoutManager(this);
        generalRecyclerView.setLayoutManager(generalLayoutManager);
        otherRecyclerView.setLayoutManager(otherLayoutManager);
        // The list and page backgrounds take their colors from Constants, read once at creation,
        // so the screen follows whatever palette those fields hold at that moment.
        generalRecyclerView.setBackgroundColor(Constants.listColor);
        otherRecyclerView.setBackgroundColor(Constants.listColor);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is set on the toolbar and again on the action bar after setSupportActionBar,
        // because the installed action bar then manages the title text.
        toolbar.setTitle(getString(R.string.general_settings));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.general_settings));
            // The back arrow is tinted with the same color as the title text before it is
            // installed as the up indicator.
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

        // Called last so both RecyclerViews already have layout managers when displaySettings
        // attaches adapters to them.
        displaySettings(generalRecyclerView, otherRecyclerView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home. It behaves like the back key and
        // returns true so the event is not handled further.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void displaySettings(RecyclerView generalRecyclerView, RecyclerView otherRecyclerView) {

        // The file name "curVideoSize" and key "videoSize" must match saveVideoSize, or the shown
        // label and the stored value drift apart.
        SharedPreferences preferences = getSharedPreferences("curVideoSize", MODE_PRIVATE);
        // A missing key reads as 0, the first (ultra small) size.
        int savedVideoSize = preferences.getInt("videoSize", 0);
        String savedVideoSizeStr = getString(R.string.ultra_small);
        // Maps the stored index to a label in the same order the size dialog lists them. A 0, or
        // any value outside 1..3, keeps the ultra small default, so a stored 2 shows "medium" and
        // a stored 7 still shows "ultra small".
        switch (savedVideoSize) {
            case 1:
                savedVideoSizeStr = getString(R.string.small);
                break;
            case 2:
                savedVideoSizeStr = getString(R.string.medium);
                break;
            case 3:
                savedVideoSizeStr = getString(R.string.large);
                break;
        }


        // Row order fixes the click positions handled below: 0 is scan, 1 is equalizer and 2 is
        // video size.
        final String[] general = {getString(R.string.scan_media),getString(R.string.equalizer), getString(R.string.floating_youtube_size)};
        final String[] other = {getString(R.string.how_to_sync), getString(R.string.how_to_load)};

        // The three arrays are read in parallel by index. The equalizer row gets an empty
        // description and a false visibility flag, so only rows 0 and 2 show a second line, and
        // row 2 shows the current size label.
        final String[] general_description = {getString(R.string.scan_media_desc), "", savedVideoSizeStr};
        final String[] other_description = {getString(R.string.how_to_sync_desc), getString(R.string.how_to_load_desc)};
        final boolean[] general_description_visible = {true, false, true};

        settingsGeneralItems = new ArrayList<>();
        settingsOtherItems = new ArrayList<>();
        // Items are built on a separate thread, but the adapters and listeners are created only
        // inside runOnUiThread, because RecyclerView and its adapters must be touched on the main
        // thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                for (int i = 0; i < general.length; i++) {
                    // Only the title, description and visibility flag vary per row; every other
                    // argument passed is empty, zero or false.
                    settingsGeneralItems.add(new SettingsItem(general[i], "", general_description[i], "", 0, general_description_visible[i], false, false, false, false, false, false, false));
                }

                for (int i = 0; i < other.length; i++) {
                    // Unlike the general list, every row here has its description flag set to
                    // true.
                    settingsOtherItems.add(new SettingsItem(other[i], "", other_description[i], "", 0, true, false, false, false, false, false, false, false));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SettingsAdapter mSettingsGeneralAdapter = new SettingsAdapter(settingsGeneralItems);
                        SettingsAdapter mSettingsOtherAdapter = new SettingsAdapter(settingsOtherItems);
                        // Each list gets its own adapter over its own item list, so a click
                        // reports a position within that list only.
                        generalRecyclerView.setAdapter(mSettingsGeneralAdapter);
                        otherRecyclerView.setAdapter(mSettingsOtherAdapter);

                        mSettingsGeneralAdapter.setOnItemClickListener(new SettingsAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position, ConstraintLayout clickedConstraintLayout) {
                                switch (position) {
                                    case 0:
                                            // Position 0 opens the scan threshold dialog.
                                            showDialogMediaScan();

                                        break;
                                    case 1:
                                        // Position 1 asks the system for an audio effect control
                                        // panel. resolveActivity is checked first, so the intent
                                        // is started only when some activity can handle it; the
                                        // request code is 1.
                                        Intent equalizerIntent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                                        if (equalizerIntent.resolveActivity(getPackageManager()) != null) {
                                            startActivityForResult(equalizerIntent, 1);
                                        } else {
                                            // if you reach this place, it means there is no any equalizer installed on your device
                                            Toast.makeText(getApplicationContext(), "No device equalizer has found", Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    case 2:
                                        // The adapter is passed along so the dialog can redraw row
                                        // 2 after a choice.
                                        displayDialogVideoSize(mSettingsGeneralAdapter);
                                        break;
                                }

                            }

                            // Switch and child events are not used on the general list.
                            @Override
                            public void onSwitchClick(int position, ConstraintLayout clickedConstraintLayout) { }

                            @Override
                            public void onChildSwitchClick(int position) { }

                            @Override
                            public void onChildItemClick(int position) { }
                        });

                        // All four callbacks for the "other" list are empty, so its rows react to
                        // no event.
                        mSettingsOtherAdapter.setOnItemClickListener(new SettingsAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position, ConstraintLayout clickedConstraintLayout) {
                            }

                            @Override
                            public void onSwitchClick(int position, ConstraintLayout clickedConstraintLayout) {
                            }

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


    private void showDialogMediaScan() {
        // Labels and values pair by index, and a row is checked when its value equals the stored
        // one.
        final String []scanMediaArr = new String[]{getString(R.string.scan_only_app), getString(R.string.ignore_30_sec),
                getString(R.string.ignore_60_sec), getString(R.string.ignore_90_sec)};

        // -1 goes with the scan-only-app label and each ignore label with its number. A stored
        // value matching none of these four leaves every row unchecked.
        final int []scanMediaIntArr = new int[]{-1,30000, 60000, 90000};
        SharedPreferences refScanMedia = getSharedPreferences("ScanRef", MODE_PRIVATE);
        // A missing key defaults to 30000, so on first open the second row is checked.
        int savedScanState = refScanMedia.getInt("scanStateInt", 30000);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // Inflated with a null parent because the dialog supplies its own container through
        // setView.
        View layoutView = getLayoutInflater().inflate(R.layout.radiolist_dialog, null);
        RecyclerView dialogRecyclerView = layoutView.findViewById(R.id.dialog_radiolist_recyclerview);
        RecyclerView.LayoutManager dialogLayoutManager = new LinearLayoutManager(this);
        dialogRecyclerView.setLayoutManager(dialogLayoutManager);

        final Button cancelBtn = layoutView.findViewById(R.id.button_cancel);
        final TextView textDialogTitle = layoutView.findViewById(R.id.dialog_text);
        textDialogTitle.setText(getString(R.string.scan_media));
        dialogBuilder.setView(layoutView);
        final AlertDialog alertDialog = dialogBuilder.create();
        // Tapping outside the dialog closes it without saving, as the cancel button does.
        alertDialog.setCanceledOnTouchOutside(true);
        if (alertDialog.getWindow() != null) {
            // A transparent window background lets the inflated layout's own background show
            // instead of the default dialog frame.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        ArrayList<RadioListItem> dialogRadioListItems = new ArrayList<>();
        // The fixed count 4 matches the length of both arrays, so changing either array means
        // changing this bound too.
        for (int i=0; i<4; i++){
            if(scanMediaIntArr[i]==savedScanState){
                dialogRadioListItems.add(new RadioListItem(scanMediaArr[i],true));
            }else{
                dialogRadioListItems.add(new RadioListItem(scanMediaArr[i],false));
            }
        }

        final RadioListAdapter radioListAdapter = new RadioListAdapter(dialogRadioListItems);
        dialogRecyclerView.setAdapter(radioListAdapter);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        radioListAdapter.setOnItemClickListener(new RadioListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The clicked position indexes scanMediaIntArr directly, so position 1 saves
                // 30000. The dialog closes right after, and the next open reads the new value.
                saveScanMediaState(scanMediaIntArr[position]);
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    private void displayDialogVideoSize(SettingsAdapter mSettingsGeneralAdapter) {
        // The array order is the stored encoding (ultra small 0, small 1, medium 2, large 3) and
        // matches the switch in displaySettings.
        final String[] videoSizeArr = new String[]{getString(R.string.ultra_small),getString(R.string.small), getString(R.string.medium), getString(R.string.large)};

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View layoutView = getLayoutInflater().inflate(R.layout.list_dialog, null);
        RecyclerView dialogRecyclerView = layoutView.findViewById(R.id.dialog_list_recyclerview);
        RecyclerView.LayoutManager dialogLayoutManager = new LinearLayoutManager(this);
        dialogRecyclerView.setLayoutManager(dialogLayoutManager);

        dialogBuilder.setView(layoutView);
        final AlertDialog alertDialog = dialogBuilder.create();
        // Tapping outside closes the dialog and keeps the old size.
        alertDialog.setCanceledOnTouchOutside(true);
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        ArrayList<ListItem> dialogListItems = new ArrayList<>();
        for (int i=0; i<4; i++){
                dialogListItems.add(new ListItem(videoSizeArr[i]));
        }

        final ListAdapter listAdapter = new ListAdapter(dialogListItems);
        dialogRecyclerView.setAdapter(listAdapter);

        listAdapter.setOnItemClickListener(new ListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Picking "medium" (position 2) stores 2, sets the shared MyApplication flag,
                // writes "medium" into item 2's description and calls notifyItemChanged(2), so
                // only that row rebinds.
                saveVideoSize(position);
                MyApplication.savedVideoSize = true;
                settingsGeneralItems.get(2).setDescription(videoSizeArr[position]);
                mSettingsGeneralAdapter.notifyItemChanged(2);
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }


    /**
     * Writes to the same file and key that displaySettings reads. apply() saves asynchronously and
     * reports no result.
     */
    private void saveVideoSize(int videoSize) {
        SharedPreferences refVideoSize = getSharedPreferences("curVideoSize", MODE_PRIVATE);
        SharedPreferences.Editor saveVideoSize = refVideoSize.edit();
        saveVideoSize.putInt("videoSize", videoSize);
        saveVideoSize.apply();
    }


    private void saveScanMediaState(int scanMediaState) {
        // The MyApplication flag is raised before the value is written, on every pick, even when
        // the pick equals the stored value.
        MyApplication.shouldUpdateSongsMediaScan = true;
        SharedPreferences refScanMedia = getSharedPreferences("ScanRef", MODE_PRIVATE);
        SharedPreferences.Editor saveScanMedia = refScanMedia.edit();
        saveScanMedia.putInt("scanStateInt", scanMediaState);
        saveScanMedia.apply();
    }

}

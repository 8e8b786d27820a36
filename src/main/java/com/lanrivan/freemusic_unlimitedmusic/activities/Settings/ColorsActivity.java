/*
 * Lets the user pick eight theme colors from a list and saves each choice under its key in the
 * "ThemeColor" preferences; a ninth row clears them all. displayColors builds one row per label
 * from the colors array. Tapping a row opens dialogBox for that row, or runs setToDefault for the
 * last row. Confirming the picker calls saveColor, which updates colors, tints the two views this
 * screen shows live and writes the preference, then the list is rebuilt. Leaving after any save,
 * or after a reset, restarts the process with ProcessPhoenix so the app starts over after the
 * change.
 */
package com.lanrivan.freemusic_unlimitedmusic.activities.Settings;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrivan.freemusic_unlimitedmusic.R;
import com.lanrivan.freemusic_unlimitedmusic.adapters.ColorsAdapter;
import com.lanrivan.freemusic_unlimitedmusic.items.ColorsItem;
import com.lanrivan.freemusic_unlimitedmusic.util.Constants;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.rarepebble.colorpicker.ColorPickerView;

import java.util.ArrayList;

public class ColorsActivity extends AppCompatActivity {

    /**
     * Row models for the adapter. displayColors only appends, so each rebuild must start from a
     * fresh list; reusing the old one would give 18 rows after the first save.
     */
    ArrayList<ColorsItem> colorsItems;
    /**
     * Set by the picker's OK button and read by onBackPressed to decide whether the process must
     * be restarted. onCreate clears it again.
     */
    boolean isColorChanged = false;
    /**
     * Preference keys for rows 0..7. The indexes must line up with colorLabels and colors.
     * There is no key for row 8, the reset row.
     */
    String colorSaveType[] = {"background_color", "buttons_color", "tab_color", "tabtext_color", "tabindicator_color",
            "title_color", "artist_color", "list_color"};
    int colorLabels[] = {R.string.background, R.string.buttons, R.string.tab, R.string.tab_text, R.string.tab_indicator,
                            R.string.title, R.string.artist, R.string.list_background, R.string.set_all_default};
    /**
     * Current value of each row, seeded from Constants when the activity is created. saveColor
     * overwrites entries so a reopened picker starts at the newly chosen color. The trailing 0
     * only fills the swatch of the reset row.
     */
    int colors[] = {Constants.backgroundColor, Constants.buttonsColor,
            Constants.tabColor, Constants.tabTextColor, Constants.tabIndicatorColor, Constants.titleColor,
            Constants.artistColor, Constants.listColor, 0};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated views pick it up.
        setTheme(R.style.DarkTheme);
        setContentView(R.layout.activity_colors);
        isColorChanged = false;

        //set the toolbar
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        // getSupportActionBar can return null, and so can the drawable lookup. Either throws a
        // NullPointerException that is only logged, and the screen then runs without the tinted
        // back arrow.
        try {
            ActionBar actionbar = getSupportActionBar();
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setDisplayShowTitleEnabled(true);
            actionbar.setTitle(R.string.colors);

            Drawable drawable = DrawableCompat.wrap(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_arrow_back_vector, null));
            // Tinted with the tab text color so the arrow matches the toolbar title set below.
            DrawableCompat.setTint(drawable, Constants.tabTextColor);

            actionbar.setHomeAsUpIndicator(drawable);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        //set the background color
        ConstraintLayout colorsActivity = findViewById(R.id.colors_activity);
        colorsActivity.setBackgroundColor(Constants.backgroundColor);
        myToolbar.setTitleTextColor(Constants.tabTextColor);

        final RecyclerView myRecyclerViewForColors = findViewById(R.id.colors_recyclerview);
        myRecyclerViewForColors.setBackgroundColor(Constants.listColor);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        myRecyclerViewForColors.setLayoutManager(linearLayoutManager);
        colorsItems = new ArrayList<>();
        displayColors(myRecyclerViewForColors, myToolbar);
    }

    void displayColors(final RecyclerView myRecyclerViewForColors, final Toolbar myToolbar)
    {
        // Needs colors to have at least as many entries as colorLabels; both have 9.
        for(int position = 0; position<colorLabels.length; position++)
        {
            ColorsItem colorsItem = new ColorsItem(colorLabels[position], colors[position], this);
            colorsItems.add(colorsItem);
        }
        ColorsAdapter colorsAdapter = new ColorsAdapter(colorsItems);
        myRecyclerViewForColors.setAdapter(colorsAdapter);
        colorsAdapter.setOnItemClickListener(new ColorsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Row 8 is the reset row and has no preference key; rows 0..7 index colorSaveType
                // directly.
                if (position==8) {
                    setToDefault();
                } else
                {
                    // Passing colors[position] opens the picker at the row's current value rather
                    // than a default.
                    dialogBox(colorSaveType[position], position, colors[position], myRecyclerViewForColors, myToolbar);
                }
            }
        });
    }

    /**
     * Uses its own OK and Cancel buttons from the inflated layout instead of the builder's
     * buttons. Touches outside the dialog are ignored, so a tap beside it does not lose the picked
     * color.
     */
    void dialogBox(final String colorType, final int pos, int color, final RecyclerView myRecyclerViewForColors, final Toolbar myToolbar)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.color_picker, null);
        builder.setView(dialogView);

        Button buttonPositive = dialogView.findViewById(R.id.button_ok);
        Button buttonNegative = dialogView.findViewById(R.id.button_cancel);
        final ColorPickerView picker = dialogView.findViewById(R.id.colorPicker);
        picker.setColor(color);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);

        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving comes first so colors[pos] already holds the new value when displayColors
                // rebuilds the rows from it.
                saveColor(colorType, picker.getColor(), pos, myRecyclerViewForColors, myToolbar);
                isColorChanged = true;
                // A new list and a new adapter are built so the changed swatch is redrawn;
                // displayColors would otherwise append nine more rows.
                colorsItems = new ArrayList<>();
                displayColors(myRecyclerViewForColors, myToolbar);
                alertDialog.dismiss();
            }
        });

        buttonNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });


        alertDialog.show();
    }

    /**
     * Only two rows have a live view here: pos 2 (tab) repaints the toolbar and pos 7 (list)
     * repaints the RecyclerView. The other colors show only after the restart that onBackPressed
     * triggers because isColorChanged is set.
     */
    void saveColor(String colorType, int color, int pos, RecyclerView myRecyclerViewForColors, Toolbar myToolbar)
    {
        colors[pos] = color;

        if (pos == 2)
            myToolbar.setBackgroundColor(color);
        else if (pos == 7)
            myRecyclerViewForColors.setBackgroundColor(color);

        // apply() writes asynchronously, which is fine because the process
        // keeps running afterwards.
        SharedPreferences prefs = getSharedPreferences("ThemeColor", MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(colorType, color);
        edit.apply();
    }

    /**
     * Runs off the main thread because commit() blocks until the preferences are written. The
     * write has to finish before the restart kills the process, which an asynchronous apply()
     * would not guarantee.
     */
    void setToDefault()
    {
        new Thread()
        {
            @Override
            public void run() {
                super.run();
                SharedPreferences prefs = getSharedPreferences("ThemeColor", MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                // The keys are removed rather than overwritten, so none of the eight is left
                // stored afterwards.
                edit.remove(colorSaveType[0]);      //removing the color
                edit.remove(colorSaveType[1]);      //removing the color
                edit.remove(colorSaveType[2]);      //removing the color
                edit.remove(colorSaveType[3]);      //removing the color
                edit.remove(colorSaveType[4]);      //removing the color
                edit.remove(colorSaveType[5]);      //removing the color
                edit.remove(colorSaveType[6]);      //removing the color
                edit.remove(colorSaveType[7]);      //removing the color
                edit.commit();

                try {
                    // Restarts the app so it starts over without the stored colors.
                    ProcessPhoenix.triggerRebirth(ColorsActivity.this);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    // If the restart throws IllegalStateException, the activity is closed on the
                    // main thread instead.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar arrow goes through onBackPressed so it also gets the restart. Every menu
        // item is reported as handled, not only home.
        if (item.getItemId()==android.R.id.home)
        {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The restart happens only when at least one color was saved. finish() runs in every case,
        // including when the restart throws.
        if (isColorChanged)
        {
            try {
                ProcessPhoenix.triggerRebirth(ColorsActivity.this);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}

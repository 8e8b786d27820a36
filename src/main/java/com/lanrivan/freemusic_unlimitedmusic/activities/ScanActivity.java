/*
 * Lets the user pick one scan option held as a single int: -1 goes with the app-only radio button,
 * and 30000, 60000 and 90000 go with the 30, 60 and 90 second buttons. onCreate reads the value,
 * taking the instance state first and the "ScanRef" preference second, and checks the matching
 * button. Each radio click checks only its own button and updates scanMediaState. The Start button
 * writes that value to "ScanRef", raises a flag on MyApplication, shows a toast and leaves the
 * screen. onSaveInstanceState keeps a pick that has not yet been written through recreation.
 */
package com.lanrivan.freemusic_unlimitedmusic.activities;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;

import com.lanrivan.freemusic_unlimitedmusic.MyApplication;
import com.lanrivan.freemusic_unlimitedmusic.R;
import com.lanrivan.freemusic_unlimitedmusic.util.Constants;

public class ScanActivity extends AppCompatActivity {

    /**
     * Click handlers only ever set -1, 30000, 60000 or 90000; a value read from storage is kept as
     * it is, even one that matches none of these.
     */
    int scanMediaState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.DarkTheme);
        setContentView(R.layout.activity_scan);

        androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        toolbar.setTitle(getString(R.string.scan_media));
        //noinspection ConstantConditions
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.scan_media));
            android.graphics.drawable.Drawable upArrow = getDrawable
                    (R.drawable.ic_arrow_back_vector);
            // Tints the back arrow with tabTextColor so it matches the toolbar title set below.
            DrawableCompat.setTint(upArrow, Constants.tabTextColor);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setTitleTextColor(Constants.tabTextColor);

        ConstraintLayout backgroundLayout = findViewById(R.id.activity_scan);
        backgroundLayout.setBackgroundColor(Constants.backgroundColor);

        ImageView scanMediaImg = findViewById(R.id.scan_media_img);
        Button startBtn = findViewById(R.id.start_btn);
        final RadioButton radioSongsApp = findViewById(R.id.radio_scan_only_app);
        final RadioButton radioIgnore30sec = findViewById(R.id.radio_ignore_30_sec);
        final RadioButton radioIgnore60sec = findViewById(R.id.radio_ignore_60_sec);
        final RadioButton radioIgnore90sec = findViewById(R.id.radio_ignore_90_sec);

        scanMediaImg.setColorFilter(Constants.titleColor);
        radioSongsApp.setTextColor(Constants.titleColor);
        radioSongsApp.setButtonTintList(ColorStateList.valueOf(Constants.buttonsColor));
        radioIgnore30sec.setTextColor(Constants.titleColor);
        radioIgnore30sec.setButtonTintList(ColorStateList.valueOf(Constants.buttonsColor));
        radioIgnore60sec.setTextColor(Constants.titleColor);
        radioIgnore60sec.setButtonTintList(ColorStateList.valueOf(Constants.buttonsColor));
        radioIgnore90sec.setTextColor(Constants.titleColor);
        radioIgnore90sec.setButtonTintList(ColorStateList.valueOf(Constants.buttonsColor));

        SharedPreferences getPrefs = getSharedPreferences("ScanRef",MODE_PRIVATE);
        // If nothing is saved yet, the default is 30000, so the 30 second option shows as checked.
        // A screen made again, e.g. on rotation, keeps the choice picked before it.
        scanMediaState = savedInstanceState != null ? savedInstanceState.getInt("scanStateInt")
                : getPrefs.getInt("scanStateInt", 30000);
        // Each branch checks exactly one of the four buttons and clears the other three.
        if (scanMediaState == -1) {
            radioSongsApp.setChecked(true);
            radioIgnore30sec.setChecked(false);
            radioIgnore60sec.setChecked(false);
            radioIgnore90sec.setChecked(false);
        } else if (scanMediaState == 30000) {
            radioSongsApp.setChecked(false);
            radioIgnore30sec.setChecked(true);
            radioIgnore60sec.setChecked(false);
            radioIgnore90sec.setChecked(false);
        } else if (scanMediaState == 60000){
            radioSongsApp.setChecked(false);
            radioIgnore30sec.setChecked(false);
            radioIgnore60sec.setChecked(true);
            radioIgnore90sec.setChecked(false);
        } else if (scanMediaState == 90000){
            radioSongsApp.setChecked(false);
            radioIgnore30sec.setChecked(false);
            radioIgnore60sec.setChecked(false);
            radioIgnore90sec.setChecked(true);
        }
        else {
            // Any other stored value, say 45000, shows the app-only button checked while
            // scanMediaState stays 45000, so Start writes 45000 back unless another button is
            // clicked first.
            radioSongsApp.setChecked(true);
            radioIgnore30sec.setChecked(false);
            radioIgnore60sec.setChecked(false);
            radioIgnore90sec.setChecked(false);
        }

        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the value held when Start is tapped, so only the last radio click counts.
                saveState(scanMediaState);
            }
        });

        // Each listener sets all four buttons by hand so exactly one stays checked, then stores
        // that button's value in scanMediaState.
        radioSongsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radioSongsApp.setChecked(true);
                radioIgnore30sec.setChecked(false);
                radioIgnore60sec.setChecked(false);
                radioIgnore90sec.setChecked(false);
                scanMediaState = -1;
            }
        });

        radioIgnore30sec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioSongsApp.setChecked(false);
                radioIgnore30sec.setChecked(true);
                radioIgnore60sec.setChecked(false);
                radioIgnore90sec.setChecked(false);
                scanMediaState = 30000;
            }
        });

        radioIgnore60sec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioSongsApp.setChecked(false);
                radioIgnore30sec.setChecked(false);
                radioIgnore60sec.setChecked(true);
                radioIgnore90sec.setChecked(false);
                scanMediaState = 60000;
            }
        });

        radioIgnore90sec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioSongsApp.setChecked(false);
                radioIgnore30sec.setChecked(false);
                radioIgnore60sec.setChecked(false);
                radioIgnore90sec.setChecked(true);
                scanMediaState = 90000;
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written whether or not Start was pressed; onCreate reads this key ahead of the
        // preference.
        outState.putInt("scanStateInt", scanMediaState);
    }

    private void saveState(int scanState) {
        // The shared MyApplication flag is raised on every Start, even when the value is
        // unchanged.
        MyApplication.shouldUpdateSongsMediaScan = true;
        // The same "ScanRef" file that onCreate reads.
        SharedPreferences getPrefs = getSharedPreferences("ScanRef", MODE_PRIVATE);
        SharedPreferences.Editor editor = getPrefs.edit();
        editor.putInt("scanStateInt", scanState);
        // apply() writes in the background, so the screen can close right away without waiting on
        // storage.
        editor.apply();
        Toast.makeText(this, R.string.songs_scanned, Toast.LENGTH_SHORT).show();
        // onBackPressed is not overridden here, so this is the default close.
        onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // android.R.id.home is the up arrow enabled in onCreate; it closes the screen like back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}

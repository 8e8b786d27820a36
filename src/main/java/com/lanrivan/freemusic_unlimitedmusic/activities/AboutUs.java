/*
 * Shows an about screen colored from the shared Constants values and, when the theme preferences
 * hold a file path, replaces the background with that image through Picasso. The back arrow and
 * system back both end in the overridden onBackPressed, which closes the screen with a fade. Two
 * image buttons open web pages with ACTION_VIEW intents. The overflow icon opens a popup menu
 * whose taps come back to this activity through onMenuItemClick, which opens a web page, builds a
 * feedback email carrying device details, or returns false for an unknown item.
 */
package com.lanrivan.freemusic_unlimitedmusic.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanrivan.freemusic_unlimitedmusic.R;
import com.lanrivan.freemusic_unlimitedmusic.util.Constants;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

/**
 * Implements PopupMenu.OnMenuItemClickListener itself, so showPopup_aboutUs can register this and
 * the choice arrives in onMenuItemClick.
 */
public class AboutUs extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener{

    /** Picasso keeps a target only weakly, so the screen holds the background's until it loads. */
    private Target backgroundTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.DarkTheme);
        setTheme(R.style.LightTheme);
        setContentView(R.layout.activity_about_us);

        ImageView backArrow = findViewById(R.id.back_arrow_about_us);
        ImageView twitterFollowBtn = findViewById(R.id.twitter_followBtn);
        TextView appName = findViewById(R.id.musicplayer);
        TextView developerName = findViewById(R.id.textView4);
        TextView aboutUsText = findViewById(R.id.aboutustxt);
        TextView powerByName = findViewById(R.id.textView3);
        ImageView howToUse = findViewById(R.id.how_to_use);
        ImageView moreAboutUs = findViewById(R.id.more_aboutUsBtn);

        // Declared final because the anonymous Picasso target below captures it to set the loaded
        // bitmap as the background.
        final ConstraintLayout constraintLayout = findViewById(R.id.aboutUs_activity);
        constraintLayout.setBackgroundColor(Constants.backgroundColor);
        backArrow.setColorFilter(Constants.titleColor);
        moreAboutUs.setColorFilter(Constants.titleColor);
        developerName.setTextColor(Constants.titleColor);
        aboutUsText.setTextColor(Constants.titleColor);
        appName.setTextColor(Constants.titleColor);
        powerByName.setTextColor(Constants.titleColor);
        // The navigation bar takes tabColor, not the background color used for the layout.
        getWindow().setNavigationBarColor(Constants.tabColor);

        SharedPreferences preferences;
            // A custom background image is only looked up when the "themeState" flag is true.
            preferences = getSharedPreferences("ThemeRef", MODE_PRIVATE);
            Boolean themeState = preferences.getBoolean("themeState", false);
            if (themeState) {
                SharedPreferences imgPreferences = getSharedPreferences("PathThemeRef", MODE_PRIVATE);
                // When no path was saved, the "null" default comes back and the check below skips
                // the load.
                String value = imgPreferences.getString("themePath", "null");
                if (value != "null") {
                    // The target is stored in the field in the same expression that hands it to
                    // Picasso, so the reference is held before the request can finish.
                    Picasso.get().load(new File(value)).resize(2,3).into(backgroundTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // On success the bitmap replaces the solid color set above;
                            // onBitmapFailed is empty, so a failed load keeps that color.
                            constraintLayout.setBackground(new BitmapDrawable(getResources(), bitmap));
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    });
                }
            }



        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden onBackPressed, so the arrow gets the same fade as
                // the system back key.
                onBackPressed();
            }
        });

        moreAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopup_aboutUs(view);
            }
        });

        twitterFollowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri webAdd = Uri.parse("https://twitter.com/example_studio");
                Intent browse = new Intent(Intent.ACTION_VIEW, webAdd);
                // Any installed app that handles ACTION_VIEW for this web address receives the
                // intent.
                startActivity(browse);
            }
        });

        howToUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri webAdd = Uri.parse("https://www.youtube.com/watch?v=example");
                Intent browse = new Intent(Intent.ACTION_VIEW, webAdd);
                // Same pattern as the button above, for the how-to-use page.
                startActivity(browse);
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        // overridePendingTransition has to follow finish() to swap the default exit animation for
        // the fade pair.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    //FOR SHOWING THE "FEEDBACK" OPTION
    public void showPopup_aboutUs(View v) {
        // Anchored at the tapped view and aligned to its end edge; the application context is
        // passed rather than the activity.
        PopupMenu popup = new PopupMenu(getApplicationContext(), v, Gravity.END);
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.moreaboutus_menu, popup.getMenu());
        popup.show();
    }

    //FOR TAKING CLICK ON THE "FEEDBACK" OPTION
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Ids come from the moreaboutus_menu resource inflated in showPopup_aboutUs; true marks a
        // tap handled, while the default returns false so other handlers may take it.
        switch (item.getItemId()) {
            case R.id.item1:
                Uri webAdd = Uri.parse("https://twitter.com/example_studio");
                Intent browse = new Intent(Intent.ACTION_VIEW, webAdd);
                startActivity(browse);
                return true;
            case R.id.item2:
                // ACTION_SEND with a recipient array, a subject and a body; the leading blank
                // lines leave room for the user's own text above the device details.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/email");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@studio.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Example Studio Music Player Feedback");
                // The details are read when the item is tapped: kernel version from the
                // "os.version" property, build incremental, SDK level, device, model and product.
                emailIntent.putExtra(Intent.EXTRA_TEXT,
                        "\n\n\n\n\n------------------------------------------------------------\nPlease do not remove below details, we are using it for debug purpose" +
                                "\n\nOS Version: " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")" +
                                "\n\nOS API Level: " + Build.VERSION.SDK_INT +
                                "\n\nDevice: " + Build.DEVICE +
                                "\n\nModel (and Product): " + Build.MODEL + " (" + Build.PRODUCT + ")" +
                                "\n\nVersion code: 85" +
                                "\n\n\n\nSincerely, Example Studio Music Player Team");
                // The chooser asks the user to pick a mail app each time instead of using a
                // default.
                startActivity(Intent.createChooser(emailIntent, "Choose email:"));
                return true;
            case R.id.item3:
                // Opens the same profile page as item1 and the follow button.
                Uri twitter = Uri.parse("https://twitter.com/example_studio");
                Intent twitterFollow = new Intent(Intent.ACTION_VIEW, twitter);
                startActivity(twitterFollow);
                return true;
            default:
                return false;
        }
    }}

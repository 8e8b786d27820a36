/*
 * Lets the user choose a sleep delay in seconds on a circular dial and starts a countdown that
 * shuts the app down. Each dial change stores the value in currProgress and shows it through
 * createTimerLabel. Start calls startTimer and then closes the screen. The timer is held in a
 * static field, so it keeps running after the activity is gone, and starting a new one cancels the
 * previous one. When it ends it stops MediaPlayerService and kills the process.
 */
package com.lanrivan.freemusic_unlimitedmusic.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;

import com.lanrivan.freemusic_unlimitedmusic.R;
import com.lanrivan.freemusic_unlimitedmusic.service.MediaPlayerService;
import com.lanrivan.freemusic_unlimitedmusic.util.Constants;
import com.sdsmdg.harjot.crollerTest.Croller;

public class SleepTimerActivity extends AppCompatActivity {

    /**
     * Starts at 1, so pressing Start without touching the dial sets a one-second timer.
     */
    int currProgress = 1;

    /** The running timer, kept so that a timer started later replaces it. */
    private static CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.DarkTheme);
        setContentView(R.layout.activity_sleep_timer);

        //set background color
        ConstraintLayout sleepTimerActivity = findViewById(R.id.sleep_timer_activity);
        sleepTimerActivity.setBackgroundColor(Constants.backgroundColor);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        myToolbar.setTitle(getString(R.string.sleep_timer));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.sleep_timer));
            Drawable drawable = getDrawable(R.drawable.ic_arrow_back_vector);
            DrawableCompat.setTint(drawable, Constants.tabTextColor);
            getSupportActionBar().setHomeAsUpIndicator(drawable);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        myToolbar.setTitleTextColor(Constants.tabTextColor);
        final TextView sleepTimerText = findViewById(R.id.sleep_timer_text);
        final Button startBtn = findViewById(R.id.start_btn);

        sleepTimerText.setTextColor(Constants.titleColor);
        getWindow().setNavigationBarColor(Constants.tabColor);

        Croller croller = findViewById(R.id.croller_sleep_timer);
        croller.setIndicatorWidth(10);
        croller.setBackCircleColor(Color.parseColor("#EDEDED"));
        croller.setMainCircleColor(Color.WHITE);
        croller.setLabel("Sleep Timer");
        // The dial reports seconds, so 86400 caps the delay at one day.
        croller.setMax(86400);      //24 hours
        croller.setStartOffset(45);
        croller.setIsContinuous(true);
        croller.setLabelColor(Color.BLACK);
        croller.setProgressPrimaryColor(Color.parseColor("#0B3C49"));
        croller.setIndicatorColor(Color.parseColor("#0B3C49"));
        croller.setProgressSecondaryColor(Color.parseColor("#EEEEEE"));

        croller.setOnProgressChangedListener(new Croller.onProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                // Holds the dial value in seconds for startTimer.
                currProgress = progress;
                sleepTimerText.setText(createTimerLabel(progress));
            }
        });

        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), R.string.sleep_timer_started, Toast.LENGTH_SHORT).show();
                startTimer();
                // Closes the screen right after starting the timer. The timer is not cancelled
                // when the activity finishes.
                onBackPressed();
            }
        });
    }

    /**
     * Creates and returns time string, in hours, minutes and seconds
     * @param timeInSec - time in seconds
     * @return - time string formatted in hours, minutes and seconds
     */
    public static String createTimerLabel(int timeInSec)
    {
        String timerText = "";
        // Example: 3725 gives minutes = 62 and seconds = 5. Because 62 >= 60, hours = 1 and
        // minutes = 2, so the result is "1h 02m 05s". An input of 75 gives "1m 15s", with no hours
        // part.
        int minutes = timeInSec/60;

        // Remaining seconds
        int seconds = timeInSec>=60? timeInSec%60 : timeInSec;

        String secondsString = Integer.toString(seconds);

        /**
         * Here hours are calculated from the minutes, and the minutes remaining
         * after that are kept
         */
        if (minutes >= 60)
        {
            /**
             * This returns how many hours we have
             */
            int hours = minutes / 60;

            /**
             * This returns remaining minutes
             */
            minutes = minutes%60;
            timerText = hours + "h ";
            // Minutes are zero-padded only when an hours part is shown; 45 gives "0m 45s".
            if(minutes<10)
                timerText += "0";
        }

        String minutesString = Integer.toString(minutes);

        timerText += minutesString + "m ";
        // Seconds are always padded to two digits.
        if (seconds<10)
            timerText += "0";
        timerText += secondsString + "s";

        return timerText;
    }

    /**
     * Starts a timer which destroys the music service
     */
    private void startTimer() {

        if (timer != null)
            timer.cancel();
        // The duration is in milliseconds. The largest dial value, 86400, gives 86,400,000, which
        // still fits in an int. The interval equals the duration, and onTick is empty, so only
        // onFinish has an effect.
        timer = new CountDownTimer(currProgress*1000, currProgress*1000) {
            public void onTick(long millisUntilFinished) {

            }
            public void onFinish() {
                Intent intent = new Intent(getApplicationContext(), MediaPlayerService.class);
                stopService(intent);
                // Ends the whole app process, including any open activities, after the service is
                // stopped.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home arrow is handled here; other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

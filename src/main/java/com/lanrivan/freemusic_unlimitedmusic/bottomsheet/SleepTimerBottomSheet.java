/*
 * Bottom sheet that lets the user pick hours and minutes and, on confirm, starts a countdown that
 * ends the app's process when it runs out. The timer is held in a static field, so setting a new
 * one cancels any timer still pending, even one started from an earlier sheet instance.
 */
package com.lanrivan.freemusic_unlimitedmusic.bottomsheet;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.lanrivan.freemusic_unlimitedmusic.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class SleepTimerBottomSheet extends BottomSheetDialogFragment {

    /** The running timer, kept so that a timer set later replaces it. */
    private static CountDownTimer timer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sleep_timer_bottomsheet, container, false);

        Button setButton = view.findViewById(R.id.set_timer_button);
        NumberPicker hourSelect = view.findViewById(R.id.number_picker_hours);
        NumberPicker minutesSelect = view.findViewById(R.id.number_picker_minutes);
        // The pickers keep their default minimum of 0, so hours range 0 to 24 and minutes 0 to 60.
        hourSelect.setMaxValue(24);
        minutesSelect.setMaxValue(60);

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getContext(), R.string.sleep_timer_started, Toast.LENGTH_SHORT).show();
                startTimer(hourSelect.getValue(),minutesSelect.getValue());
                dismiss();
            }
        });

        return view;
    }

    private void startTimer(int hours, int minutes) {
        // Duration in milliseconds; for example, 1 h 30 min gives 3,600,000 + 1,800,000 =
        // 5,400,000. The largest pick, 24 h 60 min, gives 90,000,000, which still fits in an int.
        long time = hours * 60 * 60 * 1000 + minutes * 60 * 1000;

        if (timer != null)
            timer.cancel();
        // Single tick: the interval equals the whole duration, so only onFinish matters
        timer = new CountDownTimer(time, time) {
            public void onTick(long millisUntilFinished) {}
            public void onFinish() {
                // Kills this app's own process, stopping everything running in it.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }.start();
    }
}

/*
 * Shows the activity_handle layout and sets FLAG_LAYOUT_NO_LIMITS on the window so its content may
 * extend beyond the usual screen bounds, such as under the system bars.
 */
package com.lanrivan.freemusic_unlimitedmusic.activities;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrivan.freemusic_unlimitedmusic.R;

public class HandleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handle);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }
}

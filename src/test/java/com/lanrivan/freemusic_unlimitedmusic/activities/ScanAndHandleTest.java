/*
 * One Robolectric test checks that HandleActivity and ScanActivity resolve by explicit intent and
 * start without finishing. It also checks that ScanActivity's start button stores the chosen
 * option as "scanStateInt" in the "ScanRef" preferences, sets
 * MyApplication.shouldUpdateSongsMediaScan and finishes, and that a choice survives the activity
 * being recreated.
 */
package com.lanrivan.freemusic_unlimitedmusic.activities;

import android.content.Context;
import android.content.Intent;

import com.lanrivan.freemusic_unlimitedmusic.Host;
import com.lanrivan.freemusic_unlimitedmusic.MyApplication;
import com.lanrivan.freemusic_unlimitedmusic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** ScanActivity and HandleActivity, opened by explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class ScanAndHandleTest {

    @Test
    public void scanAndHandleOpenByIntentAndScanSavesItsChoice() throws Exception {
        Host.installProviders();
        Context context = RuntimeEnvironment.getApplication();
        Intent handle = new Intent(context, HandleActivity.class);
        // A non-null result means the manifest declares the activity for this intent.
        assertNotNull(context.getPackageManager().resolveActivity(handle, 0));
        assertFalse(Robolectric.buildActivity(HandleActivity.class, handle).setup().get().isFinishing());

        Intent scanIntent = new Intent(context, ScanActivity.class);
        assertNotNull(context.getPackageManager().resolveActivity(scanIntent, 0));
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, scanIntent).setup().get();
        // Cleared first, so the true seen afterwards can only come from the start button.
        MyApplication.shouldUpdateSongsMediaScan = false;
        scan.findViewById(R.id.radio_scan_only_app).performClick();
        scan.findViewById(R.id.start_btn).performClick();
        // The "scan only app" option is stored as -1.
        assertEquals(-1, context.getSharedPreferences("ScanRef", 0).getInt("scanStateInt", 0));
        assertTrue(MyApplication.shouldUpdateSongsMediaScan);
        assertTrue(scan.isFinishing());

        // A choice picked before the screen is made again, e.g. on rotation, is the one saved.
        ActivityController<ScanActivity> again = Robolectric.buildActivity(ScanActivity.class, scanIntent).setup();
        again.get().findViewById(R.id.radio_ignore_90_sec).performClick();
        // The radio choice must come back after the activity is rebuilt for the saved value to be
        // 90000.
        again.recreate();
        again.get().findViewById(R.id.start_btn).performClick();
        assertEquals(90000, context.getSharedPreferences("ScanRef", 0).getInt("scanStateInt", 0));
    }
}

/*
 * Starts a first sleep timer with the knob untouched, then a second one after a tap at the top of
 * the knob, which sets it to 12h 00m 01s. On the main looper the full 43201 seconds must pass
 * before MediaPlayerService is stopped and the process is killed. Since a 1-second timer left
 * running would have fired long before, the silence at 43200 seconds also shows that the first
 * timer was replaced.
 */
package com.lanrivan.freemusic_unlimitedmusic.activities;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanrivan.freemusic_unlimitedmusic.Host;
import com.lanrivan.freemusic_unlimitedmusic.R;
import com.lanrivan.freemusic_unlimitedmusic.service.MediaPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerActivityTest {

    @Test
    public void knobSetsTheTimeAndWhenItIsUpTheServiceStopsAndTheAppEnds() throws Exception {
        // Providers are installed before any activity is built, since this test has no setUp of
        // its own.
        Host.installProviders();
        Application app = RuntimeEnvironment.getApplication();
        // A first timer, left at the knob's 1 second, is replaced by the one started after it.
        Robolectric.buildActivity(SleepTimerActivity.class, new Intent(app, SleepTimerActivity.class))
                .setup().get().findViewById(R.id.start_btn).performClick();
        SleepTimerActivity timer = Robolectric.buildActivity(SleepTimerActivity.class,
                new Intent(app, SleepTimerActivity.class)).setup().get();

        // The top of the knob is half way round its dial: 12 of its 24 hours.
        View knob = timer.findViewById(R.id.croller_sleep_timer);
        // A down event at the knob's horizontal centre and top edge, followed by an up event 10 ms
        // later at the same point, forms a single tap.
        knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, knob.getWidth() / 2f, 0, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, knob.getWidth() / 2f, 0, 0));
        // The text now shows 43201 seconds in total, which the two idle steps below split into
        // 43200 and 1.
        assertEquals("12h 00m 01s", ((TextView) timer.findViewById(R.id.sleep_timer_text)).getText().toString());

        timer.findViewById(R.id.start_btn).performClick();
        assertEquals(app.getString(R.string.sleep_timer_started), ShadowToast.getTextOfLatestToast());
        // Starting the timer shows the sleep_timer_started toast and finishes the activity.
        assertTrue(timer.isFinishing());

        // 12 * 3600 = 43200 s is one second short, so no service may be stopped and the process
        // must still be alive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12 * 3600));
        assertNull(shadowOf(app).getNextStoppedService());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // The final second reaches 43201 s: MediaPlayerService is stopped and the process is
        // killed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(MediaPlayerService.class.getName(), stopped.getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}

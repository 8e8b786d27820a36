package com.lanrivan.freemusic_unlimitedmusic.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanrivan.freemusic_unlimitedmusic.MyApplication;

/**
 * Screen on and off, registered by MediaPlayerService. When the screen goes off the lock is
 * remembered in MyApplication.screenWasLocked and the listener pauses the video.
 */
public class ScreenReceiver extends BroadcastReceiver {

    private ScreenReceiverListener listener;

    public interface ScreenReceiverListener {
        void onPause();
    }

    public void setListener(ScreenReceiverListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            MyApplication.screenWasLocked = true;
            if (listener != null)
                listener.onPause();
        }
    }
}

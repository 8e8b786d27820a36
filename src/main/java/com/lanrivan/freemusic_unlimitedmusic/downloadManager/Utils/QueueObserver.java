package com.lanrivan.freemusic_unlimitedmusic.downloadManager.Utils;

/**
 * this is for wake up observer
 */
public interface QueueObserver {
    /**
     * This interface sets no range or meaning for the code.
     */
    void wakeUp(int code);
}

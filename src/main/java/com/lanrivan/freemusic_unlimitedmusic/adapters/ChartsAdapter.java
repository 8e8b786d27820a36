package com.lanrivan.freemusic_unlimitedmusic.adapters;

/**
 * Holds the click-listener type that TopSearchAdapter takes. Nothing builds a ChartsAdapter, so it
 * carries no adapter code.
 */
public class ChartsAdapter {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}

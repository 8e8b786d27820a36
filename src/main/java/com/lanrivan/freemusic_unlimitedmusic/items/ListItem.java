package com.lanrivan.freemusic_unlimitedmusic.items;

/**
 * One row of a plain text list, as shown by ListAdapter.
 */
public class ListItem {

    private String mText;

    public ListItem(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}

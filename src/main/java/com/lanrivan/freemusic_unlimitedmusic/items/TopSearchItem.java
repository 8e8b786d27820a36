/*
 * Pairs a main text with a bottom text and carries both through a Parcel, writing mText then
 * mTextBottom; the Parcel constructor reads the first string into mText and the second into
 * mTextBottom.
 */
package com.lanrivan.freemusic_unlimitedmusic.items;

import android.os.Parcel;
import android.os.Parcelable;

public class TopSearchItem implements Parcelable {

    public static final Creator<TopSearchItem> CREATOR = new Creator<TopSearchItem>() {
        @Override
        public TopSearchItem createFromParcel(Parcel in) {
            return new TopSearchItem(in);
        }

        @Override
        public TopSearchItem[] newArray(int size) {
            return new TopSearchItem[size];
        }
    };
    private String mText;
    private String mTextBottom;

    public TopSearchItem(String text, String textBottom) {
        mText = text;
        mTextBottom = textBottom;
    }

    /**
     * No exception is caught here; a failing read propagates to the caller of
     * CREATOR.createFromParcel, and either string may come back null.
     */
    protected TopSearchItem(Parcel in) {
        mText = in.readString();
        mTextBottom = in.readString();
    }

    public String getText() {
        return mText;
    }

    public String getBottomText() {
        return mTextBottom;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mText);
        dest.writeString(mTextBottom);
    }
}

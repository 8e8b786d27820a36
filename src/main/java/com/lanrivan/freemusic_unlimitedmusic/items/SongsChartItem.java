/*
 * Carries two strings, exposed as getText1 and getText2, through a Parcel. writeToParcel writes
 * mText1 then mText2, and the Parcel constructor reads them in that order; swapping either side
 * would swap the two texts on the rebuilt item rather than fail.
 */
package com.lanrivan.freemusic_unlimitedmusic.items;

import android.os.Parcel;
import android.os.Parcelable;

public class SongsChartItem implements Parcelable {

    public static final Creator<SongsChartItem> CREATOR = new Creator<SongsChartItem>() {
        @Override
        public SongsChartItem createFromParcel(Parcel in) {
            return new SongsChartItem(in);
        }

        @Override
        public SongsChartItem[] newArray(int size) {
            return new SongsChartItem[size];
        }
    };
    private String mText1;
    private String mText2;

    public SongsChartItem(String text1, String text2) {
        mText1 = text1;
        mText2 = text2;
    }

    protected SongsChartItem(Parcel in) {
        // If a read throws, the trace is printed and the object is still returned, with any unread
        // string left null.
        try {
            mText1 = in.readString();
            mText2 = in.readString();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public String getText1() {
        return mText1;
    }

    public String getText2() {
        return mText2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            // Null strings are allowed here and come back as null on the rebuilt item.
            dest.writeString(mText1);
            dest.writeString(mText2);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}

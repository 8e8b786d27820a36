/*
 * Holds one display string as a Parcelable, so a list of them can travel through a Bundle or
 * Intent and be rebuilt by CREATOR, which calls the Parcel constructor.
 */
package com.lanrivan.freemusic_unlimitedmusic.items;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

public class ChartsItem implements Parcelable {

    public static final Creator<ChartsItem> CREATOR = new Creator<ChartsItem>() {
        @Override
        public ChartsItem createFromParcel(Parcel in) {
            return new ChartsItem(in);
        }

        @Override
        public ChartsItem[] newArray(int size) {
            return new ChartsItem[size];
        }
    };
    private String mText;


    public ChartsItem(String text) {
        mText = text;
    }

    /**
     * Resolves the string resource id through the activity at construction time, so the stored
     * text is fixed in the locale active then.
     */
    public ChartsItem(int text, Activity activity) {
        mText = activity.getString(text);
    }

    protected ChartsItem(Parcel in) {
        mText = in.readString();
    }

    public String getText() {
        return mText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mText);
    }

}

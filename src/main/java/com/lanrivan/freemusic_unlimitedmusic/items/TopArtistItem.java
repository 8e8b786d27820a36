/*
 * Holds an artist name and an image resource id and moves them through a Parcel, writing mText
 * then mArtistImg and reading them back in the same order.
 */
package com.lanrivan.freemusic_unlimitedmusic.items;

import android.os.Parcel;
import android.os.Parcelable;

public class TopArtistItem implements Parcelable {

    public static final Creator<TopArtistItem> CREATOR = new Creator<TopArtistItem>() {
        @Override
        public TopArtistItem createFromParcel(Parcel in) {
            return new TopArtistItem(in);
        }

        @Override
        public TopArtistItem[] newArray(int size) {
            return new TopArtistItem[size];
        }
    };
    private String mText;
    private int mArtistImg;

    public TopArtistItem(String text, int imageResource) {
        mText = text;
        mArtistImg = imageResource;
    }

    /**
     * Reads have no try/catch, so a RuntimeException from the Parcel propagates to whoever called
     * CREATOR.createFromParcel.
     */
    protected TopArtistItem(Parcel in) {
        mText = in.readString();
        mArtistImg = in.readInt();
    }

    public String getText() {
        return mText;
    }

    public int getArtistImg() {
        return mArtistImg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mText);
        dest.writeInt(mArtistImg);
    }
}

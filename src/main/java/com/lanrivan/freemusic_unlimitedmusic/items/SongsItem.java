/*
 * Describes one song: a file path, an image given as a string, an int resource id, a title, a time
 * text and a URL, all carried through a Parcel. The Parcel order is mFilePath, mStandardResource,
 * mImageResource, mSongTitle, mSongTime, mSongUrl, which differs from the field declaration order;
 * writeToParcel and the Parcel constructor both follow it.
 */
package com.lanrivan.freemusic_unlimitedmusic.items;

import android.os.Parcel;
import android.os.Parcelable;

public class SongsItem implements Parcelable {

    public static final Creator<SongsItem> CREATOR = new Creator<SongsItem>() {
        @Override
        public SongsItem createFromParcel(Parcel in) {
            return new SongsItem(in);
        }

        @Override
        public SongsItem[] newArray(int size) {
            return new SongsItem[size];
        }
    };
    private String mImageResource;
    private String mFilePath;
    private int mStandardResource;
    private String mSongTitle;
    private String mSongTime;
    private String mSongUrl;

    /**
     * Parameters go by position: imageResource, the second argument, is a string, while
     * standardImage, the third, is an int, so the compiler catches a swap of those two but not of
     * any two string arguments.
     */
    public SongsItem(String filePath, String imageResource, int standardImage, String songTitle, String songTime, String songUrl) {
        mFilePath = filePath;
        mStandardResource = standardImage;
        mImageResource = imageResource;
        mSongTitle = songTitle;
        mSongTime = songTime;
        mSongUrl = songUrl;
    }

    protected SongsItem(Parcel in) {
        // A RuntimeException while reading prints its trace and leaves the remaining fields null
        // or 0.
        try {
            mFilePath = in.readString();
            mStandardResource = in.readInt();
            mImageResource = in.readString();
            mSongTitle = in.readString();
            mSongTime = in.readString();
            mSongUrl = in.readString();
        } catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    public String getImageResource() {
        return mImageResource;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public int getStandardResource() {
        return mStandardResource;
    }

    public String getSongTitle() {
        return mSongTitle;
    }

    public String getSongTime() {
        return mSongTime;
    }

    public String getSongUrl(){
        return mSongUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeString(mFilePath);
            dest.writeInt(mStandardResource);
            dest.writeString(mImageResource);
            dest.writeString(mSongTitle);
            dest.writeString(mSongTime);
            dest.writeString(mSongUrl);
        } catch (RuntimeException e){
            e.printStackTrace();
        }
    }

}

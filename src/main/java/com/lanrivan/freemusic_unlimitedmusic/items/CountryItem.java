/*
 * Holds a country's image resource id, a second resource id kept as checkedResource, and a label,
 * and carries them through a Parcel. Both writeToParcel and the Parcel constructor use the order
 * mResourceCountry, checkedResource, mText, and CREATOR rebuilds items from that layout. Only
 * checkedResource can change after construction, through setCheckedImg.
 */
package com.lanrivan.freemusic_unlimitedmusic.items;

import android.os.Parcel;
import android.os.Parcelable;

public class CountryItem implements Parcelable {

    public static final Creator<CountryItem> CREATOR = new Creator<CountryItem>() {
        @Override
        public CountryItem createFromParcel(Parcel in) {
            return new CountryItem(in);
        }

        @Override
        public CountryItem[] newArray(int size) {
            return new CountryItem[size];
        }
    };
    private int mResourceCountry;
    private String mText;
    private int checkedResource;

    /**
     * The uncheckedResource argument is stored in checkedResource; setCheckedImg can replace it
     * later, and getChekedImg returns whichever value was set last.
     */
    public CountryItem(int imageResource, int uncheckedResource, String text) {
        mResourceCountry = imageResource;
        checkedResource = uncheckedResource;
        mText = text;
    }

    protected CountryItem(Parcel in) {
        // On a RuntimeException the trace is printed and unread fields keep 0 or null.
        try {
            mResourceCountry = in.readInt();
            checkedResource = in.readInt();
            mText = in.readString();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public int getImageCountry() {
        return mResourceCountry;
    }

    public int getChekedImg() {
        return checkedResource;
    }

    public void setCheckedImg(int resourceCheked) {
        checkedResource = resourceCheked;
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
        try {
            dest.writeInt(mResourceCountry);
            dest.writeInt(checkedResource);
            dest.writeString(mText);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

    }
}

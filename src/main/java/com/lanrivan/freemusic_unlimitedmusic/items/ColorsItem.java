/*
 * Pairs a string, taken from a resource id, with an int color and carries both through a Parcel.
 * writeToParcel writes mText then mColor, and the Parcel constructor reads them back in that
 * order, so the two must stay in step.
 */
package com.lanrivan.freemusic_unlimitedmusic.items;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

public class ColorsItem implements Parcelable {

    public static final Creator<ColorsItem> CREATOR = new Creator<ColorsItem>() {
        @Override
        public ColorsItem createFromParcel(Parcel in) {
            return new ColorsItem(in);
        }

        @Override
        public ColorsItem[] newArray(int size) {
            return new ColorsItem[size];
        }
    };
    private String mText;
    private int mColor;

    public ColorsItem(int text,int color, Activity activity) {
        mText = activity.getString(text);
        mColor = color;
    }

    /**
     * Leaves mColor at its default 0, so getColor on such an item returns 0.
     */
    public ColorsItem(int text, Activity activity) {
        mText = activity.getString(text);
    }

    protected ColorsItem(Parcel in) {
        // If reading fails the trace is printed and any field not yet read keeps null or 0, so the
        // item is still built and returned.
        try{
            mText = in.readString();
            mColor = in.readInt();
    }catch (IllegalStateException e){
        e.printStackTrace();
    }catch (RuntimeException e){
        e.printStackTrace();
    }
    }

    public String getText() {
        return mText;
    }

    public int getColor(){
        return mColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try{
        dest.writeString(mText);
        dest.writeInt(mColor);
    } catch (IllegalStateException e) {
        e.printStackTrace();
    } catch (RuntimeException e) {
        e.printStackTrace();
    }
    }
}

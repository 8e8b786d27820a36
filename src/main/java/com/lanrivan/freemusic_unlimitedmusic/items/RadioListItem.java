package com.lanrivan.freemusic_unlimitedmusic.items;

import android.os.Parcel;
import android.os.Parcelable;

public class RadioListItem implements Parcelable {

    /**
     * newArray only allocates. Its slots stay null until filled.
     */
    public static final Creator<RadioListItem> CREATOR = new Creator<RadioListItem>() {
        @Override
        public RadioListItem createFromParcel(Parcel in) {
            return new RadioListItem(in);
        }

        @Override
        public RadioListItem[] newArray(int size) {
            return new RadioListItem[size];
        }
    };
    private String mText;
    private boolean isChosen;

    /**
     * chosen fixes getRadioChosen for this instance, since there is no setter.
     */
    public RadioListItem(String text,boolean chosen) {
        mText = text;
        isChosen = chosen;
    }

    /**
     * Reads the string and the chosen flag that writeToParcel writes. On a RuntimeException the
     * trace is printed and unread fields stay null or false.
     */
    protected RadioListItem(Parcel in) {
        try {
            mText = in.readString();
            isChosen = in.readByte() != 0;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public String getText() {
        return mText;
    }

    public boolean getRadioChosen(){
        return isChosen;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel holds mText, then isChosen. Any field added here must be read in the same
        // position in the Parcel constructor.
        try {
            dest.writeString(mText);
            dest.writeByte((byte) (isChosen ? 1 : 0));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}

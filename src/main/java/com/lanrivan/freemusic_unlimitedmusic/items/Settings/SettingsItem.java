/*
 * Models one row of a settings list that may expand into a child row: a title and child title, two
 * descriptions, an image id, and flags for visibility, switch state and expandability. It is
 * Parcelable, so writeToParcel and the Parcel constructor must agree on one fixed field order.
 * After construction only the description and the two checked flags have setters, so a list can
 * update a row's text and switch states in place while everything else stays as built.
 */
package com.lanrivan.freemusic_unlimitedmusic.items.Settings;

import android.os.Parcel;
import android.os.Parcelable;

public class SettingsItem implements Parcelable {

    public static final Creator<SettingsItem> CREATOR = new Creator<SettingsItem>() {
        @Override
        public SettingsItem createFromParcel(Parcel in) {
            return new SettingsItem(in);
        }

        @Override
        public SettingsItem[] newArray(int size) {
            return new SettingsItem[size];
        }
    };
    private String mText;
    /**
     * Image id, passed through unchanged; whether it is shown is held separately in mImageVisible.
     */
    private int mImage;
    private String mChildText;
    private String mDescription;
    private String mChildDescription;
    /**
     * Each boolean from here on is written to the Parcel as a byte, 1 for true and 0 for false,
     * and read back as true for any non-zero value.
     */
    private boolean mDescriptionVisible;
    private boolean mChildDescriptionVisible;
    private boolean mChecked;
    private boolean mChildCheked;
    private boolean mExpandable;
    private boolean mSwitchVisible;
    private boolean mChildSwitchVisible;
    private boolean mImageVisible;

    /**
     * Eight booleans follow the image id, in this order: descriptionVisible,
     * childDescriptionVisible, imageVisible, switchVisible, childSwitchVisible, checked,
     * childChecked, expandable. A misplaced boolean argument still compiles, so callers must match
     * this order exactly.
     */
    public SettingsItem(String text, String childText,String description,String childDescription,int image,boolean descriptionVisible,boolean childDescriptionVisible,boolean imageVisible,boolean switchVisible,boolean childSwitchVisible,boolean checked,boolean childChecked,boolean expandable) {
        // Assignment order here does not matter, but the parameter order differs from the Parcel
        // order: in the Parcel, checked and childChecked come right after the two description
        // flags, and imageVisible is last.
        mText = text;
        mChildText = childText;
        mDescription = description;
        mChildDescription = childDescription;
        mDescriptionVisible = descriptionVisible;
        mChildDescriptionVisible = childDescriptionVisible;
        mImage = image;
        mChecked = checked;
        mChildCheked = childChecked;
        mExpandable = expandable;

        mImageVisible = imageVisible;
        mSwitchVisible = switchVisible;
        mChildSwitchVisible = childSwitchVisible;
    }

    /**
     * Reads four strings, mImage, then the eight flags, as writeToParcel writes them. Any string
     * may be null. On a RuntimeException the trace is printed and unread fields stay null, 0 or
     * false.
     */
    protected SettingsItem(Parcel in) {
        try {
            mText = in.readString();
            mChildText = in.readString();
            mDescription = in.readString();
            mChildDescription = in.readString();
            mImage = in.readInt();
            // Each flag is read from the slot writeToParcel used; for example a row built with
            // checked true writes 1 as the third flag byte, so mChecked here reads 1 != 0, true.
            mDescriptionVisible = in.readByte() != 0;
            mChildDescriptionVisible = in.readByte() != 0;
            mChecked = in.readByte() != 0;
            mChildCheked = in.readByte() != 0;
            mExpandable = in.readByte() != 0;
            mSwitchVisible = in.readByte() != 0;
            mChildSwitchVisible = in.readByte() != 0;
            mImageVisible = in.readByte() != 0;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public String getText() {
        return mText;
    }

    public String getChildText() {
        return mChildText;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Replaces only the main description; mChildDescription has no setter and keeps its
     * constructor value.
     */
    public void setDescription(String description){
        mDescription = description;
    }

    public String getChildDescription(){ return mChildDescription; }

    public boolean getDescriptionVisible() {
        return mDescriptionVisible;
    }

    public boolean getChildDescriptionVisible(){
        return mChildDescriptionVisible;
    }

    public boolean getChecked(){
        return mChecked;
    }

    public boolean getChildChecked(){
        return mChildCheked;
    }

    public boolean getExpandable(){
        return mExpandable;
    }

    /**
     * The changed state is what later getChecked, getChildChecked and writeToParcel see, so a row
     * parcelled after a toggle keeps the new value.
     */
    public void setChecked(boolean check){
        mChecked = check;
    }

    public void setChildChecked(boolean check){
        mChildCheked = check;
    }

    public boolean getSwitchVisible(){return mSwitchVisible;}

    public boolean getChildSwitchVisible(){return mChildSwitchVisible; }

    public boolean getImageVisible(){
        return mImageVisible;
    }

    public int getImage() {
        return mImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is mText, mChildText, mDescription, mChildDescription, mImage, then the flags.
        // Adding a field means adding it at the same position in the Parcel constructor.
        try {
            dest.writeString(mText);
            dest.writeString(mChildText);
            dest.writeString(mDescription);
            dest.writeString(mChildDescription);
            // mImage is the only int and sits between the strings and the flag bytes, so moving it
            // shifts every flag read after it.
            dest.writeInt(mImage);
            dest.writeByte((byte) (mDescriptionVisible ? 1 : 0));
            dest.writeByte((byte) (mChildDescriptionVisible ? 1 : 0));
            dest.writeByte((byte) (mChecked ? 1 : 0));
            dest.writeByte((byte) (mChildCheked ? 1 : 0));
            dest.writeByte((byte) (mExpandable ? 1 : 0));
            dest.writeByte((byte) (mSwitchVisible ? 1 : 0));
            dest.writeByte((byte) (mChildSwitchVisible ? 1 : 0));
            dest.writeByte((byte) (mImageVisible ? 1 : 0));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Holds one saved song as four strings (name, song URL, image URL and a time text); constructors
 * fill them, and getters and setters read or replace each one.
 */
package com.lanrivan.freemusic_unlimitedmusic.database;

public class OldSaveSong {
    private String mName;

    private String mSongUrl;

    private String mImageUrl;

    private String mTime;

    public OldSaveSong() {
    }

    public OldSaveSong(String name, String songUrl, String icon, String time) {
        // A name that is empty or only whitespace is stored as "No Name"; a null name throws
        // NullPointerException here.
        mName = name.trim().equals("") ? "No Name" : name;
        mSongUrl = songUrl;
        mImageUrl = icon;
        mTime = time;
    }

    public OldSaveSong(String name, String songUrl, String icon) {
        mName = name.trim().equals("") ? "No Name" : name;
        mSongUrl = songUrl;
        mImageUrl = icon;
        // Without a time argument, the time starts as "0:00".
        mTime = "0:00";
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getSongUrl() {
        return mSongUrl;
    }

    public void setSongUrl(String songUrl) {
        mSongUrl = songUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String icon) {
        mImageUrl = icon;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }
}

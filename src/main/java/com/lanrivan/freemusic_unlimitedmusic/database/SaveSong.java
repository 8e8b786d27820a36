/*
 * Holds one saved song as five strings (name, song path, song URL, image URL and a time text), set
 * through the full constructor or the setters.
 */
package com.lanrivan.freemusic_unlimitedmusic.database;

public class SaveSong {
    private String mName;
    private String mSongPath;
    private String mSongUrl;
    private String mSongImgUrl;
    private String mTime;

    /**
     * The empty constructor leaves every field null.
     */
    public SaveSong() {
    }

    public SaveSong(String name, String songPath, String songUrl, String songImgUrl, String time) {
        // A blank or whitespace-only name becomes "No Name", and a null name throws
        // NullPointerException; setName skips this check, so it can store any value.
        mName = name.trim().equals("") ? "No Name" : name;
        mSongPath = songPath;
        mSongUrl = songUrl;
        mSongImgUrl = songImgUrl;
        mTime = time;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getSongPath() {
        return mSongPath;
    }

    public void setSongPath(String songPath) {
        mSongPath = songPath;
    }

    public String getSongUrl() {
        return mSongUrl;
    }

    public void setSongUrl(String songUrl) {
        mSongUrl = songUrl;
    }

    public String getSongImgUrl() {
        return mSongImgUrl;
    }

    public void setSongImgUrl(String songImgUrl) {
        mSongImgUrl = songImgUrl;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }
}

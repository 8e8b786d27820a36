package com.lanrivan.freemusic_unlimitedmusic.items;

/**
 * One playlist row: the playlist's folder name and a label with its song count, such as
 * "Songs (5)".
 */
public class PlaylistItem {

    private String mPlaylistTitle;
    private String mSongsCount;

    public PlaylistItem(String playlistTitle, String songsCount) {
        mPlaylistTitle = playlistTitle;
        mSongsCount = songsCount;
    }

    public String getPlaylistTitle() {
        return mPlaylistTitle;
    }

    /**
     * Only the title changes on a rename; the count label keeps its text.
     */
    public void setPlaylistTitle(String playlistTitle) {
        mPlaylistTitle = playlistTitle;
    }

    public String getSongsCount() {
        return mSongsCount;
    }
}

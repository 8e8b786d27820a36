package com.lanrivan.freemusic_unlimitedmusic.util;

public class Util {

    /**
     * The file name without its last extension: "Song.mp3" gives "Song", "a.b.txt" gives "a.b".
     */
    public static String getBaseName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot == -1 ? fileName : fileName.substring(0, dot);
    }
}

/*
 * Shared string constants named for a percent, a download length and a token.
 */
package com.lanrivan.freemusic_unlimitedmusic.downloadManager.appConstants;

public class AppConstants {

    public static final String PERCENT = "PERCENT";
    public static final String DOWNLOAD_LENGHT = "downloadLength";
    public static final String TOKEN = "token";
}

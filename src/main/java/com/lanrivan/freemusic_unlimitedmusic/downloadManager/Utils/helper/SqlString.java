package com.lanrivan.freemusic_unlimitedmusic.downloadManager.Utils.helper;

public class SqlString {

    public static String Int(int integer) {
        // The number becomes a quoted literal, so 5 gives '5'.
        return "'" + integer + "'";
    }

    public static String String(String string) {
        // double single quotes so the value stays inside the SQL literal
        String escaped = string == null ? null : string.replace("'", "''");
        // A null value gives the quoted text 'null', not SQL NULL.
        return "'" + escaped + "'";
    }
}

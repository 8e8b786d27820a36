package com.lanrivan.freemusic_unlimitedmusic.downloadManager.Utils.helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Utility for handling file
 */

public class FileUtils {

    /**
     * creating a empty file
     *
     * @param path:     path of the folder that file will save in it
     * @param fileName: name of file
     * @return empty file
     */
    public static File create(String path, String fileName) {
        // The File is returned even if creation failed, for example when the folder is missing. An
        // existing file is left as it is.
        File file = new File(address(path, fileName));
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * create folder and then creating a empty file
     *
     * @param path:     path of the folder that file will save in it
     * @param fileName: name of file
     */
    public static void forceCreate(String path, String fileName) {
        // The folders are made first so that createNewFile has a parent. Neither result is
        // checked.
        new File(path).mkdirs();
        File file = new File(address(path, fileName));
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * delete file
     *
     * @param path:     path of the folder that file exist in it
     * @param fileName: name of file
     */
    public static void delete(String path, String fileName) {
        // The delete result is ignored, so a missing file gives no error.
        new File(address(path, fileName)).delete();
    }

    /**
     * providing size of file
     *
     * @param path:     path of the folder that file exist in it
     * @param fileName: name of file
     */
    public static long size(String path, String fileName) {
        // This gives 0 both for a missing file and for an empty one.
        return new File(address(path, fileName)).length();
    }

    /**
     * getting output stream of file
     *
     * @param path:     path of the folder that file exist in it
     * @param filename: name of file
     */
    public static FileOutputStream getOutputStream(String path, String filename) {
        // This returns null when the file cannot be opened. Otherwise any existing content is
        // truncated, since the stream does not append.
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(address(path, filename));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return outputStream;
    }

    /**
     * getting input stream of file
     *
     * @param path:     path of the folder that file exist in it
     * @param filename: name of file
     */
    public static FileInputStream getInputStream(String path, String filename) {
        // This returns null when the file is missing or cannot be opened.
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(address(path, filename));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    /**
     * combine path with name of file
     *
     * @param path:     path of the folder that file will save in it
     * @param filename: name of file
     */
    public static String address(String path, String filename) {
        // For example, ("/music", "a.mp3") gives "/music/a.mp3".
        return path + "/" + filename;
    }
}

package cn.weldanor.xuehuiyi.utils;

import android.os.Environment;

import java.io.File;

/**
 * The download folder on external storage and the file names kept in it. A download is written to
 * "name.tmp" and renamed to its own name when it is whole.
 */
public class FileUtils {

    public static final String DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "xuehuiyi";
    public static final String ROOTPATH = DIR;
    private static final String TEMP_SUFFIX = ".tmp";

    public static void checkRoot() {
        File root = new File(ROOTPATH);
        if (!root.exists()) {
            root.mkdirs();
        }
    }

    /**
     * The last part of a url or path: "http://h/a/b.pdf" gives "b.pdf".
     */
    public static String getFileName(String url) {
        if (url == null) {
            return "";
        }
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public static String getTempFileName(String url) {
        return getFileName(url) + TEMP_SUFFIX;
    }

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    /**
     * Whether the download folder holds a whole file of this name.
     */
    public static boolean isContains(String fileName) {
        return isFileExist(ROOTPATH + File.separator + fileName);
    }

    /**
     * Renames the temp file in dir to its own name; true when that name now holds it.
     */
    public static boolean reName(String dir, String tempFileName) {
        File temp = new File(dir, tempFileName);
        File whole = new File(dir, tempFileName.substring(0, tempFileName.length() - TEMP_SUFFIX.length()));
        if (whole.exists()) {
            whole.delete();
        }
        return temp.renameTo(whole);
    }

    /**
     * Deletes the file of this name (or path) from the download folder.
     */
    public static boolean deleteFile(String fileName) {
        File file = new File(ROOTPATH, getFileName(fileName));
        return file.exists() && file.delete();
    }
}

// Stand-in for the APK expansion downloader library's Helpers: where expansion files are saved
// (the app's OBB folder on external storage) and whether one is there with the expected size.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {

    /**
     * True when the file is in the OBB folder with exactly fileSize bytes. A file of another size
     * is deleted when deleteFileOnMismatch is set.
     */
    public static boolean doesFileExist(Context c, String fileName, long fileSize,
            boolean deleteFileOnMismatch) {
        File file = new File(generateSaveFileName(c, fileName));
        if (file.exists()) {
            if (file.length() == fileSize) {
                return true;
            }
            if (deleteFileOnMismatch) {
                file.delete();
            }
        }
        return false;
    }

    /**
     * Full path of an expansion file: Android/obb/<package name>/<fileName> on external storage.
     */
    public static String generateSaveFileName(Context c, String fileName) {
        return Environment.getExternalStorageDirectory() + File.separator + "Android"
                + File.separator + "obb" + File.separator + c.getPackageName()
                + File.separator + fileName;
    }
}

/*
 * Makes directory trees and empties one directory of its entries.
 */
package com.qualano.eyehd.utils;

import java.io.File;

public class FileUtils {

    public static boolean mkdir(String path) {
        File dir = new File(path);
        // An existing directory counts as success without calling mkdirs.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Deletes the files in dir; true when dir exists and nothing is left in it. */
    public static boolean delAllFile(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return false;
        }
        boolean all = true;
        for (File f : files) {
            // &= keeps deleting after a failure. A non-empty subdirectory cannot be deleted, and
            // it makes the result false.
            all &= f.delete();
        }
        return all;
    }
}

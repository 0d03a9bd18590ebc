package com.galsaza.utils;

import java.io.File;

/** File helpers. */
public class FileUtils {
    /** Deletes the file at the path, if there is one; true when it is gone. */
    public static boolean deleteFile(String path) {
        if (path == null) return false;
        File f = new File(path);
        return !f.exists() || f.delete();
    }
}

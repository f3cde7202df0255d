package com.galrilix.core.util;

import android.os.Environment;

import java.io.File;

/** Paths of the downloaded update packages: <external storage>/galrilix/apk/<name>.apk. */
public class FileUtil {

    private static final String APK_DIR = "galrilix/apk";

    /** The file being downloaded. */
    public static String getApkFileTempPath(String name) {
        return new File(apkDir(), name + ".apk.tmp").getAbsolutePath();
    }

    /** The finished package. */
    public static String getApkFilePath(String name) {
        return new File(apkDir(), name + ".apk").getAbsolutePath();
    }

    /** Moves fromPath to toPath, replacing it; true on success. */
    public static boolean renameTo(String fromPath, String toPath) {
        File to = new File(toPath);
        if (to.exists() && !to.delete()) {
            return false;
        }
        return new File(fromPath).renameTo(to);
    }

    private static File apkDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), APK_DIR);
        dir.mkdirs();
        return dir;
    }
}

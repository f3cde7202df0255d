/*
 * Saves a bitmap as a PNG file and, only on success, asks the media scanner to index it so it
 * shows in the gallery.
 */
package com.galrilix.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SDCardUtil {

    /** Writes the bitmap as PNG to filePath (making its folder) and lets the gallery see it. */
    public static boolean saveBitmapToSD(Bitmap bitmap, String filePath, Context context) {
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 is ignored; a false from compress reports
            // failure and skips the scan.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return false;
            }
            out.flush();
        } catch (IOException e) {
            return false;
        } finally {
            // The stream is closed on every path, including the early returns; an error on close
            // is ignored and does not change the result.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        // The scan runs asynchronously with no callback, so true is returned before the gallery
        // has the file.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getAbsolutePath()},
                new String[]{"image/png"}, null);
        return true;
    }
}

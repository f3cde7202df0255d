package com.galrilix.core.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageUtil {

    /** WeChat refuses thumbnails above 32 KB. */
    private static final int MAX_THUMB_BYTES = 32 * 1024;

    /** JPEG bytes of the bitmap, lowering the quality until they fit a share thumbnail. */
    public static byte[] bmpToByteArray(Context context, Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > MAX_THUMB_BYTES && quality > 10) {
            out.reset();
            quality -= 10;
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }
}

/*
 * Serialises a Bitmap to an in-memory PNG byte array and returns null when the bitmap is null.
 */
package com.cyralin.novel.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {
    public static byte[] toPngBytes(Bitmap bitmap) {
        byte[] pngBytes = null;
        if (bitmap != null) {
            ByteArrayOutputStream pngBytesOSO = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, pngBytesOSO);
            pngBytes = pngBytesOSO.toByteArray();
        }
        return pngBytes;
    }
}

package com.e.parinsales.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a JPEG copy, at most 1280 px on its longer side, beside the original and returns its
 * path; null when the image cannot be read or the copy cannot be written.
 */
public class ImageCompressor {
    public static String compress(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) return null;
        // A 4000×3000 image gives a scale of 0.32, so 1280×960. Images already within 1280 keep
        // their size because the scale is capped at 1.
        float scale = Math.min(1f, 1280f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        // The copy goes in the original's folder under a millisecond-based name; the original file
        // is left in place.
        File compressed = new File(new File(path).getParentFile(), "IMG_COMPRESSED_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(compressed)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 70, out);
        } catch (IOException e) {
            return null;
        }
        return compressed.getAbsolutePath();
    }
}

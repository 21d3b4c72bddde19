package com.rr.angelninbb.interfaces;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads catch photos scaled down for an ImageView.
 */
public class ImageUtils {

    // Longest side the decoded bitmap may keep
    private static final int MAX_SIZE = 1024;

    private static ImageUtils mInstant;

    public static ImageUtils getInstant() {
        if (mInstant == null) {
            mInstant = new ImageUtils();
        }
        return mInstant;
    }

    /**
     * Returns the picture at imagePath, halved until neither side exceeds MAX_SIZE, or null when
     * the file is missing or no picture.
     */
    public Bitmap getCompressedBitmap(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        int inSampleSize = 1;
        while (options.outWidth / inSampleSize > MAX_SIZE || options.outHeight / inSampleSize > MAX_SIZE) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(imagePath, options);
    }
}

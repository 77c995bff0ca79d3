package com.welbelix.libgif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

    /**
     * Decodes the file so its longer side is at most maxSide, keeping the aspect ratio; null when
     * the file cannot be decoded.
     */
    public static Bitmap scaleImage(String path, int maxSide) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int side = Math.max(opts.outWidth, opts.outHeight);
        // Bounds stay unset or negative when the file is missing or not an image.
        if (side <= 0) {
            return null;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        // Powers of two only, stopping before the decode would fall below maxSide. For side 3000
        // and maxSide 500, sample 4 gives 750, and sample 8 would give 375.
        while (side / (opts.inSampleSize * 2) >= maxSide) {
            opts.inSampleSize *= 2;
        }
        Bitmap bm = BitmapFactory.decodeFile(path, opts);
        if (bm == null) {
            return null;
        }
        int longer = Math.max(bm.getWidth(), bm.getHeight());
        if (longer <= maxSide) {
            return bm;
        }
        float scale = (float) maxSide / longer;
        // Both sides use the same scale, so the aspect ratio holds and the longer side becomes
        // maxSide.
        return Bitmap.createScaledBitmap(bm, Math.round(bm.getWidth() * scale), Math.round(bm.getHeight() * scale), true);
    }
}

/*
 * Decodes an image file at reduced resolution. It reads the original width and height, computes a
 * power-of-two sample size against the requested size, and decodes the file with that size.
 */
package dr.warwings2.baek.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import dr.warwings2.baek.base.StaticUtils;

/**
 * 按目标尺寸采样解码图片，避免大图占用过多内存
 */
public class BitmapCompress {

    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        int[] size = StaticUtils.getImageWidthHeight(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = calculateInSampleSize(size[0], size[1], reqWidth, reqHeight);
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Largest power of two that keeps both sides at or above the requested size.
     */
    private static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // A zero or negative target skips sampling and decodes at full size.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // For 4000x3000 with a 1000x750 request, the halves are 2000x1500. Size 1 passes, and
            // 2 gives 1000x750, which still passes. Size 4 gives 500x375, which fails, so the
            // result is 4 and the decode is 1000x750.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        // Skips null and already recycled bitmaps, so calling it twice is harmless.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}

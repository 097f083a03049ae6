/*
 * Scales a bitmap by one uniform factor. scaleBitmapToDimension copies the bitmap and sorts it
 * into a numbered case by comparing its size with the target width and height. calculateFactor
 * turns that case into a factor, and a second createBitmap applies it. The target height is used
 * only for choosing the case. Every factor is computed from the target width.
 */
package com.valdario.helpers;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ScalingPhotosHelper {
    //SKALIRANJE BITMAPI
    public static Bitmap scaleBitmapToDimension (Bitmap bmpToScale, int Scrwidth, int Scrheight) {
        float factor;
        Matrix matrix = new Matrix();
        // The matrix is still identity here, so this makes an unscaled copy.
        Bitmap newbmp = Bitmap.createBitmap(bmpToScale, 0, 0, bmpToScale.getWidth(), bmpToScale.getHeight(), matrix, true);
        // The checks run in order and a later match overwrites an earlier one. Example: a 256x256
        // bitmap with target 512x256 first gets 1, then 3 (256 <= 512 and height 256), so the
        // factor is 1.
        int i = 0; // 1 = kvadrat, 2 = sira od ekrana i iste visine, 3 = ne sira od ekrana i iste visine, 4 = iste sirine i visa od ekrana, 5 = iste sirine i ne visa od ekrana
        if (newbmp.getWidth() == newbmp.getHeight())
            i = 1;
        if (newbmp.getWidth() > Scrwidth && newbmp.getHeight() == Scrheight)
            i = 2;
        if (newbmp.getWidth() <= Scrwidth && newbmp.getHeight() == Scrheight)
            i = 3;
        if (newbmp.getWidth() == Scrwidth && newbmp.getHeight() > Scrheight)
            i = 4;
        if (newbmp.getWidth() == Scrwidth && newbmp.getHeight() <= Scrheight)
            i = 5;
        factor = calculateFactor (i, newbmp, Scrwidth);
        matrix.reset();
        matrix.postScale(factor, factor);
        // The filter flag turns on bilinear filtering when resampling.
        Bitmap resizedBitmap = Bitmap.createBitmap(newbmp, 0, 0, newbmp.getWidth(), newbmp.getHeight(), matrix, true);
        matrix.reset();
        return resizedBitmap;
    }

    /**
     * Case 0 (no match) falls to default. Example: a 1024x768 bitmap with target 512x256 matches
     * nothing; its width is over 512, so the factor is 0.5 and the result is 512x384.
     */
    private static float calculateFactor(int i, Bitmap newbmp, int Scrwidth) {
        float factor;
        switch (i) {
            case 1:
                factor = (float) Scrwidth / newbmp.getHeight();
                break;
            case 2:
                    factor = (float) Scrwidth / newbmp.getWidth();
                break;
            case 3:
                factor = 1;
                break;
            case 4:
                factor = (float) Scrwidth / newbmp.getHeight();
                break;
            case 5:
                factor = 1;
                break;
            default:
                if (newbmp.getWidth() > Scrwidth) {
                    factor = (float) Scrwidth / newbmp.getWidth();
                } else if (newbmp.getHeight() > Scrwidth) {
                    factor = (float) Scrwidth / newbmp.getHeight();
                } else {
                    // A bitmap that fits is scaled up by the smaller ratio. Example: 200x100 with
                    // width 512 gives min(2.56, 5.12) = 2.56, so the result is 512x256.
                    factor = Math.min((float) Scrwidth / newbmp.getWidth(), (float) Scrwidth / newbmp.getHeight());
                }
                break;
        }
        return factor;
    }
}

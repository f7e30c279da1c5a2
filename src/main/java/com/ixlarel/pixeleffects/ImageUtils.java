package com.ixlarel.pixeleffects;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Bitmap and size helpers shared by the screens.
 */
public class ImageUtils {

    /**
     * Scales the bitmap up or down so that it fits inside width x height, keeping its aspect
     * ratio.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        // The smaller ratio belongs to the limiting side. For example, 600x400 into 320x480 gives
        // min(0.533, 1.2) = 0.533, so the result is 320x213.
        float ratio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Rounding could give a thin image a size of 0, and createScaledBitmap rejects that.
        int w = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int h = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    public static int dpToPx(Context context, int dp) {
        // At density 2, 160 dp becomes 320 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}

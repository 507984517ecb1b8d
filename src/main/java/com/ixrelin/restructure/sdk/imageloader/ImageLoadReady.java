/*
 * Hands back the loaded Bitmap together with its target ImageView.
 */
package com.ixrelin.restructure.sdk.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageLoadReady {
    void onResourceReady(Bitmap bitmap, ImageView imageView);
}

/*
 * Load callback: gets the finished Drawable on success, or onFailed with no cause.
 */
package com.ixrelin.restructure.sdk.imageloader;

import android.graphics.drawable.Drawable;

public interface ImageLoadListener {
    void onLoadCompleted(Drawable drawable);

    void onFailed();
}

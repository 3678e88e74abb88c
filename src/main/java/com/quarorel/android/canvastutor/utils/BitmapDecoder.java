/*
 * Supplies the shared Universal Image Loader options builder, returned unbuilt so each caller can
 * add its own settings.
 */
package com.quarorel.android.canvastutor.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Image loading defaults for Universal Image Loader.
 */
public final class BitmapDecoder {

    private BitmapDecoder() {
    }

    /**
     * A builder with memory and disk caching on, EXIF orientation honoured and RGB_565 bitmaps
     * (half the memory of ARGB_8888). Callers may add a displayer, then call build().
     */
    public static DisplayImageOptions.Builder defaultDisplayImageOptions() {
        // Each call makes a fresh builder, so one caller's additions never reach another.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }
}

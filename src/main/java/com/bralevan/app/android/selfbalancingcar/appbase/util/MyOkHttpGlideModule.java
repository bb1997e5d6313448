/*
 * Glide module built on the OkHttp integration that sets cache sizes and the decode format when
 * Glide is set up. Both overrides call super first, so the OkHttp setup is kept.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.util;

import android.content.Context;

import com.bumptech.glide.integration.okhttp3.OkHttpGlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;

import app.util.Logger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

public class MyOkHttpGlideModule extends OkHttpGlideModule {
    public static final String TAG = "MyOkHttpGlideModule";

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Calling super first lets the settings below replace any that the parent applies to the
        // same builder.
        super.applyOptions(context, builder);

        // A tenth of the maximum heap, in bytes
        int imgCacheSize = (int) (Runtime.getRuntime().maxMemory() / 10);
        // For example, a 256 MB heap gives 268435456 bytes / 10 = 26843545.
        builder.setMemoryCache(new LruResourceCache(imgCacheSize));

        // 1024 * 1024 * 5 is 5242880 bytes, a fixed bitmap pool size that does not depend on the
        // heap.
        int diskCacheSize = 1024 * 1024 * 5;
        builder.setBitmapPool(new LruBitmapPool(diskCacheSize));

        // Set default bitmap decode format
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);

        Logger.logDebug(TAG, "applyOptions MemoryCache:" + imgCacheSize + "bytes;");
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        super.registerComponents(context, glide);

        Logger.logDebug(TAG, "registerComponents MemoryCache");
    }

}

/*
 * Provides one disk-backed cache for streamed video and a Media3 data source factory that reads
 * through it. The cache is created lazily under video_cache in the cache directory and trimmed by
 * least-recently-used eviction. Every later factory reuses that same cache.
 */
package com.selnebex.adminpos.Utils;

import android.app.Activity;

import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.cache.Cache;
import androidx.media3.datasource.cache.CacheDataSink;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;

import java.io.File;

public class VideoCacheManager {

    private static SimpleCache simpleCache;
    private static final long CACHE_SIZE = 1024 * 1024 * 200; // 200 MB de caché

    // Obtiene (o crea) el caché simple
    public static synchronized Cache getCache(Activity activity) {
        // Media3 allows only one SimpleCache per directory at a time, so the instance is kept
        // static and created under the class lock.
        if (simpleCache == null) {
            File cacheFile = new File(activity.getCacheDir(), "video_cache");
            LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(CACHE_SIZE);
            simpleCache = new SimpleCache(cacheFile, evictor, new StandaloneDatabaseProvider(activity));
        }
        return simpleCache;
    }

    // Obtiene una instancia de CacheDataSource.Factory para usar en ExoPlayer
    public static DataSource.Factory getCacheDataSourceFactory(Activity activity) {
        DefaultDataSource.Factory upstreamDataSourceFactory = new DefaultDataSource.Factory(activity);
        // Data missing from the cache is fetched from the default upstream source and written into
        // the same cache as it is read. FLAG_IGNORE_CACHE_ON_ERROR makes a failed cache read fall
        // back to the upstream source.
        return new CacheDataSource.Factory()
                .setCache(getCache(activity))
                .setUpstreamDataSourceFactory(upstreamDataSourceFactory)
                .setCacheWriteDataSinkFactory(new CacheDataSink.Factory().setCache(getCache(activity)))
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
    }
}

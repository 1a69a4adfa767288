/*
 * Shares one disk cache for streamed ad media. The cache lives in a folder under the app cache
 * directory and is capped by a least-recently-used evictor. wrapWithCacheDataSourceFactory wraps a
 * network factory so reads come from cached files when available, and misses are fetched upstream
 * and written to the cache. The cache and its helpers are created lazily on first use, and the
 * single instance comes from a synchronized getter.
 */
package com.dorvero.ng.videohelper.videoPlayerPlugin

import android.annotation.SuppressLint

import androidx.media3.common.util.UnstableApi
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.FileDataSource
import androidx.media3.datasource.cache.CacheDataSink
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache

import com.dorvero.ng.core.VmaxManager

import java.io.File

/**
 * Singleton class for Exo downloading manager
 */
@SuppressLint("UnsafeOptInUsageError")
class VmaxExoVideoCachingManager private constructor() {
    /**
     * 90 × 1024 × 1024 = 94,371,840 bytes; once exceeded, the evictor drops the least recently
     * used cached spans.
     */
    private val exoPlayerCacheSize = (90 * 1024 * 1024
            ).toLong()

    /**
     * Built on first access, which needs VmaxManager and its application context to be non-null.
     * ExoPlayer allows only one SimpleCache per folder in a process, so this one instance is
     * reused.
     */
    private val downloadCache: SimpleCache by lazy {
        SimpleCache(
            File(VmaxManager.getInstance()!!.applicationContext!!.cacheDir, "VmaxCache"),
            LeastRecentlyUsedCacheEvictor(exoPlayerCacheSize),
            StandaloneDatabaseProvider(VmaxManager.getInstance()!!.applicationContext!!)
        )
    }
    private val cacheSink: CacheDataSink.Factory by lazy {
        CacheDataSink.Factory().setCache(downloadCache)
    }
    private val downStreamFactory: FileDataSource.Factory by lazy {
        FileDataSource.Factory()
    }

    // configure caching of the data to happen here.
    @UnstableApi
    fun wrapWithCacheDataSourceFactory(upstreamFactory: DataSource.Factory): DataSource.Factory {
        // Each call returns a new factory, but all of them share the same cache.
        return CacheDataSource.Factory()
            .setCache(downloadCache)
            .setCacheWriteDataSinkFactory(cacheSink)
            .setCacheReadDataSourceFactory(downStreamFactory)
            .setUpstreamDataSourceFactory(upstreamFactory)
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
            .setEventListener(object : CacheDataSource.EventListener {
                override fun onCachedBytesRead(cacheSizeBytes: Long, cachedBytesRead: Long) {
                }

                override fun onCacheIgnored(reason: Int) {
                }
            })
    }

    companion object {

        /*Singleton instance*/
        private var singletonInstance: VmaxExoVideoCachingManager? = null

        /*Singleton instance*/
        @get:Synchronized
        internal val instance: VmaxExoVideoCachingManager?
            get() {

                /*Check if already initialized*/
                if (null == singletonInstance) {
                    // Created on first access; the getter is synchronized, so concurrent first
                    // calls create only one instance.
                    singletonInstance = VmaxExoVideoCachingManager()
                }
                return singletonInstance
            }
    }
}

/*
 * Keeps a disk cache of video data and uses it two ways: wrapping an upstream data source factory
 * so playback reads through and writes into the cache, and pre-caching a queue of videos in the
 * background. The SimpleCache, its sink and file reader are created lazily on first use and shared
 * by both paths. preCacheVideos takes videos from the front of the given list one at a time. It
 * caches each on the IO dispatcher and only then recurses with what remains, so downloads run in
 * order and the caller's list is emptied as it goes.
 */
package com.alneren.video.players.alneren

import android.content.Context
import android.net.Uri
import android.util.Log
import java.io.File

import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.FileDataSource
import androidx.media3.datasource.cache.CacheDataSink
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.CacheWriter
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache

import com.alneren.video.FCVideoPlayerManager
import com.alneren.video.base.VideoSource

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class VideoCachingManager(val context: Context) {

    private var cachingJob: Job? = null
    /**
     * 90 × 1024 × 1024 = 94,371,840 bytes; the evictor drops least recently used content beyond
     * this.
     */
    private val exoPlayerCacheSize: Long = 90L * 1024 * 1024

    private val downloadCache by lazy {
        val evictor = LeastRecentlyUsedCacheEvictor(exoPlayerCacheSize)
        val databaseProvider = StandaloneDatabaseProvider(context)
        SimpleCache(File(context.cacheDir, "video_cache"), evictor, databaseProvider)
    }

    private val TAG: String = "VideoCacheManager"

    private val cacheSink: CacheDataSink.Factory by lazy {
        CacheDataSink.Factory().setCache(downloadCache)
    }

    private val downStreamFactory: FileDataSource.Factory by lazy {
        FileDataSource.Factory()
    }

    fun wrapWithCacheDataSourceFactory(upstreamFactory: DataSource.Factory): DataSource.Factory {
        // Reads come from cached files when present, misses go upstream and are written through
        // the sink into the same cache; after a cache error the request continues from upstream
        // only.
        return CacheDataSource.Factory().setCache(downloadCache)
            .setCacheWriteDataSinkFactory(cacheSink)
            .setCacheReadDataSourceFactory(downStreamFactory)
            .setUpstreamDataSourceFactory(upstreamFactory).setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
            .setEventListener(object : CacheDataSource.EventListener {
                override fun onCachedBytesRead(cacheSizeBytes: Long, cachedBytesRead: Long) {
                    printLogs(Log.INFO, "onCachedBytesRead", "cacheSizeBytes $cachedBytesRead")
                }

                override fun onCacheIgnored(reason: Int) {
                    printLogs(Log.INFO, "onCacheIgnored", "Reason $reason")
                }
            })
    }

    /**
     * The list is mutated: each call removes its first element before acting on it.
     */
    fun preCacheVideos(videosList: ArrayList<VideoSource>?) {
        if (!videosList.isNullOrEmpty()) {
            val video = (videosList[0])
            videosList.removeAt(0)
            if (video.isValid) {
                val uri = Uri.parse(video.url)
                val dataSpec = DataSpec(uri)
                val progressListener =
                    CacheWriter.ProgressListener { requestLength, bytesCached, newBytesCached ->
                    }
                // Relies on the shared factory, built with caching enabled, returning a
                // CacheDataSource; the cast throws otherwise.
                val cacheDataSource: CacheDataSource =
                    FCVideoPlayerManager.getInstance().fcDataSourceFactory.getDefaultDataSourceFactory(
                        context, true, video.networkProtocol, video.requestHeaders
                    ).createDataSource() as CacheDataSource

                // Holds only the most recent step's job, since each recursive step replaces it.
                cachingJob = GlobalScope.launch(Dispatchers.IO) {
                    cacheVideo(dataSpec, progressListener, cacheDataSource)

                    // Runs after the previous download finishes, so for [a, b, c] the order is a,
                    // then b, then c.
                    preCacheVideos(videosList)
                }

            } else {
                // Invalid videos are skipped on the calling thread without launching a job.
                preCacheVideos(videosList)
            }
        }
    }

    private fun cacheVideo(
        dataSpec: DataSpec,
        progressListener: CacheWriter.ProgressListener?,
        dataSource: CacheDataSource
    ) {
        try {
            // cache() blocks until the whole DataSpec is stored; a null buffer lets CacheWriter
            // allocate its own.
            CacheWriter(
                dataSource,
                dataSpec,
                null,
                progressListener
            ).cache()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun printLogs(logLevel: Int, methodName: String?, extraString: String?) {
        FCVideoPlayerManager.getInstance().getLogger()
            .log(logLevel, TAG, " methodName-${methodName} extraString- $extraString")
    }
}

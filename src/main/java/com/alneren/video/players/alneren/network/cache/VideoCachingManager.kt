/*
 * Keeps a size-limited Media3 disk cache of video data in the app's cache directory and hands out
 * data source factories that read through that cache, fetching from upstream and storing what they
 * fetch. The cache, its write sink and its file reader are created lazily, so the cache directory
 * is not opened until wrapWithCache or pre-caching first needs it. Pre-caching takes items from
 * the head of the caller's list one at a time and downloads each fully on an IO coroutine before
 * moving on to the next. A positive size also schedules a one-off clean worker for one day later.
 */
package com.alneren.video.players.alneren.network.cache

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.media3.common.util.UnstableApi
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.FileDataSource
import androidx.media3.datasource.cache.CacheDataSink
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.CacheWriter
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.alneren.video.FCVideoPlayerManager
import com.alneren.video.base.VideoSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.File
import java.util.Random
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@UnstableApi
internal class VideoCachingManager(
    context: Context,
    maxCacheSizeMb: Long
) {
    private val appContext = context
    /**
     * Converts megabytes to bytes, so 500 becomes 1024 * 500 * 1024 = 524,288,000.
     */
    private val maxCacheSize: Long = 1024 * maxCacheSizeMb * 1024
    private val logTag = "VideoCacheManager"

    /**
     * Kotlin's default lazy is synchronized, so concurrent first uses still build one SimpleCache,
     * and Media3 allows only one SimpleCache per directory at a time.
     */
    private val simpleCacheLazy: Lazy<SimpleCache> = lazy { createSimpleCache() }
    private val cacheSinkFactoryLazy: Lazy<CacheDataSink.Factory> = lazy { createCacheSinkFactory() }
    private val fileSourceFactoryLazy: Lazy<FileDataSource.Factory> = lazy { createFileSourceFactory() }

    private var preCacheJob: Job? = null


    init {
        // Schedule the cache clean worker
        if (maxCacheSizeMb > 0L) {
            // Runs on every construction with a positive size, so the scheduled clean is pushed
            // one day past the latest manager creation.
            scheduleCacheClean(1)
            logMessage(Log.INFO, "scheduleCacheCleanWorker", "Cache clean scheduled MaxCacheSize" + maxCacheSizeMb)
        }

    }

    private fun createSimpleCache(): SimpleCache {
        // Once the total stored bytes pass maxCacheSize, the evictor removes the least recently
        // used spans first.
        val leastRecentlyUsedCacheEvictor = LeastRecentlyUsedCacheEvictor(maxCacheSize)
        // Holds the cache index in an SQLite database, so cached spans are still known after a
        // process restart.
        val standaloneDatabaseProvider = StandaloneDatabaseProvider(appContext)

        val file = File(appContext.cacheDir, "VideoCache")
        logMessage(Log.INFO, file.path, "")

        return SimpleCache(
            file, leastRecentlyUsedCacheEvictor,
            standaloneDatabaseProvider
        )
    }

    private fun createCacheSinkFactory(): CacheDataSink.Factory {
        // Reading simpleCache here creates the cache if nothing has used it yet.
        return CacheDataSink.Factory().setCache(simpleCache)
    }

    private fun createFileSourceFactory(): FileDataSource.Factory {
        return FileDataSource.Factory()
    }

    private val simpleCache: SimpleCache
        get() = simpleCacheLazy.value

    private val cacheSinkFactory: CacheDataSink.Factory
        get() = cacheSinkFactoryLazy.value

    private val fileSourceFactory: FileDataSource.Factory
        get() = fileSourceFactoryLazy.value


    /**
     * CacheWriter reads the whole DataSpec through cacheDataSource and stores any ranges that are
     * not cached yet. Errors are only printed, so the caller goes on to the next item even when a
     * download fails.
     */
    private fun writeToCache(
        mediaItem: DataSpec,
        progressListener: CacheWriter.ProgressListener,
        cacheDataSource: CacheDataSource
    ) {
        try {
            val cacheWriter = CacheWriter(
                cacheDataSource, mediaItem,
                null /* temporaryBuffer= */, progressListener
            )
            // This call will block until the video file is cached
            cacheWriter.cache()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Left empty, so the progress reported during pre-caching is discarded.
     */
    private fun onCacheProgress(
        requestLength: Long,
        bytesCached: Long,
        newBytesCached: Long
    ) {
    }

    private fun onCleanFinished() {
    }

    private fun logMessage(logLevel: Int, methodName: String, extraString: String) {
        FCVideoPlayerManager.getInstance().getLogger().log(logLevel, logTag, " methodName-$methodName extraString- $extraString")
    }


    private fun scheduleCacheClean(scheduleDays: Int) {

        // The id lies in 0 to 999 and only travels to the worker as input data, since uniqueness
        // comes from the fixed work name.
        val workerId = Random().nextInt(1000)

        val cleanCacheWorkInputData: Data = Data.Builder()
            .putInt("WorkerId", workerId)
            .putInt("ScheduleDays", scheduleDays)
            .build()

        val cleanCacheWorker = OneTimeWorkRequest.Builder(CacheCleanWorker::class.java)
            .setInputData(cleanCacheWorkInputData)
            .setInitialDelay(scheduleDays.toLong(), TimeUnit.DAYS)
            .build()
        // With REPLACE, a pending request under this name is cancelled and replaced, so only one
        // clean is ever queued.
        val operation = WorkManager.getInstance(appContext.applicationContext)
            .enqueueUniqueWork(
                "FCVideoCacheClean",
                ExistingWorkPolicy.REPLACE,
                cleanCacheWorker
            )

        // The executor runs the single completion listener and is shut down inside it, so its
        // thread does not outlive the enqueue result.
        val listenerExecutor = Executors.newSingleThreadExecutor()
        operation.result.addListener({ onCleanFinished(); listenerExecutor.shutdown() }, listenerExecutor)
    }

    fun wrapWithCache(upstreamFactory: DataSource.Factory): DataSource.Factory {

        // Reads come from the cache when the range is stored there; otherwise they come from
        // upstream and are written into the cache as they pass. FLAG_IGNORE_CACHE_ON_ERROR makes a
        // read bypass the cache for the rest of a request after a cache error.
        return CacheDataSource.Factory()
            .setCache(simpleCache)
            .setCacheWriteDataSinkFactory(cacheSinkFactory)
            .setCacheReadDataSourceFactory(fileSourceFactory)
            .setUpstreamDataSourceFactory(upstreamFactory)
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
            .setEventListener(object : CacheDataSource.EventListener {
                override fun onCacheIgnored(reason: Int) {
                    logMessage(Log.INFO, "onCacheIgnored", "Reason $reason")
                }

                override fun onCachedBytesRead(cacheSizeBytes: Long, cachedBytesRead: Long) {
                    logMessage(Log.INFO, "onCachedBytesRead", "cacheSizeBytes $cachedBytesRead")
                }
            })


    }

    /**
     * Returns at once for a null or empty list, which also ends the recursion.
     */
    fun preCacheVideos(videoSources:  ArrayList<VideoSource>?) {
        if(videoSources.isNullOrEmpty()) {
            return
        }
        val nextVideoMediaSource: VideoSource = videoSources[0]
        // This removes the head from the caller's list, so the list is consumed as caching
        // proceeds. An item without a playable source is skipped, and later items are still
        // cached.
        videoSources.removeAt(0)
        if (nextVideoMediaSource.hasPlayableSource) {
            val uri = Uri.parse(nextVideoMediaSource.getUrlString())
            val mediaItemToPreCache = DataSpec(uri)

            val progressListener =
                CacheWriter.ProgressListener { requestLength, bytesCached, newBytesCached ->
                    onCacheProgress(
                        requestLength,
                        bytesCached,
                        newBytesCached
                    )
                }
            // The source this factory creates is cast to CacheDataSource because CacheWriter must
            // write through a cache-backed source, and the cast throws if the factory yields any
            // other type.
            val upstreamDataSourceFactory = FCVideoPlayerManager.getInstance().getDataSourceFactory().getDataSourceFactory(
                appContext, true, nextVideoMediaSource.networkProtocol,
                nextVideoMediaSource.requestHeaders
            )
            val cacheEnabledDataSource =
                upstreamDataSourceFactory.createDataSource() as CacheDataSource

            // Each call overwrites preCacheJob, so it only refers to the most recent item's job.
            // For a list [A, B, C], B's coroutine is launched only after A's cache() call returns,
            // then C's after B's.
            preCacheJob = GlobalScope.launch(Dispatchers.IO) {
                writeToCache(mediaItemToPreCache, progressListener, cacheEnabledDataSource)

                // Pre-cache the remaining items recursively, one after another
                preCacheVideos(videoSources)
            }


        } else {
            // Skips the unplayable item on the current thread with no coroutine, so a run of such
            // items is consumed immediately.
            preCacheVideos(videoSources)
        }
    }





}

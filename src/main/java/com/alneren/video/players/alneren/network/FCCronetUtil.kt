package com.alneren.video.players.alneren.network

import android.content.Context
import org.chromium.net.CronetEngine
import java.io.File

/**
 * Builds the Cronet engine the HTTP3 data sources use. Throws where no Cronet provider is
 * installed (the caller keeps the engine null then).
 */
object FCCronetUtil {
    @JvmStatic
    fun buildEngine(context: Context, userAgent: String?, enableHttp3: Boolean): CronetEngine {
        val cacheDir = File(context.cacheDir, "cronet").apply { mkdirs() }
        return CronetEngine.Builder(context.applicationContext)
            .apply { if (userAgent != null) setUserAgent(userAgent) }
            .setStoragePath(cacheDir.absolutePath)
            .enableHttpCache(CronetEngine.Builder.HTTP_CACHE_DISK_NO_HTTP, 10L * 1024 * 1024)
            .enableHttp2(true)
            .enableQuic(enableHttp3)
            .build()
    }
}

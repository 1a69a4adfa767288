/*
 * Keeps a small, process-wide record of HTTP response details for each URL: the header text, the
 * status code and a CDN error label. Writers call push, which wraps the values in a record and
 * appends it under a coroutine mutex, dropping the oldest record once ten are held. Readers call
 * getResponseMetaData, which scans the same list under the same lock. Both entry points block the
 * calling thread with runBlocking, so plain non-suspending code can call them.
 */
package com.alneren.video.network

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ResponseHeadersUtil {
    data class ResponseMetaData(
        val url: String,
        val responseHeaders: String,
        val httpStatusCode: Int,
        val cdnErrorType: String
    )
    
    class ResponseMetaDataList {
        private val mutex = Mutex()
        private val elements: MutableList<ResponseMetaData> = mutableListOf()

        /**
         * Hands the backing list to block only while the mutex is held, and both companion
         * functions go through here, so a lookup never sees a half-finished push.
         */
        suspend fun modifyMyList(block: (MutableList<ResponseMetaData>) -> Unit) {
            mutex.withLock {
                block(elements)
            }
        }
    }

    companion object {
        private val metaDataList = ResponseMetaDataList()

        fun getResponseMetaData(url: String): ResponseMetaData = runBlocking {
            // This is the fallback returned when no URL matches: headers "{}" and status -1.
            var responseMetaData = ResponseMetaData(url, "{}", -1, "")
            metaDataList.modifyMyList { list ->
                for (metaData in list) {
                    // The first match wins. Push appends without replacing, so when a URL was
                    // pushed twice this returns the older of the retained records.
                    if (metaData.url == url) {
                        responseMetaData = metaData
                        break
                    }
                }
            }
            return@runBlocking responseMetaData
        }

        fun push(baseUrl: String, headers: String, responseCode: Int, cdnErrorType: String) {
            runBlocking {
                val data = ResponseMetaData(baseUrl, headers, responseCode, cdnErrorType)
                metaDataList.modifyMyList { list ->
                    list.addCapped(data)
                }
            }
        }

        // Keeps at most 10 entries, dropping the oldest first
        private fun MutableList<ResponseMetaData>.addCapped(element: ResponseMetaData) {
            // For example, with 10 records held, an 11th push removes index 0 and then appends, so
            // the size stays at 10.
            if (size >= 10) removeAt(0)
            add(element)
        }
    }
}

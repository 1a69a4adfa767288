/*
 * Buffers serialized analytics events in memory and hands them to sendFunction in batches. A batch
 * goes out when the batch size is reached or on a repeating timed flush. All queue work is posted
 * to one background HandlerThread, so enqueue, flush, saveQueue and restorePending run in order on
 * that thread. Queued events can be written to EventDatabase and later reloaded and enqueued
 * again.
 */
package com.garmeza.analytics

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import com.garmeza.analytics.network.EventBody
import com.garmeza.analytics.utils.isOnline
import com.google.gson.Gson
import com.newrelic.agent.android.instrumentation.Instrumented
import java.util.ArrayDeque
import kotlin.math.min

@Instrumented
class BatchingHelper(
    private val context: Context,
    private val crashReporter: CrashReporter,
    private val sendFunction: (List<String>) -> Unit
): IBatchHelper {

    private val flushThread = HandlerThread("EventBatchingThread").apply { start() }
    private val handler = Handler(flushThread.looper)

    private val queue = ArrayDeque<String>()
    private var batchSize = 10
    private var flushDelayMillis = 10_000L
    private var scheduled = false

    private val database by lazy { EventDatabase(context) }
    private val gson by lazy { Gson() }

    /**
     * Sends one batch and then re-arms itself, so once scheduled the flush repeats every
     * flushDelayMillis.
     */
    private val flushRunnable = Runnable {
        sendBatch(batchSize)
        scheduleFlush()
    }

    /**
     * Sends up to N events and removes them from the queue.
     */
    private fun sendBatch(limit: Int) {
        try {
            // When offline, nothing is removed, so the events stay queued for a later attempt.
            if (!isOnline(context)) return
            val count = min(limit, queue.size)
            // For example, a limit of 10 with 4 events queued gives a count of 4 and empties the
            // queue.
            val batch = buildList { repeat(count) { add(queue.remove()) } }
            if (batch.isEmpty()) return
            sendFunction(batch)
            scheduleFlush()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun scheduleFlush() {
        scheduled = true
        // Removing the callback first keeps at most one flush pending.
        handler.removeCallbacks(flushRunnable)
        handler.postDelayed(flushRunnable, flushDelayMillis)
    }

    override fun enqueue(item: String) {
        handler.post {
            queue.add(item)

            if (queue.size >= batchSize) {
                sendBatch(batchSize)
            } else if (!isScheduled()) {
                scheduleFlush()
            }
        }
    }

    override fun trackEvent(name: String, params: Map<String, Any?>) {
        enqueue(gson.toJson(EventBody(name, params)))
    }

    override fun flush() {
        // Int.MAX_VALUE makes the batch cover the whole queue.
        handler.post { sendBatch(Int.MAX_VALUE) }
    }

    fun isScheduled(): Boolean = scheduled

    override fun saveQueue() {
        handler.post {
            // The queue is cleared only when the insert reports a positive count.
            if (database.insertEvents(queue.toList()) > 0) {
                queue.clear()
            }
        }
    }

    override fun restorePending() {
        handler.post {
            try {
                val pending = database.loadEvents()
                database.clearEvents()
                pending.forEach {
                    // enqueue posts again, so these events are added only after this task
                    // finishes.
                    enqueue(it.second)
                }
            } catch (e: Exception) {
                crashReporter.reportException(e)
            }
        }
    }
}

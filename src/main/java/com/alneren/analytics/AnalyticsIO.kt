/*
 * Queues and delivers analytics events, adding session fields, global params and the stored user
 * id to each one before it goes to EventTracker and to the registered listeners. trackEvent works
 * on an IO coroutine and holds events in pendingEvents until tracking is ready. updateSession and
 * addGlobalParams each check readiness again and flush the queue, so whichever one completes the
 * setup sends the held events. trackEventLive skips both the readiness check and the queue. The
 * companion extends Singleton and passes it the private constructor.
 */
package com.alneren.analytics

import android.content.Context
import com.garmeza.analytics.EventTracker
import com.reactnativecommunity.asyncstorage.next.StorageModule
import java.util.Collections
import java.util.ConcurrentModificationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AnalyticsIO private constructor(private val context: Context) {
  val heartBeat = HeartBeat.getInstance(this)
  private val eventListeners = ArrayList<(String, HashMap<String, Any>) -> Unit>()
  var channelName = ""
  private val globalParams = HashMap<String, Any>()
  private val storageAccess = StorageModule.getStorageInstance(context)

  private val pendingEvents = ArrayList<HashMap<String, Any>>()
  private val pendingEventsLock = Any()
  @Volatile private var appSessionId = ""
  @Volatile private var launchType = "COLD"

  var sessionDataListener: ISessionDataListener?=null

  fun isTrackingReady(): Boolean {
    // Tracking is ready only when there are global params, a non-blank session id and an
    // advertiserId key, so global params without advertiserId still leave events queued.
    return synchronized(globalParams) { globalParams.isNotEmpty() && appSessionId.isNotBlank() && globalParams.containsKey("advertiserId") }
  }

  companion object : Singleton<AnalyticsIO, Context>(::AnalyticsIO) {}

  private fun flushPendingEvents() {
    fun deliverEvent(eventName: String, params: HashMap<String, Any>) {
      params.putAll(buildEventParams())
      EventTracker.trackEvent(eventName, params)
      eventListeners.forEach { eventListener ->
        eventListener.invoke(eventName, params)
      }
    }
    // An empty queue returns here without taking the lock.
    if (pendingEvents.isNotEmpty()) {
      synchronized(pendingEventsLock) {
        var delivered = 0
        try {
          pendingEvents.forEach { event ->
            deliverEvent(event["eventName"] as String, event["params"] as HashMap<String, Any>)
            delivered++
          }
          pendingEvents.clear()
        } catch (ex: ConcurrentModificationException) {
          ex.printStackTrace()
          // Only the events already sent are removed, and the rest stay queued for the next flush.
          // For example, if 2 of 5 were sent, entries 0 and 1 are dropped and 3 remain.
          pendingEvents.subList(0, delivered).clear()
        }
      }
    }
  }

  fun buildSessionParams(): HashMap<String, Any> {
    return hashMapOf<String, Any>().apply {
      this["app_session_id"] = appSessionId
      this["channelName"] = channelName
      this["launchType"] = launchType
    }
  }

  private fun buildEventParams(): HashMap<String, Any> {
    return hashMapOf<String, Any>().apply {
      this.putAll(buildSessionParams())
      synchronized(globalParams) { this.putAll(globalParams) }
    }
  }

  /**
   * Strips double quotes from the stored __userId, so a stored "42" with quotes becomes 42. An
   * absent key gives an empty map.
   */
  private suspend fun getUserIdParams(): HashMap<String, Any> {
    val userIdParams = HashMap<String, Any>();
        Collections.enumeration(storageAccess.getValues(arrayListOf("__userId")))
            .iterator()
            .forEach {
                val key = it.key
                val value = it.value
                if(key == "__userId") {
                    userIdParams["userId"] = value!!.replace("\"","")
                }
            }
    return userIdParams
  }

  fun updateSession(sessionId: String, type: String) {
    this.appSessionId = sessionId
    this.launchType = type
    // A BACKGROUND launch updates the stored fields but does not notify the session listener.
    if ("BACKGROUND" != type) {
      sessionDataListener?.onSessionDataChanged(buildSessionParams())
    }
    if (isTrackingReady()) {
      flushPendingEvents()
    }
  }

  fun addGlobalParams(params: HashMap<String, Any>) {
    synchronized(globalParams) {
      globalParams.putAll(params)
      // appName is written after the merge, so the app label replaces any appName the caller
      // passed.
      globalParams["appName"] = context.applicationInfo.loadLabel(context.packageManager).toString()
    }
    if (isTrackingReady()) {
      flushPendingEvents()
    }
  }

  fun trackEvent(eventName: String, params: HashMap<String, Any>) {
    GlobalScope.launch(Dispatchers.IO) {
      // The user id is merged before the readiness check, so queued events carry it too.
      params.putAll(getUserIdParams())
      if (isTrackingReady()) {
        fun deliverEvent(eventName: String, params: HashMap<String, Any>) {
          // Session and global values are merged last, so they override caller keys with the same
          // name.
          params.putAll(buildEventParams())
          EventTracker.trackEvent(eventName, params)
          eventListeners.forEach { eventListener ->
            eventListener.invoke(eventName, params)
          }
        }

        deliverEvent(eventName, params)
        // Delivering live also drains any events queued before readiness.
        flushPendingEvents()
      } else {
        synchronized(pendingEventsLock) {
          pendingEvents.add(hashMapOf("eventName" to eventName, "params" to params))
        }
        // This second check covers readiness that arrives between the first check and the enqueue.
        if (isTrackingReady()) {
          flushPendingEvents()
        }
      }
    }
  }

  fun trackEventLive(eventName: String, params: HashMap<String, Any>) {
    GlobalScope.launch(Dispatchers.IO) {
      params.putAll(getUserIdParams())
      // No readiness check is made here, so the session id may be blank and the global params
      // empty.
      params.putAll(buildEventParams())
      EventTracker.trackEventLive(eventName, params)
    }
  }

  interface ISessionDataListener {
    fun onSessionDataChanged(sessionParams: HashMap<String, Any>)
  }
}

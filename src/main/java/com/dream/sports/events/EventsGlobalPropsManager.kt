/*
 * Builds the map of properties attached globally to events. On construction it reads the device
 * from the data source, then on an IO coroutine fills the map with device fields, merges the
 * config's common props and applies the config's key renames, all under the same instance lock
 * that addProps takes. Because filling runs asynchronously, a read soon after construction may not
 * see it yet.
 */
package com.dream.sports.events

import com.dream.sports.pluggermodule.config.Config
import com.dream.sports.pluggermodule.devicemanager.IDevice

import javax.inject.Inject

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EventsGlobalPropsManager @Inject constructor(
  experimentRepository: IEventDataSource,
  config: Config
) {
  private val exceptionHandler: CoroutineExceptionHandler = GlobalPropsExceptionHandler(CoroutineExceptionHandler.Key)
  private val scope: CoroutineContext = Dispatchers.IO + exceptionHandler
  /**
   * Set only when the injected Config is an EventsConfig; otherwise reading it throws, and inside
   * getProps that exception is dropped by the handler.
   */
  lateinit var config: EventsConfig
  var device: IDevice
  private var globalProps: HashMap<String, Any?> = hashMapOf()

  init {
    if (config is EventsConfig) {
      this.config = config
    }

    device = experimentRepository.getDevice()
    getProps()
  }


  private fun addCommonProps() {
    config.globalPropsConfig?.commonProps?.let { props ->
      globalProps = globalProps.plus(props) as HashMap<String, Any?>
    }
  }

  private fun getDeviceProps() {
    // Set once while the props are built, not per event.
    globalProps.put("eventTime", System.currentTimeMillis().toString())
    globalProps.put("app_name", device.packageName)
    globalProps.put("app_version", device.appVersionName)
    globalProps.put("os", device.deviceOs)
    globalProps.put("mobile", device.deviceManufacturer)
    globalProps.put("model", device.deviceModel)
    globalProps.put("os_version", device.deviceOsVersion)
    globalProps.put("screen_resolution", device.deviceResolution)
    globalProps.put("network_provider", "Airtel")
    globalProps.put("device_name", device.deviceModel)
  }

  private fun getProps() {
    CoroutineScope(scope).launch {
      synchronized(this@EventsGlobalPropsManager) {
        getDeviceProps()
        addCommonProps()
        transformProps()
      }
    }
  }

  // Renames props whose keys appear in the transform map to the mapped names
  private fun transformProps() {
    val transformMap = config.globalPropsConfig?.transformMap
    val iterator = transformMap?.keys?.iterator()

    while (iterator?.hasNext() == true) {
      val elementKey = iterator.next()
      val transformValue = transformMap?.get(elementKey).toString()
      // With transformMap {"os" to "platform"} and {"os" to "android"} here, the entry becomes
      // {"platform" to "android"}; keys absent from the map are skipped.
      if (globalProps.containsKey(elementKey)) {
        globalProps[transformValue] = globalProps[elementKey]
        globalProps.remove(elementKey)
      }
    }
  }

  fun addProps(props: HashMap<String, Any?>) {
    synchronized(this) {
      globalProps = globalProps.plus(props) as HashMap<String, Any?>
      // Runs again so newly added keys are renamed too.
      transformProps()
    }
  }

  fun get(): HashMap<String, Any?> {
    // Returns the live map itself, without taking the lock.
    return globalProps
  }

  fun getGlobalProps(): HashMap<String, Any?> {
    return globalProps
  }

  fun setGlobalProps(globalProps : HashMap<String, Any?>){
    // Replaces the map as given, without the lock and without applying renames.
    this.globalProps = globalProps
  }
}

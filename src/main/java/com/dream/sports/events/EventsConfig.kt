/*
 * Holds the events plugin's settings for batching, persistence, global props and blacklisting, on
 * top of the HTTP config and plugin id passed to Config. The constructor is private, so instances
 * come only from the nested Builder, which starts from defaults, lets callers change them through
 * chained setters and passes every constructor argument in build().
 */
package com.dream.sports.events

import com.dream.sports.pluggermodule.config.Config
import com.dream.sports.pluggermodule.config.HttpConfig
import com.dream.sports.pluggermodule.playground.Plugins

class EventsConfig private constructor(
  val enableBatching: Boolean = true,
  val batchingConfig: BatchingConfig,
  val enableEventsPersistence: Boolean = false,
  val persistenceConfig: EventsPersistenceConfig,
  plugins: Plugins,
  config: HttpConfig,
  var shouldAddGlobalProps: Boolean = true,
  var globalPropsConfig: GlobalPropsConfig? = null,
  var eventsBlacklistingConfig: EventsBlacklistingConfig,
  val enableBlacklisting: Boolean = false
) : Config(config, plugins) {
  /**
   * The HTTP and blacklisting configs are required up front; every other setting has a default,
   * and each setter mutates this builder and returns it so calls can be chained.
   */
  data class Builder(
    val httpConfig: HttpConfig,
    var eventsBlacklistingConfig: EventsBlacklistingConfig
  ) {
    private var enableBlacklisting: Boolean = false
    private var enableEventsPersistence = false

    private var globalPropsConfig: GlobalPropsConfig? = null
    private var enableBatching = true
    /**
     * Starts from BATCH_SIZE (5) and BATCH_INTERVAL (5000).
     */
    private var batchingConfig = BatchingConfig(BATCH_SIZE, BATCH_INTERVAL)
    /**
     * Unlike the other settings this one is public, so it can also be read or assigned directly.
     */
    var persistenceConfig = EventsPersistenceConfig(PERSISTENT_INTERVAL)
    private var shouldAddGlobalProps = true

    fun enableBatching(enableBatching: Boolean): Builder {
      return this.apply { this.enableBatching = enableBatching }
    }

    fun batchingConfig(batchingConfig: BatchingConfig): Builder {
      return this.apply { this.batchingConfig = batchingConfig }
    }

    fun enablePersistenceService(enableEventsPersistence: Boolean): Builder {
      return this.apply { this.enableEventsPersistence = enableEventsPersistence }
    }

    fun persistenceConfig(persistenceConfig: EventsPersistenceConfig): Builder {
      return this.apply { this.persistenceConfig = persistenceConfig }
    }

    fun setGlobalPropsConfig(globalPropsConfig: GlobalPropsConfig): Builder {
      return this.apply { this.globalPropsConfig = globalPropsConfig }
    }

    fun shouldAddGlobalProps(shouldAddGlobalProps: Boolean): Builder {
      return this.apply { this.shouldAddGlobalProps = shouldAddGlobalProps }
    }

    fun enableBlackListing(enableBlacklisting: Boolean): Builder {
      return this.apply { this.enableBlacklisting = enableBlacklisting }
    }

    /**
     * Always tags the config with Plugins.EVENTS; later setter calls on this builder affect only
     * configs built afterwards.
     */
    fun build(): EventsConfig = EventsConfig(
      enableBatching,
      batchingConfig,
      enableEventsPersistence,
      persistenceConfig,
      Plugins.EVENTS,
      httpConfig,
      shouldAddGlobalProps,
      globalPropsConfig,
      eventsBlacklistingConfig,
      enableBlacklisting
    )
  }
}

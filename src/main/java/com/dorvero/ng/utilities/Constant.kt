/*
 * Groups the program's fixed values into nested interfaces whose companion objects hold them, read
 * as Constant.Group.NAME; nothing here implements these interfaces, which only act as namespaces.
 * Most entries are compile-time const vals, but the URL templates in VmaxUrlConstant are mutable
 * vars that can be replaced at runtime. Those templates carry brace placeholders spelled out in
 * the Keys group, so the two groups must stay in step. The rest covers timeouts, network type
 * codes, permission and header names, VAST event names, URL schemes and SMS text pieces.
 */
package com.dorvero.ng.utilities

class Constant {
    interface AppConstant {
        companion object {
            const val SDK_VERSION = "A-AN-4.0.66"
            const val DEVICE_OS = "AN"
        }
    }

    interface McsConstant {
        companion object {
            const val ACS_ENDPOINT_VERSION = "1.0.0"
        }
    }

    interface SourceConfigConstant {
        companion object {
            const val SOURCE_CONFIG_VERSION = "1.0.0"
        }
    }

    interface MemoryConstant {
        companion object {
            /**
             * Written as a percentage on a 0 to 100 scale (85 of 100), not as a fraction like
             * 0.85.
             */
            const val THRESHOLD_MEMORY_CONSUMPTION_PERCENTAGE = 85.00
        }
    }

    interface VmaxUrlConstant {
        companion object {
            /**
             * These are var, not const, so they can be reassigned at runtime, and every reader
             * sees the value assigned last.
             */
            var DOMAIN = ""
            /**
             * Each brace token here must match a Keys entry character for character; for example,
             * {app-id} is Keys.APP_ID.
             */
            var APP_CONFIG_QUERY_URL = "{base-url}/{account-key}/app-config/{acs-endpoint-version}/{app-id}"
            var ADSPOT_QUERY_URL = "{base-url}/{account-key}/adspot/1.0.2"
            var GEO_DETECTION_URL = "{base-url}/{account-key}/"
            var USER_PROFILE_URL = "{base-url}/{account-key}/"
            /**
             * Unlike the templates above, this one is const and cannot change at runtime, and it
             * fixes the https scheme itself instead of taking {base-url}.
             */
            const val SOURCE_CONFIG_URL= "https://{source-config-domain}/{account-key}/source-config/{source-config-version}/{app-id}/{source-config-key-id}"
        }
    }

    interface VmaxNetworkConstants {
        companion object {
            /**
             * Seconds, held as a Long.
             */
            const val REQUEST_TIMEOUT_IN_SECONDS = 10L
            const val MAX_THREAD_POOL_SIZE = 10
        }
    }

    interface VastAdConstants {
        companion object {
            const val MAXIMUM_WRAPPER_HIERARCHY_PERMITTED = 5
            const val MEDIA_LOAD_TIMEOUT = 8
            /**
             * Derived at compile time as 8 + 2 = 10, so the show timeout always stays two units
             * longer than the media load timeout.
             */
            const val AD_SHOW_TIMEOUT = MEDIA_LOAD_TIMEOUT + 2
        }
    }

    interface NetworkConstant {
        companion object {
            /**
             * The codes are Strings, not Ints, so compare them as strings.
             */
            const val IS_WIFI_CONNECTED = "1"
            const val IS_CARRIER_CONNECTED = "2"
            const val IS_2G_CONNECTED = "3"
            const val IS_3G_CONNECTED = "4"
            const val IS_4G_CONNECTED = "5"
            const val IS_LAN_CONNECTED = "6"
            const val IS_5G_CONNECTED = "7"
        }
    }

    interface VmaxAppPermission {
        companion object {
            const val ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION"
            const val ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION"
        }
    }

    interface RequestHeaders {
        companion object {
            const val USER_AGENT = "User-Agent"
            const val REQUESTED_WITH = "X-Requested-With"
            const val REFERER = "Referer"
        }
    }

    interface ResponseHeaderKeys {
        companion object {
            const val response_COOKIE = "Set-Cookie"
        }
    }

    interface Keys {
        companion object {
            /**
             * Tokens include their braces so they match the VmaxUrlConstant placeholders exactly;
             * SERVICES and INVENTORY have no braces and are not placeholders.
             */
            const val BASE_URL = "{base-url}"
            const val ACCOUNT_KEY = "{account-key}"
            const val ACS_ENDPOINT_VERSION = "{acs-endpoint-version}"
            const val APP_ID = "{app-id}"
            const val SOURCE_CONFIG_DOMAIN ="{source-config-domain}"
            const val SOURCE_CONFIG_VERSION = "{source-config-version}"
            const val SOURCE_CONFIG_KEY_ID ="{source-config-key-id}"
            const val SERVICES = "services"
            const val INVENTORY = "inventory"
        }
    }

    interface VmaxVastEvent {
        companion object {
            const val EVENT_IMPRESSION = "impression"
            const val EVENT_START = "start"
            const val EVENT_FIRST_QUARTILE = "firstQuartile"
            const val EVENT_MIDPOINT = "midpoint"
            const val EVENT_THIRD_QUARTILE = "thirdQuartile"
            const val EVENT_COMPLETE = "complete"
            const val EVENT_MUTE = "mute"
            const val EVENT_UNMUTE = "unmute"
            const val EVENT_FULLSCREEN = "fullscreen"
            const val EVENT_EXIT_FULLSCREEN = "exitFullscreen"
            const val EVENT_PAUSE = "pause"
            const val EVENT_RESUME = "resume"
            const val EVENT_CLICK = "click"
            const val EVENT_ERROR = "error"
            const val EVENT_CLOSE = "close"
            const val EVENT_SKIP = "skip"
            const val SKIPPABLE_STATE_CHANGE = "skippableStateChange"
        }
    }

    interface TimeUnit {
        companion object {
            /**
             * A Float, so dividing a millisecond count by it keeps the fraction instead of
             * truncating: 1500 / 1000f = 1.5.
             */
            const val MILLIS = 1000f
        }
    }

    interface UrlSchemes {
        companion object {
            const val TEL = "tel"
            const val SMS = "sms"
            const val VMAX = "vmax"
            const val INTENT = "intent"
            const val MARKET = "market"
            const val MRAID = "mraid"
        }
    }

    interface GeneralConstants {
        companion object {
            /**
             * These include their punctuation, so "sms:" and ";body=" match as whole pieces, while
             * SEPERATOR_OFFSET is the bare ";".
             */
            const val SMS_SCHEME_OFFSET = "sms:"
            const val BODY_OFFSET = ";body="
            const val SMS_BODY = "sms_body"
            const val SEPERATOR_OFFSET = ";"
        }
    }

    interface IabSpecs {
        companion object {
            /**
             * An integer percentage (50 of 100), not a fraction.
             */
            const val IAB_VIEWABLE_PERCENTAGE = 50
        }
    }

    interface OMViewability {
        companion object {
            const val OM_EVENT_ID = 555
        }
    }

}

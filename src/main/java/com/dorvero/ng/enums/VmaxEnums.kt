package com.dorvero.ng.enums

// The SDK's enums, with the constants its files use. Values that go into the ad request follow the
// OpenRTB 2.5 lists the request models mirror (device type, connection type).

enum class AdBreakRecurrence { CONSEQUTIVE_CAMPAIGN_REPEAT_NOT_ALLOWED }

enum class AdBreakSkipBehaviour { DEFAULT }

enum class AdClickBrowser(val value: Int) { EMBEDED(0), NATIVE(1) }

enum class AdSpotStatus { ACTIVE, INACTIVE, NOT_AVAILABLE }

enum class AdViewabilityType { DISPLAY, VIDEO, NATIVE }

enum class AdsRecurrence { ONCE, REPEAT }

enum class CacheMode { FULL_CACHING, MARKUP_CACHING }

enum class ConnectionType(val value: Int) {
    ETHERNET(1), WIFI(2), NETWORK_2G(4), NETWORK_3G(5), NETWORK_4G(6), NETWORK_5G(7)
}

enum class DeviceType(val value: Int) { PHONE(4), TABLET(5), SET_TOP_BOX(7) }

enum class Orientation(val value: Int) { UNKNOWN(-1), PORTRAIT(1), LANDSCAPE(2), ADAPTIVE(3) }

enum class Rewarded(val value: Int) { NON_INCENTIVIZED(0), INCENTIVIZED(1) }

enum class VmaxAdLayoutRegistrationType { CLASS_BASED, EXPERIENCE_BASED }

enum class VmaxHttpMethod { GET, POST }

enum class VmaxRemoteConfigType { DEFAULT, MAX, COUNT }

enum class LogLevel { DEBUG, ERROR }

class VmaxPages {
    enum class VmaxPage(val page: String) { ; }
}

enum class VmaxSection(val section: String) { ; }

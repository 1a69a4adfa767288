/*
 * Gathers device and network facts for ad requests into one shared instance that is created on
 * first access. Construction registers each attribute in the inherited allRequestAttributes list
 * and reads the advertising ID and limit-ad-tracking flag from VmaxManager. It fills most of the
 * other values from Utility queries against VmaxManager's application context and from Build
 * fields. Every lookup runs once, in init, so the values reflect the device state at first access
 * until a public setter overwrites them. VmaxManager must hold an instance with a non-null context
 * before first access, or construction throws.
 */
package com.dorvero.ng.core

import android.annotation.SuppressLint
import android.location.Location
import android.os.Build
import android.text.TextUtils
import com.dorvero.ng.enums.ConnectionType
import com.dorvero.ng.enums.DeviceType
import com.dorvero.ng.request.vmaxRequestAttributes.AdvertisingIdRequestAttribute
import com.dorvero.ng.request.vmaxRequestAttributes.CarrierRequestAttribute
import com.dorvero.ng.request.vmaxRequestAttributes.ConnectionTypeRequestAttribute
import com.dorvero.ng.request.vmaxRequestAttributes.DeviceMakeRequestAttribute
import com.dorvero.ng.request.vmaxRequestAttributes.DeviceMarketingNameRequestAttribute
import com.dorvero.ng.request.vmaxRequestAttributes.DeviceMccMncRequestAttribute
import com.dorvero.ng.request.vmaxRequestAttributes.DeviceModelRequestAttribute
import com.dorvero.ng.request.vmaxRequestAttributes.DeviceOSRequestAttribute
import com.dorvero.ng.request.vmaxRequestAttributes.DeviceOSVRequestAttribute
import com.dorvero.ng.request.vmaxRequestAttributes.DevicePlatformRequestAttribute
import com.dorvero.ng.request.vmaxRequestAttributes.DeviceTypeRequestAttribute
import com.dorvero.ng.request.vmaxRequestAttributes.LacRequestAttribute
import com.dorvero.ng.request.vmaxRequestAttributes.LanguageRequestAttribute
import com.dorvero.ng.request.vmaxRequestAttributes.LimitAdTrackingRequestAttribute
import com.dorvero.ng.request.vmaxRequestAttributes.UserAgentRequestAttribute
import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttributeBuilder
import com.dorvero.ng.utilities.Utility

class VmaxDevice private constructor() : VmaxRequestAttributeBuilder() {

    private val userAgentRequestAttribute = UserAgentRequestAttribute()
    /**
     * Public like advertisingIdRequestAttribute, so code outside the class can change these values
     * after init has read them from VmaxManager.
     */
    val limitAdTrackingRequestAttribute = LimitAdTrackingRequestAttribute()
    private val deviceTypeRequestAttribute = DeviceTypeRequestAttribute()
    private val deviceMakeRequestAttribute = DeviceMakeRequestAttribute()
    private val deviceModelRequestAttribute = DeviceModelRequestAttribute()
    private val devicePlatformRequestAttribute = DevicePlatformRequestAttribute()
    private val deviceMarketingNameRequestAttribute = DeviceMarketingNameRequestAttribute()
    private val deviceOSRequestAttribute = DeviceOSRequestAttribute()
    private val deviceOSVRequestAttribute = DeviceOSVRequestAttribute()
    private val languageRequestAttribute = LanguageRequestAttribute()
    private val carrierRequestAttribute = CarrierRequestAttribute()
    private val deviceMccMncRequestAttribute = DeviceMccMncRequestAttribute()
    private val connectionTypeRequestAttribute = ConnectionTypeRequestAttribute()
    val advertisingIdRequestAttribute = AdvertisingIdRequestAttribute()
    var location: Location? = null
    private val lacRequestAttribute = LacRequestAttribute()
    init {
        allRequestAttributes.add(userAgentRequestAttribute)
        allRequestAttributes.add(limitAdTrackingRequestAttribute)
        allRequestAttributes.add(deviceTypeRequestAttribute)
        allRequestAttributes.add(deviceMakeRequestAttribute)
        allRequestAttributes.add(deviceModelRequestAttribute)
        allRequestAttributes.add(devicePlatformRequestAttribute)
        allRequestAttributes.add(deviceMarketingNameRequestAttribute)
        allRequestAttributes.add(deviceOSRequestAttribute)
        allRequestAttributes.add(deviceOSVRequestAttribute)
        allRequestAttributes.add(languageRequestAttribute)
        allRequestAttributes.add(carrierRequestAttribute)
        allRequestAttributes.add(connectionTypeRequestAttribute)
        allRequestAttributes.add(advertisingIdRequestAttribute)
        allRequestAttributes.add(deviceMccMncRequestAttribute)
        allRequestAttributes.add(lacRequestAttribute)
        // Both values are read from VmaxManager once, at construction, and the non-null assertions
        // throw if it has no instance.
        advertisingIdRequestAttribute.value = VmaxManager.getInstance()!!.advertisingId
        limitAdTrackingRequestAttribute.value = VmaxManager.getInstance()!!.limitAdTracking
        updateUserAgent()
        updateDeviceType()
        updateConnectionType()
        updateDeviceLanguage()
        updateDeviceMccMnc()
        updateCarrierName()
        updateDeviceLac()
        deviceMakeRequestAttribute.value = Build.BRAND
        deviceModelRequestAttribute.value = Build.MODEL
        // A fixed OS code is sent for every device; unlike make, model and OS version, it is not
        // read from Build.
        deviceOSRequestAttribute.value = "AN"
        deviceOSVRequestAttribute.value = Build.VERSION.RELEASE
    }

    private fun updateUserAgent() {
        userAgentRequestAttribute.value = Utility.getUserAgent()
    }

    private fun updateDeviceType() {
        val deviceType = Utility.getDeviceType(VmaxManager.getInstance()?.applicationContext)
        // Maps the Utility code to a device type. A code of 1 becomes TABLET or PHONE depending on
        // isTablet, 4 gives SET_TOP_BOX, and any other value, such as 2, falls back to PHONE.
        val dType =
            if (deviceType == 1) if (Utility.isTablet(VmaxManager.getInstance()?.applicationContext)) DeviceType.TABLET else DeviceType.PHONE else if (deviceType == 4) DeviceType.SET_TOP_BOX else DeviceType.PHONE
        deviceTypeRequestAttribute.value = dType.value
    }

    private fun updateConnectionType() {
        val networkClass = Utility.getNetworkClass(VmaxManager.getInstance()?.applicationContext)
        // A null or empty network class leaves the connection type unset. Any non-empty code not
        // listed, such as "2", is reported as NETWORK_3G.
        if (!TextUtils.isEmpty(networkClass)) {
            val cType = when (networkClass) {
                "1" -> ConnectionType.WIFI
                "3" -> ConnectionType.NETWORK_2G
                "4" -> ConnectionType.NETWORK_3G
                "5" -> ConnectionType.NETWORK_4G
                "6" -> ConnectionType.ETHERNET
                "7" -> ConnectionType.NETWORK_5G
                else -> ConnectionType.NETWORK_3G
            }
            connectionTypeRequestAttribute.value = cType.value
        }
    }

    private fun updateDeviceLanguage() {
        // Any exception, including a null context failing the non-null assertion, is swallowed and
        // leaves the language unset. A null locale is stored as an empty string.
        try {
            languageRequestAttribute.value = Utility.getCurrentLocale(VmaxManager.getInstance()?.applicationContext!!) ?: ""
        } catch (ignored: Exception) {
        }
    }

    /**
     * Unlike updateDeviceLanguage, this method and updateCarrierName catch nothing, so a null
     * context makes construction throw.
     */
    private fun updateDeviceMccMnc() {
        deviceMccMncRequestAttribute.value = Utility.getSimOperatorOrMccMnc(VmaxManager.getInstance()?.applicationContext!!)
    }

    private fun updateCarrierName() {
        carrierRequestAttribute.value = Utility.getCarrierName(VmaxManager.getInstance()?.applicationContext!!)
    }

    /**
     * The lint suppression only silences the missing-permission warning for the getLac call; it
     * grants no permission at runtime.
     */
    @SuppressLint("MissingPermission")
    private fun updateDeviceLac() {
        lacRequestAttribute.value = Utility.getLac()
    }

    /**
     * Overrides the connection type detected in init. The update methods are private and called
     * only from init, so the value set here stays until this setter is called again.
     */
    fun setConnectionType(connectionType: ConnectionType) {
        connectionTypeRequestAttribute.value = connectionType.value
    }

    fun setDeviceType(deviceType: DeviceType) {
        deviceTypeRequestAttribute.value = deviceType.value
    }

    fun setMake(make : String){
        deviceMakeRequestAttribute.value = make
    }
    fun setModel(model : String){
        deviceModelRequestAttribute.value = model
    }

    /**
     * Platform and marketing name get no value in init, so they keep the attribute's initial state
     * until these setters are called.
     */
    fun setPlatform(platform : String){
        devicePlatformRequestAttribute.value = platform
    }
    fun setMarketingName(marketingName : String){
        deviceMarketingNameRequestAttribute.value = marketingName
    }

    companion object {
        private var singletonInstance: VmaxDevice? = null

        /**
         * The synchronized getter lets concurrent first calls construct only one VmaxDevice, so
         * the lookups in init run once for the life of the shared instance.
         */
        @JvmStatic
        internal val instance: VmaxDevice?
            @Synchronized get() {
                if (singletonInstance == null) {
                    singletonInstance = VmaxDevice()
                }
                return singletonInstance
            }
    }
}

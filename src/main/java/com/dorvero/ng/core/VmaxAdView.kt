/*
 * Custom RelativeLayout that reads ad settings from XML attributes and, when a tag id is present,
 * creates and configures an ad space and submits a request through the VmaxManager singleton. When
 * the ad space reports ready, the view clears its children, may register a custom layout for the
 * ad signature, and shows the ad inside itself. The other callbacks only log, except close, which
 * hides the view. closeAd, pauseAd and resumeAd forward to the ad space and do nothing if none was
 * created.
 */
package com.dorvero.ng.core

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.dorvero.ng.R
import com.dorvero.ng.enums.AdClickBrowser
import com.dorvero.ng.enums.Orientation
import com.dorvero.ng.enums.VmaxAdLayoutRegistrationType
import com.dorvero.ng.error.VmaxError
import com.dorvero.ng.interfaces.VmaxAdEventListener
import com.dorvero.ng.internal.adLayout.VmaxAdLayout
import com.dorvero.ng.request.VmaxRequest
import com.dorvero.ng.utilities.VmaxLogger.Companion.showDebugLog
import com.dorvero.ng.utilities.VmaxLogger.Companion.showErrorLog

class VmaxAdView : RelativeLayout {

    private var vmaxAdspace: VmaxAdSpace? = null
    private var vmaxRequest: VmaxRequest? = null
    /**
     * Kept so createAdSpace can pass it to the manager.
     */
    private val context: Context?
    private var tagId: String? = null
    private var refreshRate: Int? = 0
    private var secure: Boolean? = false
    /**
     * A value of -1 marks an attribute as not given: no browser choice, no orientation attribute,
     * or no custom layout.
     */
    private var clickBrowser: Int? = -1
    private var requestedOrientation: Int? = 0
    private var customLayout: Int? = -1
    private var nativeVideoAdElementCustomLayout: Int? = -1
    private var adSignature: String? = null

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        this.context = context
        // Without attributes nothing is read and no ad space is created, so the public methods
        // then do nothing.
        if (attrs != null) {
            val typedArray = context!!.obtainStyledAttributes(attrs, R.styleable.L1)
            typedArray?.let {
                tagId = typedArray.getString(R.styleable.L1_T1)
                refreshRate = typedArray.getInteger(R.styleable.L1_Q1, 0)
                secure = typedArray.getBoolean(R.styleable.L1_S1, false)
                adSignature = typedArray.getString(R.styleable.L1_M1)

                showDebugLog("secure : $secure")
                clickBrowser = typedArray.getInteger(R.styleable.L1_N1, -1)
                showDebugLog("clickBrowser : $clickBrowser")
                // The default of -1 maps to Orientation.UNKNOWN in createAdSpace.
                requestedOrientation = typedArray.getInteger(R.styleable.L1_R1, -1)
                showDebugLog("clickBrowser : $requestedOrientation")

                customLayout = typedArray.getResourceId(R.styleable.L1_O1, -1);
                showDebugLog("customLayout : $customLayout")
                nativeVideoAdElementCustomLayout =
                    typedArray.getResourceId(R.styleable.L1_P1, -1);
                showDebugLog(
                    "nativeVideoAdElementCustomLayout : ${nativeVideoAdElementCustomLayout}")


                // The request starts only from this constructor, and only when the tag id is
                // non-empty.
                if (!tagId.isNullOrEmpty()) {
                    createAdSpace()
                } else {
                    showDebugLog("Kindly check TagId provided")
                }
            }
        }
    }

    private fun createAdSpace() {
        // The !! operators throw if the manager instance, the tag id or the context is null.
        vmaxAdspace = VmaxManager.getInstance()!!.createVmaxAdSpace(tagId!!, context!!)
        vmaxAdspace?.let { adspace ->
            adspace.setSecure(secure!!)
            // Values other than 0 and 1, such as the default -1, leave the browser setting
            // unchanged.
            when (clickBrowser) {
                0 -> adspace.setAdClickBrowser(AdClickBrowser.EMBEDED)
                1 -> adspace.setAdClickBrowser(AdClickBrowser.NATIVE)
            }

            adspace.setRefreshInterval(refreshRate!!)

            // Values other than -1, 1, 2 and 3 (for example 0) leave the requested orientation
            // unset.
            when (requestedOrientation) {
                -1 -> adspace.setRequestedAdOrientation(Orientation.UNKNOWN)
                1 -> adspace.setRequestedAdOrientation(Orientation.PORTRAIT)
                2 -> adspace.setRequestedAdOrientation(Orientation.LANDSCAPE)
                3 -> adspace.setRequestedAdOrientation(Orientation.ADAPTIVE)
            }

            adspace.addAdEventListener(object : VmaxAdEventListener {
                override fun onAdReady(adspace: VmaxAdSpace?) {
                    showErrorLog("VmaxAdView :: Developer callback ::  onAdReady()")
                    // Clearing the children first leaves the view holding only the ad shown below.
                    this@VmaxAdView.removeAllViews()
                   // Layout registration runs only when the native video element layout attribute
                   // was not -1. It then also needs a class name for adSignature and a
                   // customLayout other than -1.
                   if (null == nativeVideoAdElementCustomLayout || nativeVideoAdElementCustomLayout != -1) {
                       val className =
                           VmaxRegistry.getInstance()!!.getClassNameForSignature(adSignature)
                       if (className != null) {
                           if (customLayout != null && customLayout != -1) {
                               val adLayout: VmaxAdLayout? =
                                   VmaxRegistry.getInstance()!!
                           .getVmaxAdLayout(VmaxAdLayoutRegistrationType.EXPERIENCE_BASED)
                               if (adLayout != null) {
                                   // Maps the signature's class name to the customLayout resource
                                   // in the experience-based layout, then attaches that layout to
                                   // the ad space before showAd.
                                   adLayout.addAdLayout(className, customLayout!!)
                                   vmaxAdspace!!.setVmaxAdLayout(adLayout)
                               }
                           } else {
                               showErrorLog("VmaxAdView :: Custom layout not found")
                           }
                       } else {
                           showErrorLog("VmaxAdView :: Signature not found")
                       }

                   }

                    // showAd runs even when layout registration was skipped or could not complete.
                    vmaxAdspace!!.showAd(this@VmaxAdView)
                }

                override fun onAdError(adspace: VmaxAdSpace?, vmaxError: VmaxError?) {
                    showErrorLog("VmaxAdView :: Developer callback ::  onAdError() :: ${vmaxError?.getErrorDescription()} - ${vmaxError?.getErrorCode()}")
                }

                override fun onAdRender(adspace: VmaxAdSpace?) {
                    showErrorLog("VmaxAdView :: Developer callback ::  onAdRender()")
                }

                override fun onAdRefresh(adspace: VmaxAdSpace?) {
                    showErrorLog("VmaxAdView :: Developer callback ::  onAdRefresh()")
                }

                override fun onAdRewarded(adspace: VmaxAdSpace?, vmaxReward: VmaxReward<*>) {

                }

                override fun onAdClose(adspace: VmaxAdSpace?) {
                    showErrorLog("VmaxAdView :: Developer callback ::  onAdClose()")
                    // INVISIBLE hides the view but keeps its space in the parent layout.
                    this@VmaxAdView.setVisibility(INVISIBLE)
                }

                override fun onAdImpression(adspace: VmaxAdSpace?) {

                }

                override fun onAdClick(adspace: VmaxAdSpace?) {
                    showErrorLog("VmaxAdView :: Developer callback ::  onAdClick()")
                }

            })

            // The request contains only this ad space, and process() hands it to the manager.
            vmaxRequest =
                VmaxManager.getInstance()!!.createAdspotRequestBuilder().addAdSpace(adspace).build()
            vmaxRequest?.let { request -> VmaxManager.getInstance()!!.process(request) }

        }
    }

    /**
     * These three methods are no-ops when no ad space was created.
     */
    fun closeAd() {
        vmaxAdspace?.closeAd()
    }

    fun pauseAd() {
        vmaxAdspace?.pauseAd()
    }

    fun resumeAd()
    {
        vmaxAdspace?.resumeAd()
    }
}

/*
 * Hosts a full-screen rewarded video ad. onCreate copies the ad helper, layout and back listener
 * from the shared VmaxRewardedVideo instance, registers a receiver, and then asks the helper to
 * show the ad in the container. Broadcasts from within the app set two flags: one lets back
 * navigation through and stops pausing on completion, the other allows resuming once the ad has
 * started. A "CloseAd" broadcast finishes the activity.
 */
package com.dorvero.ng.videohelper.rewardedvideo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Window
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.dorvero.ng.interfaces.VmaxAdHelper
import com.dorvero.ng.utilities.VmaxLogger
import com.dorvero.ng.videohelper.VmaxAdRewardedVideo

class VmaxRewardedVideoActivity : AppCompatActivity() {
    private var vmaxVideoAdHelper: VmaxAdHelper? = null
    private var broadcastReceiver: BroadcastReceiver? = null
    private var rewardedAdContainer: RelativeLayout? = null
    /**
     * Set only by a "StartAd" broadcast; until then onResume does not resume the helper.
     */
    private var onAdStarted = false
    /**
     * Set only by an "AdCompleted" broadcast; it unlocks back navigation and stops onPause from
     * pausing the helper.
     */
    private var onAdCompleted = false
    private var activityBackPressedListener: VmaxAdRewardedVideo.ActivityBackPressedListener? = null
    /**
     * Replaced in onCreate by the shared instance's value before it is passed to show.
     */
    private var outstreamVideoLayout: Int? = -1

    private fun createCloseAdBroadcast() {
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                VmaxLogger.showErrorLog("VmaxRewardedVideoActivity :: onReceive()")
                // A missing intent, a missing extra or an unknown action name matches no branch
                // and is ignored.
                when (intent?.getStringExtra("Action_Name")) {
                    "CloseAd" -> finish()
                    "AdCompleted" -> onAdCompleted = true
                    "StartAd" -> onAdStarted = true
                }
            }
        }
        val filterWebView = IntentFilter("com.dorvero.REWARDED_AD_BROADCAST")
        // Not exported, so only broadcasts from within this app reach the receiver.
        ContextCompat.registerReceiver(
                this,
                broadcastReceiver,
                filterWebView,
                ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    /**
     * Back is ignored until an "AdCompleted" broadcast arrives, so the rewarded ad cannot be left
     * early. With no ad helper there is no ad to play, so back is always allowed.
     */
    override fun onBackPressed() {
        VmaxLogger.showDebugLog("Back key pressed :")
        if (onAdCompleted || vmaxVideoAdHelper == null) {
            // The listener is told before super finishes the activity.
            activityBackPressedListener?.onActivityBackPressed();
            super.onBackPressed();
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before setContentView; with no title there is no action bar to hide.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar?.hide()
        super.onCreate(savedInstanceState)
        setContentView(
                resources.getIdentifier(
                        "activity_vmax_rewarded_video",
                        "layout",
                        packageName
                )
        )
        rewardedAdContainer = findViewById<RelativeLayout>(
                resources.getIdentifier(
                        "rewardedAdContainer",
                        "id",
                        packageName
                )
        )

        // Throws if the shared instance has not been set before this activity starts.
        val video = VmaxRewardedVideo.instance!!
        vmaxVideoAdHelper = video.vmaxVideoAdHelper
        outstreamVideoLayout = video.outstreamVideoLayout
        activityBackPressedListener = video.activityBackPressedListener

        // Registering before show lets broadcasts sent once the ad is showing reach the flags.
        createCloseAdBroadcast()
        if (vmaxVideoAdHelper != null) {
            // Throws if the shared instance supplied a null layout.
            vmaxVideoAdHelper!!.show(rewardedAdContainer!!, outstreamVideoLayout!!)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any exception from unregistering is swallowed, so destruction goes on.
        try {
            unregisterReceiver(broadcastReceiver)
        } catch (e: Exception) {

        }
    }

    override fun onPause() {
        super.onPause()
        if (!onAdCompleted) vmaxVideoAdHelper?.pause()
    }

    override fun onResume() {
        super.onResume()
        if (onAdStarted) vmaxVideoAdHelper?.resume()
    }
}

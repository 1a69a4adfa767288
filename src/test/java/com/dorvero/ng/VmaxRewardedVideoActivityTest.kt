package com.dorvero.ng

import android.content.Intent
import android.os.Looper
import com.dorvero.ng.videohelper.rewardedvideo.VmaxRewardedVideo
import com.dorvero.ng.videohelper.rewardedvideo.VmaxRewardedVideoActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VmaxRewardedVideoActivityTest {
    private fun broadcast(activity: VmaxRewardedVideoActivity, action: String) {
        activity.sendBroadcast(Intent(VmaxRewardedVideo.REWARDED_AD_BROADCAST_FILTER).setPackage(activity.packageName)
            .putExtra("Action_Name", action))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun backLeavesOnlyAfterTheAdCompletedAndCloseAdFinishes() {
        val activity = Robolectric.buildActivity(VmaxRewardedVideoActivity::class.java).setup().get()
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        broadcast(activity, "AdCompleted")
        activity.onBackPressed()
        assertTrue(activity.isFinishing)

        val other = Robolectric.buildActivity(VmaxRewardedVideoActivity::class.java).setup().get()
        broadcast(other, "CloseAd")
        assertTrue(other.isFinishing)
    }
}

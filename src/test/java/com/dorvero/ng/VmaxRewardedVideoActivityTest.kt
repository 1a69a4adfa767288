/*
 * Checks when VmaxRewardedVideoActivity finishes. With an ad helper set, back is ignored until an
 * AdCompleted broadcast arrives; without a helper, back finishes at once; and a CloseAd broadcast
 * finishes the activity. Broadcasts carry the app's package and are followed by a main looper
 * idle, so the activity's receiver has run before the check.
 */
package com.dorvero.ng

import android.content.Intent
import android.os.Looper
import com.dorvero.ng.interfaces.VmaxAdHelper
import com.dorvero.ng.videohelper.rewardedvideo.VmaxRewardedVideo
import com.dorvero.ng.videohelper.rewardedvideo.VmaxRewardedVideoActivity
import java.lang.reflect.Proxy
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
        // A dynamic proxy implements VmaxAdHelper with every method returning null, giving the
        // activity a helper that does nothing.
        VmaxRewardedVideo.instance!!.vmaxVideoAdHelper =
            Proxy.newProxyInstance(javaClass.classLoader, arrayOf(VmaxAdHelper::class.java)) { _, _, _ -> null } as VmaxAdHelper
        // The singleton is reset in finally, even if setup throws, so the activities built later
        // in this test start with no helper.
        val activity = try {
            Robolectric.buildActivity(VmaxRewardedVideoActivity::class.java).setup().get()
        } finally {
            VmaxRewardedVideo.instance!!.reset()
        }
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        broadcast(activity, "AdCompleted")
        activity.onBackPressed()
        assertTrue(activity.isFinishing)

        val withoutHelper = Robolectric.buildActivity(VmaxRewardedVideoActivity::class.java).setup().get()
        withoutHelper.onBackPressed()
        assertTrue(withoutHelper.isFinishing)

        val other = Robolectric.buildActivity(VmaxRewardedVideoActivity::class.java).setup().get()
        broadcast(other, "CloseAd")
        assertTrue(other.isFinishing)
    }
}

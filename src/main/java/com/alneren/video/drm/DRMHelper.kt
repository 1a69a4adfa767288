/*
 * Detects the device's DRM support by opening MediaDrm for a scheme UUID, reading its
 * securityLevel property and releasing it. The two probes differ only in the UUID and the DRMType
 * they return. Any exception, such as the scheme being unsupported, makes a probe return null.
 */
package com.alneren.video.drm

import android.media.MediaDrm
import androidx.media3.common.C
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation

@Instrumented
class DRMHelper {

    private fun probeWidevinePrimary(): DRMInfra? {
        return try {
            val mediaDrm = MediaDrm(C.WIDEVINE_UUID)
            try {
                val securityLevel = mediaDrm.getPropertyString("securityLevel")
                LogInstrumentation.i("widevine_support", "******* Security Level: " + securityLevel)
                DRMInfra(DRMType.WIDEVINE, DRMSecurityLevel.fromValue(securityLevel))
            } finally {
                // The release runs in finally so the native MediaDrm resources are freed even when
                // reading the property throws.
                mediaDrm.release()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun probeWidevineSecondary(): DRMInfra? {
        return try {
            val mediaDrm = MediaDrm(C.PLAYREADY_UUID)
            try {
                val securityLevel = mediaDrm.getPropertyString("securityLevel")
                LogInstrumentation.i("widevine_support", "******* Security Level: " + securityLevel)
                DRMInfra(DRMType.PLAYREADY, DRMSecurityLevel.fromValue(securityLevel))
            } finally {
                mediaDrm.release()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun detectDrmInfra(): DRMInfra {
        // PLAYREADY is returned whenever its probe succeeds, even if Widevine also works. Only
        // when both probes return null does the result become NONE with LEVEL_1.
        return probeWidevineSecondary() ?: probeWidevinePrimary() ?: DRMInfra(DRMType.NONE, DRMSecurityLevel.LEVEL_1)
    }
}

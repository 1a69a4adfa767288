package com.alneren.video.players.alneren.watermarking

import android.util.Log
import com.alneren.video.quickmarkview.SignatureCalculator
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Signs data with HMAC-SHA1, keyed by the API key's bytes in the platform default charset.
 */
class SignCalc(private val apiKey: String) :
    SignatureCalculator {
    override fun computeSignatureCb(data: ByteArray): ByteArray? {
        val rawHmac: ByteArray?
        // Get an hmac_sha1 key from the raw key bytes
        val signingKey = SecretKeySpec(apiKey.toByteArray(), "HmacSHA1")
// Get an hmac_sha1 Mac instance and initialize with the signing key
        try {
            val mac = Mac.getInstance("HmacSHA1")
            mac.init(signingKey)
// Compute the hmac on input data bytes
            rawHmac = mac.doFinal(data)

        } catch (ex: Exception) {
            // On any failure the error is logged at priority 6 (Log.ERROR) and null is returned
            // instead of throwing.
            WaterMarkingManager.log(Log.ERROR, "SignCalc computeSignatureCb", ex.message)
            return null
        }

        return rawHmac
    }

}

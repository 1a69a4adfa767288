/*
 * Fetches an encrypted configuration over HTTP, decrypts it with AES-GCM using the manager's
 * base64 key, and keeps the result as JSON text. fetchSourceConfig fills the request URL from
 * VmaxManager identifiers. The response handler decrypts the body, checks it with isValidJson,
 * builds a copy without the "services" member, then reports success. getSdkConfig reads the full
 * text and getConfig reads the stripped copy, so both return null until a fetch has stored data.
 * One shared instance holds this state for every caller.
 */
package com.dorvero.ng.internal.sourceconfig

import android.util.Base64

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.newrelic.agent.android.instrumentation.GsonInstrumentation
import com.newrelic.agent.android.instrumentation.Instrumented
import com.dorvero.ng.core.VmaxManager
import com.dorvero.ng.enums.VmaxHttpMethod
import com.dorvero.ng.error.VmaxCoreError
import com.dorvero.ng.error.VmaxCoreException
import com.dorvero.ng.error.VmaxError
import com.dorvero.ng.interfaces.VmaxHttpClientStatusListener
import com.dorvero.ng.internal.sourceconfig.models.VmaxSourceConfigurationData
import com.dorvero.ng.network.VmaxHttpClientController
import com.dorvero.ng.network.VmaxHttpClientModel
import com.dorvero.ng.utilities.VmaxLogger

import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

@Instrumented
class VmaxSourceConfiguration private constructor() {

    /**
     * Holds the decrypted configuration without "services". Only preparePublisherSourceConfig
     * writes it.
     */
    private var publisherSourceConfigData: String? = null
    /**
     * Set on every non-empty response before validation, so after a failed fetch it can hold
     * rejected or null data.
     */
    private var sourceConfigData: String? = null
    /**
     * Overwritten by each fetch. Failure paths report here, while success calls the listener
     * captured by that same call.
     */
    private var sourceConfigStatusListener: SourceConfigStatusListener? = null

    internal interface SourceConfigStatusListener {
        fun onSuccess()
        fun onFailure(vmaxError: VmaxError?)
    }

    internal fun fetchSourceConfig(statusListener: SourceConfigStatusListener?) {
        try {
            sourceConfigStatusListener = statusListener
            // The manager's account key, app id and key id fill the URL placeholders, and the
            // replacements for them ignore case.
            val vmaxManager = VmaxManager.getInstance()!!
            // The `!!` lookups throw outside VmaxCoreException, so only that type is turned into a
            // failure callback below; anything else propagates to the caller.
            // The scheme and host of the source-config service come from the system property
            // vmax.source.config.url (runs and tests point it at the local server).
            val url = "{source-config-domain}/{account-key}/source-config/{source-config-version}/{app-id}/{source-config-key-id}"
                .replace("{source-config-domain}", System.getProperty("vmax.source.config.url", "https://source-config.example"))
                .replace("{account-key}", vmaxManager.accountKey!!.toString(), true)
                .replace("{source-config-version}", "1.0.0")
                .replace("{app-id}", vmaxManager.appId!!.toString(), true)
                .replace("{source-config-key-id}", vmaxManager.keyId!!.toString(), true)

            VmaxLogger.showDebugLog("SourceConfigService: Fetching data")
            val model = VmaxHttpClientModel(url, null, VmaxHttpMethod.GET)
            VmaxHttpClientController(model, object : VmaxHttpClientStatusListener {
                override fun onSuccess(response: String?, headers: HashMap<String, String>?) {
                    VmaxLogger.showDebugLog("SourceConfigService: response received")
                    // A null or empty body fails with code 1001 before any decryption.
                    if (response != null && response.isNotEmpty()) {
                        try {
                            // Decryption errors do not throw here. They yield null, which then
                            // goes to isValidJson.
                            sourceConfigData = decryptAesGcmBase64CipherText(response)
                            if (isValidJson()) {
                                // Runs before onSuccess so that getConfig already sees the new
                                // data when the listener is called.
                                preparePublisherSourceConfig()
                                statusListener?.onSuccess()
                            } else {
                                // The qualified call reaches the outer private onFailure, because
                                // this anonymous object has its own onFailure.
                                this@VmaxSourceConfiguration.onFailure(VmaxCoreError(1001, "Invalid Source Config Data"))
                            }
                        } catch (e: Exception) {
                            VmaxLogger.showErrorLog("Error parsing source config json : $e")
                            this@VmaxSourceConfiguration.onFailure(VmaxCoreError(1001, "Error parsing source config json"))
                        }
                    } else {
                        this@VmaxSourceConfiguration.onFailure(VmaxCoreError(1001, "Source config is empty"))
                        VmaxLogger.showErrorLog("Source config is empty")
                    }
                }

                override fun onFailure(vmaxError: VmaxError?) {
                    VmaxLogger.showDebugLog("SourceConfigService : failed to fetch data | vmaxError: ${vmaxError?.errorDescription}")
                    // The client's error is only logged, and the caller gets a generic 1001 error.
                    this@VmaxSourceConfiguration.onFailure(VmaxCoreError(1001, "failed to fetch data"))
                }
            }).request()
        } catch (e: VmaxCoreException) {
            VmaxLogger.showDebugLog("Source config : network failed to fetch data")
            onFailure(VmaxCoreError(1001, "Failed to fetch data"))
        }
    }

    private fun onFailure(error: VmaxError) {
        sourceConfigStatusListener?.onFailure(error)
    }

    /**
     * With the 128-bit tag, the decoded layout is nonce, then encrypted bytes, then a 16-byte tag.
     * A 100-byte payload gives a 12-byte nonce and 88 bytes to doFinal, 72 of them plain text. Bad
     * base64, fewer than 12 bytes, a failed tag check or a key that is not 16, 24 or 32 bytes long
     * all return null. The manager lookup sits outside the try and can still throw.
     */
    private fun decryptAesGcmBase64CipherText(base64CipherText: String): String? {
        VmaxLogger.showDebugLog("SourceConfigService: decrypting cipher text")
        val vmaxManager = VmaxManager.getInstance()
        val privateKey = vmaxManager!!.privateKey
        try {
            val cipherTextBytes: ByteArray = Base64.decode(base64CipherText, Base64.DEFAULT)
            val keyBytes = Base64.decode(privateKey, Base64.DEFAULT)

            val secretKey = SecretKeySpec(keyBytes, "AES")
            // The first 12 bytes carry the GCM nonce, the rest is the cipher text with tag
            val nonce = cipherTextBytes.copyOfRange(0, 12)
            val ciphertext = cipherTextBytes.copyOfRange(12, cipherTextBytes.size)

            // doFinal checks the tag against this length and throws on a mismatch, so tampered or
            // wrongly keyed data never reaches the UTF-8 decode.
            val parameterSpec = GCMParameterSpec(128, nonce)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, secretKey, parameterSpec)
            val decryptedBytes: ByteArray = cipher.doFinal(ciphertext)
            val decryptedText = String(decryptedBytes, Charsets.UTF_8)

            VmaxLogger.showDebugLog("SourceConfigService: decryption completed")
            return decryptedText
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Requires both services and inventory to be present after mapping. Any parse error or missing
     * field gives false.
     */
    private fun isValidJson(): Boolean {
        try {
            val sourceConfigurationData: VmaxSourceConfigurationData? =
                GsonInstrumentation.fromJson(Gson(), sourceConfigData, VmaxSourceConfigurationData::class.java)
            return (sourceConfigurationData?.services != null) && (sourceConfigurationData.inventory != null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Example: {"services":{…},"inventory":[…]} becomes {"inventory":[…]}. A failure is swallowed
     * and leaves the previous stripped copy in place.
     */
    private fun preparePublisherSourceConfig() {
        try {
            val jsonElement: JsonElement = JsonParser.parseString(sourceConfigData)
            val configObject: JsonObject = jsonElement.asJsonObject
            configObject.remove("services")
            publisherSourceConfigData = configObject.toString()
        } catch (e: Exception) {
        }
    }

    /**
     * Returns the member's JSON text, not its raw value: a string "x" comes back with its quotes,
     * and the number 5 comes back as "5". An absent key, the removed services member, or no stored
     * data gives null.
     */
    internal fun getConfig(key: String): String? {
        try {
            val jsonElement: JsonElement = JsonParser.parseString(publisherSourceConfigData)
            val configObject: JsonObject = jsonElement.asJsonObject
            if (configObject.has(key)) {
                return configObject.get(key)!!.toString()
            }
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * Does the same lookup on the full decrypted text, so services can be read here.
     */
    internal fun getSdkConfig(key: String): String? {
        try {
            val jsonElement: JsonElement = JsonParser.parseString(sourceConfigData)
            val configObject: JsonObject = jsonElement.asJsonObject
            if (configObject.has(key)) {
                return configObject.get(key)!!.toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    companion object {
        private var singletonInstance: VmaxSourceConfiguration? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): VmaxSourceConfiguration? {
            // @Synchronized keeps concurrent first calls from creating two instances.
            if (singletonInstance == null) {
                singletonInstance = VmaxSourceConfiguration()
            }
            return singletonInstance
        }
    }
}

/*
 * Provides helpers for the OM SDK: mapping obstruction purposes to OM values, injecting the OM
 * script into HTML, and loading the bundled script from assets. Errors in injection and loading
 * are absorbed rather than thrown, so callers get back their input or null.
 */
package com.dorvero.viewability.util

import android.content.Context
import com.iab.omid.library.vmax.ScriptInjector
import com.iab.omid.library.vmax.adsession.FriendlyObstructionPurpose
import com.dorvero.ng.utilities.VmaxLogger
import com.dorvero.viewability.model.FriendlyObstructionModel
import com.dorvero.viewability.model.ObstructionPurpose
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import kotlin.jvm.JvmStatic

object OMUtil {

    @JvmStatic
    fun fetchPurpose(obstructionModel: FriendlyObstructionModel?): FriendlyObstructionPurpose? {
        var purpose: FriendlyObstructionPurpose? = null
        // A null model and a model with no purpose both yield null.
        when (obstructionModel?.purpose) {
            ObstructionPurpose.VIDEO_CONTROLS -> purpose = FriendlyObstructionPurpose.VIDEO_CONTROLS
            ObstructionPurpose.CLOSE_AD -> purpose = FriendlyObstructionPurpose.CLOSE_AD
            ObstructionPurpose.NOT_VISIBLE -> purpose = FriendlyObstructionPurpose.NOT_VISIBLE
            ObstructionPurpose.OTHER -> purpose = FriendlyObstructionPurpose.OTHER
            null -> {}
        }
        return purpose
    }

    @JvmStatic
    fun injectJsOmidJavascript(data: String, omidJavascript: String): String {
        var data = data
        // If injection throws, the HTML is returned unchanged, without the script.
        try {
            data = ScriptInjector.injectScriptContentIntoHtml(omidJavascript, data)
        } catch (e: IllegalArgumentException) {
            //Exception Occurred
        } catch (e: Exception) {
            //Exception Occurred
        }
        return data
    }

    @JvmStatic
    fun readOmidJsContent(context: Context): String? {
        try {
            val contents = StringBuilder()
            // This open sits outside the inner try, so a missing asset goes to the outer catch,
            // which logs it and returns null.
            val stream: InputStream = context.assets.open("vmax_omid.js")
            try {
                val buffer = BufferedReader(InputStreamReader(stream, "UTF-8"))
                var line: String? = null
                // Every line gets a trailing newline, so non-empty output always ends with one,
                // even if the file did not. Any original line endings become plain \n.
                while (buffer.readLine().also { line = it } != null) {
                    contents.append(line)
                    contents.append('\n')
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                try {
                    stream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            return contents.toString()
        } catch (e: Exception) {
            VmaxLogger.showErrorLog("Error while reading vmax_omid.js")
            e.printStackTrace()
        }
        return null
    }
}

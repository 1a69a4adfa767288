package com.dorvero.ng.utilities

import android.util.Log
import com.dorvero.ng.enums.LogLevel

/** The SDK's log: debug and error lines go to the Android log only for the levels the app turned on. */
class VmaxLogger {
    companion object {
        private const val TAG = "VMAX"
        private var logLevels: List<LogLevel> = emptyList()

        @JvmStatic
        fun setLogLevels(levels: List<LogLevel>) {
            logLevels = ArrayList(levels)
        }

        @JvmStatic
        fun showDebugLog(message: String?) = showDebugLog(TAG, message)

        @JvmStatic
        fun showDebugLog(tag: String?, message: String?) {
            if (LogLevel.DEBUG in logLevels) Log.d(tag ?: TAG, message ?: "null")
        }

        @JvmStatic
        fun showErrorLog(message: String?) = showErrorLog(TAG, message)

        @JvmStatic
        fun showErrorLog(tag: String?, message: String?) {
            if (LogLevel.ERROR in logLevels) Log.e(tag ?: TAG, message ?: "null")
        }
    }
}

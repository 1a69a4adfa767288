/*
 * Delivers log messages to one callback registered through init, filtered by a numeric verbosity
 * level. init stores the callback and a trace id once; setLevel and setSilent change the filter at
 * any time. Each level method drops its message when logLevel is below its threshold, then builds
 * a LogDetail with the prefixed tag and trace id and invokes the callback on the main dispatcher.
 * Before init the callback is null, so messages are dropped.
 */
package com.dream.sports.pluggermodule

import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import java.lang.ref.WeakReference
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PluggerLog {

    /**
     * Messages without an exception carry a placeholder Exception by default, so exception is
     * never null.
     */
    data class LogDetail(
            val tag: String,
            val traceId: String,
            val description: String,
            val exception: Exception = Exception("PLUGGER_EMPTY_EXCEPTION"),
            val meta: HashMap<String, String>? = null
    )

    enum class LogType {
        EXCEPTION, ERROR, WARN, INFO, DEBUG
    }

    @Instrumented
    companion object {
        private const val TAG_PREFIX: String = "Plugger::"
        /**
         * Higher values are more verbose, and each method needs logLevel at or above its own
         * threshold. With the default 1, only errors and exceptions pass.
         */
        private var logLevel = 1 //-1=silent,0=exception,1=error,2=warn,3=info,4=debug
        internal var weakCallback: ((LogType, LogDetail) -> Unit)? = null
        internal var logTraceId: String = ""
        val traceId: String
            get() = logTraceId

        fun init(traceId: String = "", callback: ((LogType, LogDetail) -> Unit)) {
            // Only the first call takes effect: a blank traceId is replaced by the current time in
            // milliseconds, so logTraceId is non-empty after any call.
            if (logTraceId.isEmpty()) {
                this.weakCallback = WeakReference(callback).get()
                this.logTraceId = if (traceId.isBlank()) System.currentTimeMillis().toString() else traceId
            } else {
                LogInstrumentation.i("PluggerLog", "Already initialized")
            }
        }

        fun setLevel(level: LogType) {
            logLevel = when (level) {
                LogType.DEBUG -> 4
                LogType.INFO -> 3
                LogType.WARN -> 2
                LogType.ERROR -> 1
                LogType.EXCEPTION -> 0
            }
        }

        fun setSilent() {
            logLevel = -1
        }

        /**
         * A String is used as given, a Class by its simple name, and any other object by its
         * runtime class's simple name, for example "Net" becomes "Plugger::Net".
         */
        private fun getTagName(o: Any): String {
            return when (o) {
                is String -> TAG_PREFIX + o
                is Class<*> -> TAG_PREFIX + o.simpleName
                else -> TAG_PREFIX + o.javaClass.simpleName
            }
        }

        fun a(tag: Any = "Core", log: String, type: LogType = LogType.DEBUG) {
            when (type) {
                // EXCEPTION goes through the String overload of e, so it reaches the callback as
                // ERROR.
                LogType.EXCEPTION -> e(tag, log)
                LogType.ERROR -> e(tag, log)
                LogType.WARN -> w(tag, log)
                LogType.INFO -> i(tag, log)
                LogType.DEBUG -> d(tag, log)
            }
        }

        fun d(tag: Any = "Core", log: String, meta: HashMap<String, String>? = null) {
            if (logLevel < 4) return

            // The callback runs later on the main thread, not on the caller's thread.
            GlobalScope.launch(Dispatchers.Main) {
                weakCallback?.invoke(LogType.DEBUG, LogDetail(getTagName(tag), logTraceId, log, meta = meta))
            }
        }

        fun e(tag: Any = "Core", log: String, meta: HashMap<String, String>? = null) {
            if (logLevel < 1) return

            GlobalScope.launch(Dispatchers.Main) {
                weakCallback?.invoke(LogType.ERROR, LogDetail(getTagName(tag), logTraceId, log, meta = meta))
            }
        }

        /**
         * This overload has no level check, so it reaches the callback even after setSilent. A
         * null message becomes the text "null".
         */
        fun e(tag: Any = "Core", e: Exception, meta: HashMap<String, String>? = null) {
            GlobalScope.launch(Dispatchers.Main) {
                weakCallback?.invoke(LogType.EXCEPTION, LogDetail(getTagName(tag), logTraceId, e.message.toString(), e, meta))
            }
        }

        fun i(tag: Any = "Core", log: String, meta: HashMap<String, String>? = null) {
            if (logLevel < 3) return

            GlobalScope.launch(Dispatchers.Main) {
                weakCallback?.invoke(LogType.INFO, LogDetail(getTagName(tag), logTraceId, log, meta = meta))
            }
        }

        fun w(tag: Any = "Core", log: String, meta: HashMap<String, String>? = null) {
            if (logLevel < 2) return

            GlobalScope.launch(Dispatchers.Main) {
                weakCallback?.invoke(LogType.WARN, LogDetail(getTagName(tag), logTraceId, log, meta = meta))
            }
        }
    }
}

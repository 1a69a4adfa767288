package unnamed

import android.content.Context
import com.facebook.react.bridge.ReadableMap
import java.io.File

/**
 * Appends each performance mark, one line "tag<TAB>timestamp<TAB>meta", to performance_tracker.log in the app's
 * files folder.
 */
object PerformanceTrackerWriter
{
    @JvmStatic
    @Synchronized
    fun write(tagName: String, timestamp: String, meta: ReadableMap?, context: Context)
    {
        File(context.filesDir, "performance_tracker.log").appendText("$tagName\t$timestamp\t${meta?.toHashMap() ?: ""}\n")
    }
}

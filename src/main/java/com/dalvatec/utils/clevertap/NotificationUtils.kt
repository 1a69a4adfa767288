package com.dalvatec.utils.clevertap

import android.content.Context
import android.content.Intent
import com.clevertap.android.sdk.CleverTapAPI

/**
 * From Android 12 a push notification opens the activity directly, so the activity reports the
 * click of a CleverTap push itself.
 */
object NotificationUtils {
    fun handleIntent(intent: Intent, context: Context) {
        val extras = intent.extras ?: return
        if (CleverTapAPI.getNotificationInfo(extras).fromCleverTap) {
            CleverTapAPI.getDefaultInstance(context)?.pushNotificationClickedEvent(extras)
        }
    }
}

/*
 * Chat-creation analytics events use fixed names and are written to the Timber info log together
 * with the conversation id.
 */
package co.valmera.app.data.analytics

import android.content.Context
import timber.log.Timber

/**
 * The chat screens' analytics events. No analytics service runs here: each event goes to the log.
 */
object AnalyticsLogger {

    fun tutorGroupChatEvent(): String = "Tutor Group Chat Created"

    fun groupChatEvent(): String = "Group Chat Created"

    @JvmStatic
    fun logEvent(context: Context, event: String, properties: HashMap<String, Any>?, conversationId: Int) {
        // Null properties print as an empty string rather than as null.
        Timber.i("%s: conversation %d %s", event, conversationId, properties ?: "")
    }
}

/*
 * Video, chat and course-page analytics events are written to the Timber debug log as formatted
 * lines, and nothing is sent or stored. Chat callers pass one of the FTU name constants as the
 * event to logChatEvent.
 */
package co.valmera.app.data.analytics

import android.content.Context
import timber.log.Timber

/**
 * The app's video analytics: events go to the log (no analytics service is reached here).
 */
object AnalyticsHelper {

    @JvmStatic
    fun logEvent(context: Context, params: Map<String, Any?>) {
        // The whole map, null values included, is printed through its toString on one debug line.
        Timber.d("video event %s", params)
    }

    // the chat's first-time-use events
    const val ftuNoticeClick = "FTU Notice Click"
    const val ftuGroup = "FTU Group"
    const val ftuBroadcastClick = "FTU Broadcast Click"
    const val ftuConversationClick = "FTU Conversation Click"
    const val ftuGroupNoticeClick = "FTU Group Notice Click"
    const val ftuGroupChatTab = "FTU Group Chat Tab"

    @JvmStatic
    fun logChatEvent(context: Context, event: String, params: Map<String, Any?>?) {
        // When params is null, Timber's formatting prints it as "null".
        Timber.d("chat event %s %s", event, params)
    }

    /** A named event with its parameters (the course page's purchase and viewing events). */
    @JvmStatic
    fun logEvent(context: Context, event: String, params: android.os.Bundle) {
        Timber.d("event %s %s", event, params)
    }
}

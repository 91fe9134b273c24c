/*
 * A single app-wide injected instance whose disconnect has an empty body.
 */
package co.valmera.app.ui.common.chat

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ChatHelper @Inject constructor() {
    /** Closes the chat connection at logout; none is open here. */
    fun disconnect() {}
}

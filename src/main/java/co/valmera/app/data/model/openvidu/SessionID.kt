/*
 * Immutable wrapper carrying a single session id string, compared by value equality.
 */
package co.valmera.app.data.model.openvidu

data class SessionID(
        val sessionId: String
)

/*
 * Immutable pairing of a session id with a user id string.
 */
package co.valmera.app.data.model.openvidu

data class StudentCount (
        val sessionId: String,
        val userId: String
)

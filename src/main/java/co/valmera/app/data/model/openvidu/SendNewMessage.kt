/*
 * Immutable record of one chat message, its session, sender User, send time and connection.
 */
package co.valmera.app.data.model.openvidu

data class SendNewMessage (
        val _id: String,
        val sessionId: String,
        val message: String,
        val user: User,
        val sent_at: String,
        val connectionID: String
)

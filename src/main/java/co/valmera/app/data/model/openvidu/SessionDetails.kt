/*
 * Immutable bundle of session id, stream key, server URL and integer bitrate.
 */
package co.valmera.app.data.model.openvidu

data class SessionDetails (
        val sessionId: String,
        val streamKey: String,
        val serverUrl: String,
        val bitrate: Int
)

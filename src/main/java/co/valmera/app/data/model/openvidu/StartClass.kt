/*
 * Immutable pair of session id and stream key, compared by value.
 */
package co.valmera.app.data.model.openvidu

data class StartClass (
        val sessionId: String,
        val streamKey: String
)

package co.valmera.app.data.model.openvidu

/**
 * Immutable user record holding an integer id, name and image URL.
 */
data class User(
        val id: Int,
        val name: String,
        val imageUrl: String
)

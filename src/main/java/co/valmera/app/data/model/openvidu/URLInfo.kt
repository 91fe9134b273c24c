package co.valmera.app.data.model.openvidu

/**
 * Immutable record of latitude and longitude as doubles plus five descriptive strings.
 */
data class URLInfo(
        val lat: Double,
        val lon: Double,
        val name: String,
        val country: String,
        val cc: String,
        val sponsor: String,
        val host: String
)

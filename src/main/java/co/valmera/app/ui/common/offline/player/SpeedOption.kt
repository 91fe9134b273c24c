/*
 * A playback speed and its label, defaulting to speed 1.0f.
 */
package co.valmera.app.ui.common.offline.player

class SpeedOption(
    val speed: Float? = 1.0f,
    val label: String? = ""
)

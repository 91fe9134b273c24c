/*
 * Shared Agora presets held in the companion object: beauty settings, six encoder dimensions
 * ordered by size, and the mirror mode table.
 */
package co.valmera.app.ui.live

import io.agora.rtc.video.BeautyOptions
import io.agora.rtc.video.VideoEncoderConfiguration

class RtcPresets {
    companion object {
        val beautyOptions = BeautyOptions(
                1,  /*contrast level*/
                0.7f,  /*lightening level*/
                0.5f,  /*smoothness level*/
                0.1f /*redness level*/
        )

        val videoDimensions = arrayOf(
                VideoEncoderConfiguration.VD_320x240,
                VideoEncoderConfiguration.VD_480x360,
                VideoEncoderConfiguration.VD_640x360,
                VideoEncoderConfiguration.VD_640x480,
                VideoEncoderConfiguration.VideoDimensions(960, 540),
                VideoEncoderConfiguration.VD_1280x720)

        /**
         * Each entry equals its index, so a stored mirror preference of 0, 1 or 2 maps to that
         * same value; any other index throws.
         */
        val mirrorModes = intArrayOf(0, 1, 2)

    }



}

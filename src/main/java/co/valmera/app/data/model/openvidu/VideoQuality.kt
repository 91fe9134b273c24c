/*
 * Pairs a track label and renderer index with an ExoPlayer selection override and styled bitrate
 * text; type falls back to -1 when omitted.
 */
package co.valmera.app.data.model.openvidu

import android.text.Spannable
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector

data class VideoQuality(
        val trackLabel: String,
        val rendererIndex: Int,
        val selectionOverride: DefaultTrackSelector.SelectionOverride,
        val type: Int = -1,
        val videoBitrate: Spannable
)

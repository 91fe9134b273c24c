/*
 * A stateless helper with a single check over ExoPlayer's mapped track info.
 */
package co.valmera.app.ui.common.offline.manager

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.trackselection.MappingTrackSelector

/**
 * Helps the online player's quality menu over ExoPlayer's track selector.
 */
object TrackSelectionHelper {

    /** The media has a video track that a renderer can play, so there are qualities to choose from. */
    fun isSupported(mappedTrackInfo: MappingTrackSelector.MappedTrackInfo): Boolean =
            (0 until mappedTrackInfo.rendererCount).any {
                // Type support is asked for video as a whole, not for renderer it, so any video
                // renderer passes once the media has some video track.
                mappedTrackInfo.getRendererType(it) == C.TRACK_TYPE_VIDEO &&
                        mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) != MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS
            }
}

/*
 * One selectable track, with its label, renderer index and ExoPlayer selection override; -1 and
 * null mean none was given.
 */
package co.valmera.app.ui.common.offline.player

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector

class TrackOption(
    val trackLabel: String = "",
    val rendererIndex: Int = -1,
    val selectionOverride: DefaultTrackSelector.SelectionOverride? = null,
    private val type: Int? = null,
    private val groupLabel: String? = null,
    private val groupId: String? = null
)

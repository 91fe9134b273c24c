// Stand-in for the embedded YouTube player library (it plays through YouTube's web player, which
// can't be reached here): only the members the app calls.
package co.valmera.app.ui.common.youtube.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import co.valmera.app.ui.common.youtube.player.YouTubePlayer
import co.valmera.app.ui.common.youtube.player.listeners.AbstractYouTubePlayerListener
import co.valmera.app.ui.common.youtube.player.listeners.YouTubePlayerListener
import java.util.Locale

/** The position in the video and its length; dragging it asks the listener to seek. */
class YouTubePlayerSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), YouTubePlayerListener by object : AbstractYouTubePlayerListener() {} {

    private val time = TextView(context)
    private val bar = SeekBar(context)
    private val length = TextView(context)
    private var listener: YouTubePlayerSeekBarListener? = null
    private var dragging = false

    init {
        addView(time)
        addView(bar, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(length)
        bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) time.text = format(progress.toFloat())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                dragging = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                dragging = false
                listener?.seekTo(seekBar.progress.toFloat())
            }
        })
    }

    fun setYoutubePlayerSeekBarListener(listener: YouTubePlayerSeekBarListener) {
        this.listener = listener
    }

    /** Shows the bar's secondary progress as loading. */
    fun setShowBufferingProgress(show: Boolean) {
        // Fills the whole secondary track at once, unlike the library, which tracks how much of
        // the video has loaded.
        bar.secondaryProgress = if (show) bar.max else 0
    }

    override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
        if (dragging) return
        bar.progress = second.toInt()
        time.text = format(second)
    }

    override fun onVideoDuration(youTubePlayer: YouTubePlayer, duration: Float) {
        bar.max = duration.toInt()
        length.text = format(duration)
    }

    private fun format(seconds: Float) = String.format(Locale.US, "%d:%02d", seconds.toInt() / 60, seconds.toInt() % 60)
}

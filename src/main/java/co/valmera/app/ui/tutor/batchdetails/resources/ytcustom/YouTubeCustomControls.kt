/*
 * Runs a custom control overlay for an embedded YouTube player: it finds views inside the given
 * player UI, turns their clicks into player commands and updates them from player callbacks. The
 * constructor registers a PlayerTracker, whose state, current time and duration decide play/pause,
 * seeking and end-of-video handling. Binding builds the speed list first, then the click listeners
 * and the speed popup that read it. Player state changes pass through onStateChange to the icons,
 * the buffering spinner and the PlaybackStateListener. Fullscreen callbacks resize the UI and
 * switch window flags and orientation on the host, which must be a YTPlayerActivity.
 */
package co.valmera.app.ui.tutor.batchdetails.resources.ytcustom

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import co.valmera.app.ViewIds
import co.valmera.app.ui.common.offline.player.PlayerMenuClickListener
import co.valmera.app.ui.common.offline.player.SpeedOption
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.youtube.player.PlayerConstants
import co.valmera.app.ui.common.youtube.player.YouTubePlayer
import co.valmera.app.ui.common.youtube.player.listeners.YouTubePlayerAbstractListener
import co.valmera.app.ui.common.youtube.player.listeners.YouTubePlayerListener
import co.valmera.app.ui.common.youtube.player.utils.PlayerTracker
import co.valmera.app.ui.common.youtube.player.views.YouTubePlayerView
import co.valmera.app.ui.common.youtube.ui.controls.ControlsVisibilityController
import co.valmera.app.ui.common.youtube.ui.views.YouTubePlayerSeekBar
import co.valmera.app.ui.common.youtube.ui.views.YouTubePlayerSeekBarListener
import co.valmera.edut.R

/**
 * Extends the abstract listener and implements YouTubePlayerListener so it can receive player
 * callbacks; this class does not register itself, so those callbacks only arrive if the caller
 * adds it to the player.
 */
class YouTubeCustomControls(
    private val context: Context,
    private val playerUi: View,
    private val youTubePlayer: YouTubePlayer,
    private val youTubePlayerView: YouTubePlayerView,
    private val listner: PlaybackStateListener,
    private val showSpeedMenu : Boolean
) : YouTubePlayerAbstractListener(), YouTubePlayerListener {

    private var speedText: TextView? = null
    private var forwardButton: ImageView? = null
    private var rewindButton: ImageView? = null

    private var fullscreenButton: ImageView? = null
    private var fullscreenIcon: ImageView? = null
    private var fullscreenText: TextView? = null
    private var fullscreenLayout: LinearLayout? = null
    private var playPauseButton: ImageView? = null


    private var speedLayout : LinearLayout? = null
    private var panelView: View? = null
    private var seekBar: YouTubePlayerSeekBar? = null
    private var controlsOverlay: ControlsVisibilityController? = null

    private val playerTracker = PlayerTracker()
    /**
     * Tracks the fullscreen state that the click handlers toggle; it changes only through
     * setFullscreen and is separate from youTubePlayerView.isFullScreen, which onBackClick reads
     * instead.
     */
    private var fullscreen = false
    private var speedPopup: PopupWindow? = null
    private var selectedSpeed: SpeedOption? = null
    private var speedOptions = ArrayList<SpeedOption>()
    /**
     * Receives true on PLAYING, and also from onReady when it resumes a paused player; receives
     * false on PAUSED, BUFFERING and UNSTARTED.
     */
    interface PlaybackStateListener {
        fun onPlayingStateChanged(isPlaying: Boolean)
    }
    /**
     * Holds the chosen speed but never below 1.0, as set in applySpeed.
     */
    private var playbackRate = 1.0f

    fun setFullscreen(status: Boolean) {
        fullscreen = status
    }

    fun getFullscreen(): Boolean = fullscreen

    /**
     * The tracker is added before bindViews, so the tracker is registered before the seek bar and
     * controls overlay that bindViews adds.
     */
    init {
        youTubePlayer.addListener(playerTracker)
        bindViews(playerUi)
    }

    /**
     * Generate a random base for view IDs
     *
     * @return A random integer between 7 and 106
     */
    private fun randomViewIdBase(): Int {
        return ((Math.random() * 100).toInt() + 7)
    }

    private fun bindViews(playerUi: View) {
        panelView = playerUi.findViewById(R.id.panel)

        // Each lookup re-finds controls_container and asserts it with !!, so a layout without that
        // container throws a NullPointerException during construction.
        fullscreenIcon = playerUi.findViewById<View>(ViewIds.Id.controls_container)!!
            .findViewById<ImageView>(ViewIds.Id.iv_fullscreen)
        fullscreenText = playerUi.findViewById<View>(ViewIds.Id.controls_container)!!
            .findViewById<TextView>(ViewIds.Id.tv_fullscreen_state)
        // Two listeners are wired to the container: the player gets this overlay so it can react
        // to player events, and onPanelClick toggles it.
        controlsOverlay =
            ControlsVisibilityController(playerUi.findViewById<View>(ViewIds.Id.controls_container))!!
        youTubePlayer.addListener(controlsOverlay!!)

        seekBar = playerUi.findViewById(ViewIds.Id.youtube_player_seekbar)
        forwardButton =
            playerUi.findViewById<View>(ViewIds.Id.controls_container)!!.findViewById(ViewIds.Id.exo_ffwd)
        rewindButton =
            playerUi.findViewById<View>(ViewIds.Id.controls_container)!!.findViewById(ViewIds.Id.exo_rew)
         speedText =
            playerUi.findViewById<View>(ViewIds.Id.controls_container)!!.findViewById(ViewIds.Id.tv_speed)
        speedLayout =  playerUi.findViewById<View>(ViewIds.Id.controls_container)!!
            .findViewById(ViewIds.Id.ll_speed)
        playPauseButton =  playerUi.findViewById<View>(ViewIds.Id.controls_container)!!
            .findViewById(ViewIds.Id.play_pause_button)
        fullscreenButton =  playerUi.findViewById<View>(ViewIds.Id.controls_container)!!
            .findViewById(ViewIds.Id.iv_fullscreen)
        fullscreenLayout =  playerUi.findViewById<View>(ViewIds.Id.controls_container)!!
            .findViewById(ViewIds.Id.ll_fullscreen)

        // The speed row is shown only when showSpeedMenu is set; the popup is still built whenever
        // ll_speed exists.
        playerUi.findViewById<View>(ViewIds.Id.controls_container)!!
            .findViewById<View>(ViewIds.Id.ll_speed)!!.visibility =
            ViewUtils.toVisibility(showSpeedMenu)
         // Must run before setupListeners, because setupSpeedMenu iterates speedOptions and
         // selects the item matching selectedSpeed.
         setupSpeedOptions()
        setupListeners()
    }



    private fun setupListeners() {
        controlsOverlay?.apply {
            // Controls fade in 50 ms and hide themselves 3000 ms after being shown.
            setAnimationDuration(50L)
            setAutoHideDelay(3000L)
        }

        playPauseButton?.setOnClickListener { v: View ->
            this.onPlayPauseClick(
                v
            )
        }

        fullscreenButton?.setOnClickListener { v: View ->
            this.onFullscreenClick(
                v
            )
        }
        fullscreenText?.setOnClickListener { v: View ->
            this.onFullscreenTextClick(
                v
            )
        }
        fullscreenLayout?.setOnClickListener { v: View ->
            this.onFullscreenLayoutClick(
                v
            )
        }

        forwardButton?.setOnClickListener { v: View ->
            this.onForwardClick(
                v
            )
        }
        rewindButton?.setOnClickListener { v: View ->
            this.onRewindClick(
                v
            )
        }
        panelView?.setOnClickListener { v: View ->
            this.onPanelClick(
                v
            )
        }
        playerUi.findViewById<View>(ViewIds.Id.controls_container)!!
            .findViewById<View>(ViewIds.Id.iv_back).setOnClickListener { view: View ->
                this.onBackClick(
                    view
                )
            }

        // The seek bar is added as a player listener so it gets time updates, and it sends user
        // drags back through youTubePlayer.seekTo.
        seekBar?.apply {
            youTubePlayer.addListener(this)
            setYoutubePlayerSeekBarListener(object : YouTubePlayerSeekBarListener {
                override fun seekTo(time: Float) {
                    youTubePlayer.seekTo(time)
                }
            })
        }

        speedLayout?.setOnClickListener { v: View ->
            this.onSpeedClick(
                v
            )
        }
        setupSpeedMenu()
    }


    private fun onPlayPauseClick(view: View) {
        // Only PLAYING and PAUSED act; taps during buffering, unstarted or any other state do
        // nothing. Pausing sets the play icon at once, while the pause icon after play() comes
        // from onStateChange reaching PLAYING.
        if (playerTracker.state == PlayerConstants.PlayerState.PLAYING) {
            playPauseButton?.background =  ContextCompat.getDrawable(context, R.drawable.ic_exo_play_48)
            youTubePlayer.pause()
        }
        else if (playerTracker.state == PlayerConstants.PlayerState.PAUSED) {
            youTubePlayer.play()
        }
    }

    private fun onFullscreenClick(view: View) {
        // The toggle takes the current flag before flipping it, so a tap while the flag is false
        // enters fullscreen and leaves it true; the two handlers below behave the same.
        if (fullscreen) youTubePlayerView.exitFullScreen()
        else youTubePlayerView.enterFullScreen()

        setFullscreen(!fullscreen)
    }
    private fun onFullscreenTextClick(view: View) {
        if (fullscreen) youTubePlayerView.exitFullScreen()
        else youTubePlayerView.enterFullScreen()

        setFullscreen(!fullscreen)
    }
    private fun onFullscreenLayoutClick(view: View) {
        if (fullscreen) youTubePlayerView.exitFullScreen()
        else youTubePlayerView.enterFullScreen()

        setFullscreen(!fullscreen)
    }

    private fun onForwardClick(view: View) {
        // Skipping works only while playing and is capped one second before the end: at 95 s of a
        // 100 s video the target is min(105, 99) = 99. That leaves 1 s, which onCurrentSecond
        // treats as finished.
        if (playerTracker.state == PlayerConstants.PlayerState.PLAYING) {
            youTubePlayer.seekTo(
                (playerTracker.currentTime + 10).coerceAtMost(
                    playerTracker.videoDuration - 1
                )
            )
        }
    }

    private fun onRewindClick(view: View) {
        // Floors at zero: at 4 s, a rewind gives max(-6, 0) = 0.
        if (playerTracker.state == PlayerConstants.PlayerState.PLAYING) {
            youTubePlayer.seekTo(
                (playerTracker.currentTime - 10).coerceAtLeast(
                    0f
                )
            )
        }
    }

    private fun onPanelClick(view: View) {
        controlsOverlay?.toggleControls()
    }

    private fun onBackClick(view: View) {
        // The back arrow leaves fullscreen first, and only outside fullscreen does it pass the
        // press to the activity; the cast throws if the context is not a YTPlayerActivity.
        if (youTubePlayerView.isFullScreen) {
            youTubePlayerView.exitFullScreen()
        } else {
            (context as YTPlayerActivity).onBackPressed()
        }
    }
    private fun onSpeedClick(view: View) {
        // speedPopup stays null when ll_speed is missing, so the tap then does nothing; the popup
        // uses the seek bar's window and sits at the bottom.
        speedPopup?.showAtLocation(seekBar, Gravity.BOTTOM, 0, 0)
    }

    override fun onReady(youTubePlayer: co.valmera.app.ui.common.youtube.player.YouTubePlayer) {
        // When the player becomes ready while the tracker reports PAUSED, playback resumes and the
        // listener is told it is playing before play() is called.
        if (playerTracker.state == PlayerConstants.PlayerState.PAUSED) {
            listner.onPlayingStateChanged(true)
            youTubePlayer.play()
        }
    }
    override fun onStateChange(
        youTubePlayer: co.valmera.app.ui.common.youtube.player.YouTubePlayer,
        state: PlayerConstants.PlayerState
    ) {
        // setBufferingVisible(false) makes rewind and forward visible, and the next two lines then
        // overwrite that, so the skip buttons end up shown only in PLAYING. Swapping the order
        // would show them in PAUSED.
        if (state != PlayerConstants.PlayerState.BUFFERING) setBufferingVisible(false)

        rewindButton?.visibility = ViewUtils.toVisibility(state === PlayerConstants.PlayerState.PLAYING)
        forwardButton?.visibility = ViewUtils.toVisibility(state === PlayerConstants.PlayerState.PLAYING)

        when (state) {
            PlayerConstants.PlayerState.PLAYING -> {
                listner.onPlayingStateChanged(true)
                playPauseButton?.background = ContextCompat.getDrawable(context, R.drawable.ic_exo_pause_48)
                // A transparent panel background while playing lets the video show through the tap
                // panel.
                panelView?.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
            }

            PlayerConstants.PlayerState.PAUSED -> {
                listner.onPlayingStateChanged(false)
                playPauseButton?.background = ContextCompat.getDrawable(context, R.drawable.ic_exo_play_48)
                // Focus moves to the panel when paused.
                panelView?.requestFocus()
            }

            PlayerConstants.PlayerState.BUFFERING -> {
                listner.onPlayingStateChanged(false)
                setBufferingVisible(true)
            }

            // UNSTARTED is handled like buffering, so the spinner shows until the first real
            // playback state. Any other state leaves the listener and the icons unchanged.
            PlayerConstants.PlayerState.UNSTARTED -> {
                listner.onPlayingStateChanged(false)
                setBufferingVisible(true)
            }

            else -> {}
        }
    }

    private fun setBufferingVisible(isVisible: Boolean) {
        playerUi.findViewById<View>(ViewIds.Id.controls_container)!!
            .findViewById<ProgressBar>(ViewIds.Id.pb_buffer).visibility =
            ViewUtils.toVisibility(
                isVisible
            )
        // While buffering, the transport buttons are made INVISIBLE, so they still take up their
        // layout space. The seek bar's buffering progress is switched on here but never switched
        // off in this class.
        if (isVisible) {
            rewindButton?.visibility = View.INVISIBLE
            forwardButton?.visibility = View.INVISIBLE
            playPauseButton?.visibility = View.INVISIBLE
            seekBar?.setShowBufferingProgress(true)
        } else {
            rewindButton?.visibility = View.VISIBLE
            forwardButton?.visibility = View.VISIBLE
            playPauseButton?.visibility = View.VISIBLE
        }
    }

    override fun onCurrentSecond(
        youTubePlayer: co.valmera.app.ui.common.youtube.player.YouTubePlayer, second: Float) {
        // The host activity gets a back press once one second or less remains; for a 120 s video
        // that happens at the callback reporting 119 s or later. The cast requires the context to
        // be an Activity.
        val videoDurationInSeconds = playerTracker.videoDuration
        val remainingDuration = videoDurationInSeconds - second
        if (remainingDuration <= 1f) {
            (context as Activity).onBackPressed()
        }
    }

    override fun onEnterFullscreen() {
        fullscreenIcon?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.exo_controls_fullscreen_exit))
        playerUi.findViewById<View>(ViewIds.Id.controls_container)!!
            .findViewById<TextView>(ViewIds.Id.tv_fullscreen_state)!!
            .text = context.getString(R.string.exit_fullscreen)

        // The player UI is set to MATCH_PARENT in both directions; combined with FLAG_FULLSCREEN
        // and landscape, the video fills the screen.
        val layoutParams = this.playerUi.layoutParams
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        playerUi.layoutParams = layoutParams

        (context as YTPlayerActivity).apply {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }

    }
    override fun onExitFullscreen() {
        fullscreenIcon?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.exo_controls_fullscreen_enter))
        playerUi.findViewById<View>(ViewIds.Id.controls_container)!!
            .findViewById<TextView>(ViewIds.Id.tv_fullscreen_state)!!
            .text = context.getString(R.string.fullscreen)

        // On exit, both the control UI and youTubePlayerView go back to MATCH_PARENT;
        // FLAG_FORCE_NOT_FULLSCREEN brings the status bar back and portrait is requested.
        val layoutParams = this.playerUi.layoutParams
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        playerUi.layoutParams = layoutParams

        val playerParams = youTubePlayerView.layoutParams
        playerParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        playerParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        youTubePlayerView.layoutParams = playerParams

        (context as YTPlayerActivity).apply {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
            )
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

    }

    private fun setupSpeedOptions() {
        // Define speed options like our offline player
        speedOptions = ArrayList()
        // Labels feed both the popup items and, through their first space-separated word, the
        // speed text; "1X NORMAL" shows as "1X".
        speedOptions.add(SpeedOption(0.5f, "0.5X"))
        speedOptions.add(SpeedOption(1.0f, "1X NORMAL"))
        speedOptions.add(SpeedOption(1.25f, "1.25X"))
        speedOptions.add(SpeedOption(1.5f, "1.5X"))
        speedOptions.add(SpeedOption(2.0f, "2X"))

        // Index 1 is the 1.0x entry, which is the initial selection that setupSpeedMenu clicks.
        selectedSpeed = speedOptions.getOrNull(1)
    }

    private fun setupSpeedMenu() {
        if (speedLayout == null) return

        val inflater = LayoutInflater.from(context)
        val popupMenuView = inflater.inflate(R.layout.horizontal_popup_menu, null)
        // The focusable flag lets the popup take touch focus, and the transparent background
        // drawable keeps its own layout's look.
        speedPopup = PopupWindow(
            popupMenuView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        speedPopup?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Menu item ids are this base plus the option index, so five options use base through base
        // + 4, with base between 7 and 106. The click listener gets the same base along with a
        // lookup by index and applySpeed.
        val speedMenuIdBase = randomViewIdBase()

        val speedMenuClickListener = PlayerMenuClickListener({index -> speedOptions.getOrNull(index)}
             , { option -> applySpeed(option) },speedMenuIdBase, speedPopup)

        var activeSpeedItem: View? = null
        val menuContainer = popupMenuView?.findViewById<LinearLayout>(ViewIds.Id.menu_container)
        // Clears any items already in the container, so each build lists every option exactly
        // once.
        menuContainer?.removeAllViews()


        speedOptions.forEachIndexed { index, option ->
            val menuItem = inflater.inflate(R.layout.menu_item_simple_tv, menuContainer, false)
            menuItem.id = speedMenuIdBase + index

            // The label is set only if the inflated item root is a TextView; otherwise the item
            // shows no text.
            val menuItemText = menuItem as? TextView
            menuItemText?.text = option.label

            menuItem.setOnClickListener(speedMenuClickListener)

            menuContainer?.addView(menuItem)

            // selectedSpeed is one of the same list instances, so this matches exactly the default
            // entry.
            if (option == selectedSpeed) {
                activeSpeedItem = menuItem
            }
        }

        // The default speed is applied through the same click listener a user tap would use, so
        // the player rate and the speed text are set at startup.
        activeSpeedItem?.performClick()
    }

    private fun applySpeed(speed: SpeedOption?) {
        speed?.let {
            // A null speed value falls back to 1.0.
            val speedValue = it.speed ?: 1.0f

            // Set the playback speed on the player
            youTubePlayer.setPlaybackRate(speedValue)

            // playbackRate never drops below 1.0: picking 0.5 stores 1.0, picking 1.5 stores 1.5,
            // even though the player itself gets 0.5.
            playbackRate = if (speedValue > 1.0f) {
                speedValue
            } else {
                1.0f  // Default speed for speeds of 1.0f and below
            }

            // Only the label's first word goes into the speed string resource, and a null label
            // passes null to it.
            speedText?.text = context.getString(
                R.string.speed,
                it.label?.split(" ")?.getOrNull(0)
            )
            selectedSpeed = it
        }
    }

    companion object
}

/*
 * Plays one OfflineContent item in ExoPlayer and keeps the app's viewing limits and seek position
 * up to date. setupPlayer reads the content from the intent and builds the player, either from a
 * stored download request through the application's cache data source or as an HLS stream. It then
 * binds the controller views, wires the listeners and the speed menu, and starts a one-second
 * timer. The timer, pausePlayback, resumePlayback and onIsPlayingChanged share isRotating and
 * elapsedSeconds, which measure playing time against the duration and count limits. On exit,
 * releaseAndFinish sends the remaining time or seek position to SubscriberUpdateService before
 * releasing the player.
 */
package co.valmera.app.ui.common.offline.player

import android.animation.ValueAnimator
import android.app.Activity
import android.app.AlertDialog
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Rational
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import co.valmera.app.ValmeraApplication
import co.valmera.app.data.db.offlinePlayer.OfflineContent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.jwplayer.updatesubscriberservice.SubscriberUpdateService
import co.valmera.app.ui.common.offline.manager.OfflineDownloadManager
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.ConfirmDialogListener
import co.valmera.app.ui.common.utils.ConfirmDialog
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.RevolveTextView
import co.valmera.app.utils.SecureLayer
import co.valmera.edut.R

import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Handles touches itself so the rewind and forward buttons animate before their click runs, and
 * listens to the player so isRotating follows the player's real playing state.
 */
class ExoPlayerActivity : BaseActivity(), View.OnTouchListener, Player.EventListener {

    /**
     * Created by buildSpeedMenu and shown by the speed button. It stays null when the speed button
     * view was not found.
     */
    private var speedPopup: PopupWindow? = null

    /**
     * Set to true by onUserLeaveHint before entering picture-in-picture, then kept in step by
     * onPictureInPictureModeChanged. While it is true, onPause leaves playback running.
     */
    private var inPictureInPicture: Boolean = false
    private var speedOptions: ArrayList<SpeedOption> = ArrayList()
    private var fullscreenText: TextView? = null
    private var speedText: TextView? = null
    private var leftTimeText: TextView? = null
    private var speedButton: View? = null
    private var fullscreenButton: View? = null
    private var qualityButton: View? = null
    private var backButton: View? = null
    private var progressBar: DefaultTimeBar? = null
    private var forwardButton: ImageView? = null
    private var rewindButton: ImageView? = null
    private var pauseButton: ImageView? = null
    private var playButton: ImageView? = null
    private var dialog: ConfirmDialog? = null
    /**
     * Only one timer runs at a time. startTimer disposes the old one before subscribing, and
     * showRestrictionDialog and releaseAndFinish dispose it.
     */
    private var timerSubscription: io.reactivex.disposables.Disposable? = null
    /**
     * Compared with TimeUnit.SECONDS.toMillis(elapsedSeconds), so it is treated as milliseconds.
     * It is set only for offline playback, to -1 when the content has no value.
     */
    private var videoDuration: Long = 0
    private var content: OfflineContent? = null
    private var fullscreen: Boolean = false
    private var player: SimpleExoPlayer? = null
    /**
     * True when PARAM_TYPE is absent or equals -1, which is also createIntent's default. It
     * selects download playback over HLS and gates count and progress reporting.
     */
    private var isOffline: Boolean = true
    /**
     * Set to at least 1 by setPlaybackSpeed, so 0.5X stores 1 and 2.5X stores 2.5.
     */
    private var playbackSpeed: Float = 1f
    /**
     * Set when onResume finds a block. The next unblocked onResume rebuilds the player through
     * setupPlayer.
     */
    private var pendingReload: Boolean = false
    /**
     * Counts timer ticks that arrive while isRotating is true. saveProgress and the duration check
     * subtract it, converted to milliseconds, from videoDuration.
     */
    private var elapsedSeconds: Long = 0
    private var controlView: PlayerControlView? = null
    private var titleView: TextView? = null
    private var downloadManager: OfflineDownloadManager? = null
    /**
     * True only while playback runs. The timer adds to elapsedSeconds and skip only when it is
     * set.
     */
    private var isRotating: Boolean = false
    /**
     * Runs the SecureLayer check on the main thread. releaseAndFinish cancels it, so a result that
     * arrives later sees isActive as false.
     */
    private val scope = MainScope()
    /**
     * Keyed by view id. ACTION_UP triggers a seek only for a view that saw ACTION_DOWN first.
     */
    private val pressedViews: MutableMap<Int, Boolean> = mutableMapOf()
    /**
     * Defaults to the "1X NORMAL" entry and survives player rebuilds, so buildSpeedMenu can select
     * it again.
     */
    private var currentSpeed: SpeedOption? = null

    /**
     * Math.random() is in [0,1), so the result ranges from 0..99 + 7, that is 7 to 106. It is used
     * as the base for the speed menu item ids.
     */
    private fun randomIdOffset(): Int {
        return ((Math.random() * 100).toInt()) + 7
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE is set before the content view, so the window is excluded from screenshots
        // and non-secure displays from the start.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.exoplayer_activity)
        // Built once and shown by showRestrictionDialog when the allowed duration runs out.
        dialog = ConfirmDialog.newInstance("", "OK", resources.getString(R.string.video_restriction_title),
                resources.getString(R.string.video_restriction_text))

        downloadManager = (application as ValmeraApplication).offlineDownloadManager

        isOffline = intent.getIntExtra("PARAM_TYPE", -1) == -1

        // Runs before the block check and setupPlayer, because buildSpeedMenu iterates
        // speedOptions.
        initSpeedOptions()
        // When blocked, the method returns before any player is created. Later code that reads
        // it does so through null-safe calls.
        if (hasBlockNotification()) {
            showBlockedErrorMessage()
            return
        }

        setupPlayer(intent)
        // Also runs on every onResume, so packages installed while the activity was in the
        // background are still caught.
        loadBlockedPackages()
    }

    private fun initSpeedOptions() {
        speedOptions = ArrayList()
        speedOptions.add(SpeedOption(0.5f, "0.5X"))
        speedOptions.add(SpeedOption(1f, "1X NORMAL"))
        speedOptions.add(SpeedOption(1.25f, "1.25X"))
        speedOptions.add(SpeedOption(1.5f, "1.5X"))
        speedOptions.add(SpeedOption(2f, "2X"))
        speedOptions.add(SpeedOption(2.25f, "2.25X"))
        speedOptions.add(SpeedOption(2.5f, "2.5X"))
        // Index 1 is the "1X NORMAL" option.
        currentSpeed = speedOptions.getOrNull(1)
    }

    /**
     * May be called again from onNewIntent or a pending reload, so the previous subscription is
     * disposed first. No timer starts unless the content is duration-limited or count-limited.
     */
    private fun startTimer() {
        timerSubscription?.dispose()
        content?.let {
            if (it.isDurationLimited == AppConstants.YesNo.YES.value || it.isCountLimited == AppConstants.YesNo.YES.value) {
                // Grows only on playing ticks, up to 6. For example, the fifth playing tick moves
                // it from 4 to 5, and the next playing tick moves it to 6, after which it stays at
                // 6. The count update therefore fires on the ticks between those two.
                var skip = 0
                // Emits once a second without end. Results are observed on the main thread, so the
                // callback can touch the player and views.
                timerSubscription = io.reactivex.Observable.timer(1, TimeUnit.SECONDS)
                    .repeat()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe {
                        // Checked on every tick, so a block that appears mid-playback pauses the
                        // video.
                        if (hasBlockNotification()) {
                            pausePlayback()
                        }
                        if (isRotating) {
                            elapsedSeconds += 1
                            if (skip <= 5) skip += 1
                        }
                        // For example, with videoDuration 60000 ms, the 60th playing second gives
                        // 60000 - 60000 = 0 and opens the dialog. The dialog disposes this timer.
                        if (content?.isDurationLimited == AppConstants.YesNo.YES.value && videoDuration - TimeUnit.SECONDS.toMillis(
                                elapsedSeconds
                            ) <= 0
                        ) {
                            showRestrictionDialog()
                        }
                        // Only offline playback reports a count.
                        if (skip == 5 && content?.isCountLimited == AppConstants.YesNo.YES.value && isOffline) {
                            sendCountUpdate()
                        }
                    }
            }
        }
    }

    /**
     * player?.addListener(this) registers this activity as the Player.EventListener, so onIsPlayingChanged can also change
     * isRotating.
     */
    private fun setupListeners() {
        player?.addListener(this)

        findViewById<PlayerView>(R.id.player_view).visibility = View.VISIBLE
        findViewById<PlayerView>(R.id.player_view).resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT

        // Needs speedButton, so bindViews must run before this. Without it, buildSpeedMenu returns
        // and no popup exists.
        buildSpeedMenu()

        speedButton?.setOnClickListener(View.OnClickListener {
            // The popup is anchored at the bottom using the progress bar's window, and the
            // controller is hidden while the menu is open.
            speedPopup?.showAtLocation(controlView?.findViewById<DefaultTimeBar>(R.id.exo_progress), Gravity.BOTTOM, 0, 0)
            controlView?.hide()
        })

        fullscreenButton?.setOnClickListener(View.OnClickListener {
            setFullscreen(!fullscreen)
        })

        backButton?.setOnClickListener(View.OnClickListener {
            releaseAndFinish()
        })

        // These buttons go through onTouch, which plays the rotate and label animation and then
        // calls performClick.
        rewindButton?.setOnTouchListener(this)
        forwardButton?.setOnTouchListener(this)
    }

    /**
     * Keeps the fullscreen field, the icon, the label, the window flags, the action bar and the
     * requested orientation in agreement. Landscape pairs with fullscreen and portrait with normal
     * view.
     */
    private fun setFullscreen(value: Boolean) {
        fullscreen = value

        val imgView = controlView?.findViewById<ImageView>(R.id.iv_fullscreen)

        if (fullscreen) {
            imgView?.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.exo_controls_fullscreen_exit
                )
            )
            // Both branches give the player view MATCH_PARENT in both directions. Only the flags,
            // action bar and orientation differ.
            val lp: ViewGroup.LayoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            supportActionBar?.hide()
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            findViewById<PlayerView>(R.id.player_view).layoutParams = lp
            requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

            fullscreen = true
            fullscreenText?.setText(R.string.exit_fullscreen)
        } else {
            imgView?.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.exo_controls_fullscreen_enter
                )
            )
            val lp: ViewGroup.LayoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
            )
            supportActionBar?.show()
            findViewById<PlayerView>(R.id.player_view).layoutParams = lp
            requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

            fullscreen = false
            fullscreenText?.setText(R.string.fullscreen)
        }
    }

    /**
     * Reads a JSON string array of package names from the "blocked_packages" preferences. An
     * absent or empty value does nothing, and a parse error is only logged to Crashlytics, so no
     * check runs in either case.
     */
    private fun loadBlockedPackages() {
        val packagesJson: String? =
            this.getSharedPreferences("blocked_packages", Context.MODE_PRIVATE)?.getString(
                "packages",
                null
            )
        if (!TextUtils.isEmpty(packagesJson)) {
            try {
                val type = object : TypeToken<ArrayList<String>>() {}.type
                val packages: ArrayList<String> = Gson().fromJson(packagesJson, type)
                onBlockedPackagesFetched(packages)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().log(e.message?:"Exception while parsing blocked packages in ExoPlayerActivity:184")
            }
        }
    }
    /**
     * Runs the check in scope. When the callback reports installed packages and the scope is still
     * active, it logs a "recording" analytics event, pauses playback and shows a dialog that can
     * only be closed by finishing the activity.
     */
    override fun onBlockedPackagesFetched(blockedPackages: ArrayList<String>) {
        scope.launch {
            SecureLayer(this@ExoPlayerActivity).isSecure(blockedPackages, object : SecureLayer.ResultCallback {
                override fun result(harmfulPackageNames: List<String>) {
                    //this is result of the above performed checks
                    //if list is empty then all is clear
                    //if list is not empty then there are one or more blocked packages installed on device and this var will contain names of those packages
                    if (isActive && harmfulPackageNames.isNotEmpty()) {
                        val firebaseAnalytics = FirebaseAnalytics.getInstance(this@ExoPlayerActivity)
                        var params = Bundle()
                        // joinToString() with no arguments separates the names with ", ".
                        params.putString("app_name", harmfulPackageNames.joinToString());
                        firebaseAnalytics.logEvent("recording", params);
                        pausePlayback();
                        val builder: AlertDialog.Builder = AlertDialog.Builder(this@ExoPlayerActivity)
                        builder.setTitle("Warning")
                        builder.setMessage("Please uninstall following app(s) to use this feature:\n" + harmfulPackageNames.joinToString("\n"))
                        // Not cancelable, so back or an outside tap cannot dismiss it. Only "Okay"
                        // closes it, and it also finishes the activity.
                        builder.setCancelable(false)
                        builder.setPositiveButton(
                            "Okay"
                        ) { dialog, which -> dialog?.dismiss(); finish() }

                        val alert: AlertDialog = builder.create()
                        alert.show()
                    } else {
                        timber.log.Timber.v("No harmful Package Found!")
                    }
                }
            })
        }
    }


    /**
     * Called from onCreate, onNewIntent and a pending reload in onResume. Each call reads the
     * content again, rebuilds the player, rebinds the views and restarts the timer.
     */
    private fun setupPlayer(intent: Intent?) {
        content = intent?.getSerializableExtra("PARAM_CONTENT") as OfflineContent?

        if (isOffline)
            videoDuration = content?.videoDurationAvailable ?: -1L
        // Copied into the field further down, so each setup resets the fullscreen flag without
        // changing the window.
        val fullscreen = false

        // Obtain abrAlgorithm if set.
        val abrAlgorithm = intent?.getStringExtra("abr_algorithm")
        val trackSelectionFactory: com.google.android.exoplayer2.trackselection.ExoTrackSelection.Factory
        // A null or "default" value picks adaptive selection and "random" picks random selection.
        // Any other value shows a toast and finishes before a player exists.
        if (abrAlgorithm == null || "default" == abrAlgorithm) {
            trackSelectionFactory = com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory()
        } else if ("random" == abrAlgorithm) {
            trackSelectionFactory = com.google.android.exoplayer2.trackselection.RandomTrackSelection.Factory()
        } else {
            showToast(R.string.error_unrecognized_abr_algorithm)
            finish()
            return
        }

        val preferExtensionDecoders =
            intent?.getBooleanExtra("prefer_extension_decoders", false) ?: false

        val renderersFactory = (application as ValmeraApplication)
            .getExoPlayerRenderersFactory(preferExtensionDecoders)

        val trackSelector = DefaultTrackSelector(this, trackSelectionFactory)

        // Releases any player from an earlier call before replacing it.
        player?.release()
        player = SimpleExoPlayer.Builder(this, renderersFactory)
            .setTrackSelector(trackSelector).build()
        player?.setPlayWhenReady(true)
        findViewById<PlayerView>(R.id.player_view).setPlayer(player)
        (application as ValmeraApplication).setMagicSalt(content?.magicSalt)
        val cacheDataSourceFactory = if (content?.encryptionType == 1) {
            (application as ValmeraApplication).setMagicMode(1)
            (application as ValmeraApplication).cacheDataSourceFactory
        } else {
            (application as ValmeraApplication).setMagicMode(0)
            (application as ValmeraApplication).cacheDataSourceFactory
        }
        val httpDataSourceFactory = (application as ValmeraApplication).httpDataSourceFactory
        // Offline playback looks up the stored download request for the content path. If there is
        // none, mediaSource is null and nothing is prepared, though views and listeners are still
        // set up. Online playback builds an HLS source over HTTP from the same path.
        val mediaSource = if (isOffline) {
            val downloadRequest = downloadManager?.getDownloadRequest(Uri.parse(content?.path))
            downloadRequest?.let {
                DownloadHelper.createMediaSource(it, cacheDataSourceFactory)
            }
        } else {
            val hlsSource = HlsMediaSource.Factory(httpDataSourceFactory)
            hlsSource.createMediaSource(Uri.parse(content?.path))
        }

        this.fullscreen = fullscreen
        // The seek comes after prepare and starts from lastSeek, or 0 when that is missing.
        mediaSource?.let {
            player?.prepare(it)
            val position = content?.lastSeek ?: 0L
            this.player?.seekTo(position)
        }

        // bindViews must precede setupListeners, because the listeners attach to the views found
        // here.
        bindViews()

        setupListeners()

        // Started last, once content and videoDuration are set.
        startTimer()

    }

    /**
     * Looks up every control inside the PlayerView's controller layout, so the fields stay null if
     * the layout lacks an id. It then fills in the title and the initial "1X" speed label, and
     * hides the remaining-time and quality controls.
     */
    private fun bindViews() {
        controlView = findViewById<PlayerView>(R.id.player_view).findViewById(R.id.exo_controller)
        playButton = controlView?.findViewById(R.id.exo_play)
        pauseButton = controlView?.findViewById(R.id.exo_pause)
        rewindButton = controlView?.findViewById(R.id.exo_rew)
        forwardButton = controlView?.findViewById(R.id.exo_ffwd)
        fullscreenButton = controlView?.findViewById(R.id.ll_fullscreen)
        progressBar = controlView?.findViewById(R.id.exo_progress)
        backButton = controlView?.findViewById(R.id.iv_back)
        qualityButton = controlView?.findViewById(R.id.ll_quality)
        speedButton = controlView?.findViewById(R.id.ll_speed)
        titleView = controlView?.findViewById(R.id.tv_video_title)
        leftTimeText = controlView?.findViewById(R.id.tv_left_time)
        fullscreenText = controlView?.findViewById(R.id.tv_fullscreen_state)
        speedText = controlView?.findViewById(R.id.tv_speed)

        titleView?.text = content?.contentName
        speedText?.text = getString(R.string.speed, "1X")
        leftTimeText?.visibility = ViewUtils.getVisibility(false)
        qualityButton?.visibility = ViewUtils.getVisibility(false)

        findViewById<PlayerView>(R.id.player_view).useController = true
    }

    /**
     * Rebuilt on every setupPlayer call. The popup is focusable, so touches outside it dismiss it.
     */
    private fun buildSpeedMenu() {
        if (speedButton == null) {
            return
        }
        //inflate speed_popup menu
        val inflater = LayoutInflater.from(this)
        val popupView = inflater.inflate(R.layout.horizontal_popup_menu, null)
        val popupWindow = PopupWindow(
            popupView,
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            true
        )
        speedPopup = popupWindow
        // ColorDrawable(0) gives the popup a transparent background.
        popupWindow.setBackgroundDrawable(ColorDrawable(0))

        //build speed menu items
        val offset = randomIdOffset()
        // The listener is given a lookup from index to option and a callback into
        // setPlaybackSpeed.
        val popupClickListener = PlayerMenuClickListener({ speedOptions.getOrNull(it) }, { setPlaybackSpeed(it) }, offset, popupWindow)
        val container = popupView.findViewById<LinearLayout>(R.id.menu_container)
        container?.removeAllViews()

        var selectedItem: View? = null
        for ((index, item) in speedOptions.withIndex()) {
            val itemView = inflater.inflate(R.layout.menu_item_simple_tv, popupView.findViewById<LinearLayout>(R.id.menu_container), false)
            itemView.id = offset + index
            itemView?.let {
                (it as? TextView)?.text = item.label
                itemView.setOnClickListener(popupClickListener)
                popupView.findViewById<LinearLayout>(R.id.menu_container)?.addView(itemView)
                // currentSpeed holds an element of speedOptions, so the entry selected before a
                // rebuild is found again.
                if (item == currentSpeed) selectedItem = itemView
            }
        }
        // Clicking the remembered item runs it through the menu listener, which reapplies the
        // chosen speed to the newly built player.
        selectedItem?.performClick()
    }

    /**
     * A null option is ignored, and a null speed restores PlaybackParameters.DEFAULT. The label
     * shows only the text before the first space, so "1X NORMAL" becomes "1X".
     */
    private fun setPlaybackSpeed(option: SpeedOption?) {
        if (option == null) return

        val f = option.speed
        player?.setPlaybackParameters(if (f == null) PlaybackParameters.DEFAULT else PlaybackParameters(f))

        playbackSpeed = if ((option.speed ?: 1f) <= 1f) 1f else (option.speed ?: 1f)

        speedText?.let {
            it.text = getString(R.string.speed, option.label?.split(" ")?.getOrNull(0))
        }

        currentSpeed = option
    }

    /**
     * Clears isRotating, so the timer stops counting elapsedSeconds and skip.
     */
    private fun pausePlayback() {
        findViewById<RevolveTextView>(R.id.rotationView).reset()
        player?.setPlayWhenReady(false)
        isRotating = false
    }

    /**
     * Sets isRotating, so timer ticks count again.
     */
    private fun resumePlayback() {
        findViewById<RevolveTextView>(R.id.rotationView).showText()
        player?.setPlayWhenReady(true)
        isRotating = true
    }

    /**
     * When a block is present, this pauses, shows the error and marks the player for a rebuild.
     * Otherwise it hides the error, rebuilds the player if a block had been seen, and resumes
     * playback.
     */
    override fun onResume() {
        super.onResume()
        if (hasBlockNotification()) {
            pendingReload = true
            pausePlayback()
            showBlockedErrorMessage()
        }else {
            hideBlockedErrorMessage()
            if (pendingReload) {
                pendingReload = false
                setupPlayer(intent)
            }
            resumePlayback()
        }
        loadBlockedPackages()
    }

    /**
     * Playback continues in picture-in-picture, because the activity is paused but still visible
     * there.
     */
    override fun onPause() {
        super.onPause()
        if (!inPictureInPicture) pausePlayback()
    }

    /**
     * Always pauses. Offline duration-limited content that is stopped while in picture-in-picture
     * also has its progress saved here.
     */
    override fun onStop() {
        super.onStop()
        pausePlayback()
        if (isOffline && inPictureInPicture) {
            content?.let { if (it.isDurationLimited == AppConstants.YesNo.YES.value) saveProgress() }
        }
    }

    /**
     * Pauses and disposes the timer first, so later ticks cannot open the dialog again. It is
     * shown only if it is not already visible, and "OK" closes the player.
     */
    private fun showRestrictionDialog() {
        pausePlayback()
        timerSubscription?.dispose()
        val confirmDialog = dialog
        if (confirmDialog != null && !confirmDialog.isVisible) {
            confirmDialog.setListener(object : ConfirmDialogListener {
                override fun onPositiveClick() {
                    confirmDialog.dismiss()
                    releaseAndFinish()
                }

                override fun onNegativeClick() {
                }
            })
            confirmDialog.show(supportFragmentManager, ConfirmDialog.TAG)
        }
    }

    /**
     * Requires API 26 and the picture-in-picture feature, and uses a 2:1 aspect ratio. The flag is
     * set before entering the mode, so the onPause that follows leaves playback running.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
        ) {
            val params = PictureInPictureParams.Builder()
                .setAspectRatio(
                    Rational(2, 1)
                )
                .build()
            inPictureInPicture = true
            enterPictureInPictureMode(params)
        }
    }

    /**
     * The controller is turned off in picture-in-picture and back on when leaving it.
     */
    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration?
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        inPictureInPicture = isInPictureInPictureMode
        findViewById<PlayerView>(R.id.player_view).useController = !isInPictureInPictureMode
    }


    /**
     * Rebuilds the player for the new content. isOffline keeps the value computed in onCreate.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setupPlayer(intent)
    }

    override fun onBackPressed() {
        releaseAndFinish()
    }

    override fun getBaseViewModel(): BaseViewModel? {
        return null
    }

    /**
     * Maps orientation to fullscreen: landscape gives true, and portrait, undefined or any other
     * value gives false. The window is then updated to match.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        val nightModeFlags: Int = newConfig.orientation
        fullscreen = when (nightModeFlags) {
            Configuration.ORIENTATION_LANDSCAPE -> true
            Configuration.ORIENTATION_UNDEFINED, Configuration.ORIENTATION_PORTRAIT -> false
            else -> false
        }
        setFullscreen(fullscreen)
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Also follows pauses the activity did not cause, such as buffering or the end of the media,
     * so elapsedSeconds counts only real playing time.
     */
    override fun onIsPlayingChanged(value: Boolean) {
        this.isRotating = value
    }

    /**
     * Sends PARAM_TYPE 2 with the remaining allowed time and the current position. For example,
     * 600000 ms allowed minus 90 playing seconds gives 510000.
     */
    private fun saveProgress() {
        Intent(this, SubscriberUpdateService::class.java).also { intent ->
            intent.putExtra("PARAM_TYPE", 2)
            intent.putExtra("PARAM_ID", content?.id)
            intent.putExtra(
                "PARAM_TIME_STAMP",
                DateUtils.getCurrentTimeStamp("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            )
            intent.putExtra(
                "PARAM_DURATION",
                videoDuration - TimeUnit.SECONDS.toMillis(elapsedSeconds)
            )
            intent.putExtra("PARAM_LAST_SEEK", player?.currentPosition)
            startService(intent)
        }
    }

    /**
     * Sends PARAM_TYPE 1 with one fewer allowed view. For example, 3 available sends 2, and a
     * missing value sends 1 - 1 = 0.
     */
    private fun sendCountUpdate() {
        Intent(this, SubscriberUpdateService::class.java).also { intent ->
            intent.putExtra("PARAM_TYPE", 1)
            intent.putExtra("PARAM_ID", content?.id)
            intent.putExtra(
                "PARAM_TIME_STAMP",
                DateUtils.getCurrentTimeStamp("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            )
            intent.putExtra(
                "PARAM_COUNT", (content?.videoCountAvailable ?: 1) - 1
            )
            startService(intent)
        }
    }

    /**
     * Sends PARAM_TYPE 3 with only the current player position, for content without a duration
     * limit.
     */
    private fun saveSeekPosition() {
        Intent(this, SubscriberUpdateService::class.java).also { intent ->
            intent.putExtra("PARAM_TYPE", 3)
            intent.putExtra("PARAM_ID", content?.id)
            intent.putExtra(
                "PARAM_TIME_STAMP",
                DateUtils.getCurrentTimeStamp("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            )
            intent.putExtra("PARAM_LAST_SEEK", player?.currentPosition)
            startService(intent)
        }
    }

    /**
     * Ends through the same path as back and the back button, so progress is also saved when the
     * system destroys the activity.
     */
    override fun onDestroy() {
        releaseAndFinish()
        super.onDestroy()
    }

    /**
     * Pauses before saving. Saving reads player.currentPosition, so it must happen before
     * player.release(). Cancelling scope makes any pending package-check result skip its dialog.
     */
    private fun releaseAndFinish() {
        pausePlayback()
        if (isOffline) {
            if (content?.isDurationLimited == AppConstants.YesNo.YES.value) saveProgress() else saveSeekPosition()
        }
        timerSubscription?.dispose()
        player?.release()
        setResult(Activity.RESULT_OK, Intent())
        scope.cancel()
        finish()
    }

    /**
     * ACTION_DOWN records the view and consumes the event. ACTION_UP animates and clicks only a
     * recorded view, and every other action returns false.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (event!!.action) {
            MotionEvent.ACTION_DOWN -> {
                v?.let { pressedViews[it.id] = true }
                return true
            }
            MotionEvent.ACTION_UP -> {
                if (v != null && pressedViews[v.id] == true) {
                    pressedViews[v.id] = false
                    animateSeekButton(v)
                    v.performClick()
                    return true
                }
            }
        }
        return false
    }

    /**
     * The label alpha rises 0 to 1 and back to 0 over 1500 ms. Forward animates only while the
     * position is below the duration. A missing position or duration falls back to MAX_VALUE or
     * MIN_VALUE, so the check fails.
     */
    private fun animateSeekButton(view: View) {
        val animator = ValueAnimator()
        animator.setFloatValues(0.0f, 0.3f, 0.7f, 1.0f, 1.0f, 0.7f, 0.3f, 0.0f)
        animator.duration = 1500
        if (view.id == forwardButton?.id) {
            val currentPosition = player?.currentPosition ?: Long.MAX_VALUE
            if (currentPosition < (player?.duration ?: Long.MIN_VALUE)) {
                forwardButton?.setImageResource(R.drawable.ic_fforward_blank)
                forwardButton?.startAnimation(rotateImage(forwardButton, R.drawable.ic_fforward, toDegrees = 45f))
                animator.addUpdateListener { valueAnimator ->
                    controlView?.findViewById<TextView>(R.id.tv_incr_val)?.alpha =
                        valueAnimator.animatedValue as? Float ?: 0.0f
                }
                animator.start()
            }
        } else if (view.id == rewindButton?.id) {
            val currentPosition = player?.currentPosition ?: Long.MAX_VALUE
            if (currentPosition > 0) {
                rewindButton?.setImageResource(R.drawable.ic_rewind_blank)
                rewindButton?.startAnimation(rotateImage(rewindButton, R.drawable.ic_rewind, toDegrees = -45f))
                animator.addUpdateListener { valueAnimator ->
                    controlView?.findViewById<TextView>(R.id.tv_dcr_val)?.alpha =
                        valueAnimator.animatedValue as? Float ?: 0.0f
                }
                animator.start()
            }
        }
    }

    /**
     * Rotates the view about its center to toDegrees over firstAnimDuration ms, then back over
     * secondAnimDuration ms. After that it restores src in place of the blank icon set by the
     * caller, and fillAfter holds each end angle.
     */
    private fun rotateImage(view: ImageView?, src: Int, firstAnimDuration: Long = 200, secondAnimDuration: Long = 100,
                            fromDegrees: Float = 0f, toDegrees: Float): Animation {
        val rotate1 = RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotate1.duration = firstAnimDuration
        rotate1.fillAfter = true
        rotate1.interpolator = AccelerateInterpolator()
        rotate1.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                val rotate2 = RotateAnimation(toDegrees, fromDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                rotate2.duration = secondAnimDuration
                rotate2.fillAfter = true
                rotate2.interpolator = AccelerateInterpolator()
                rotate2.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation?) {}
                    override fun onAnimationEnd(animation: Animation?) {
                        view?.setImageResource(src)
                    }

                    override fun onAnimationStart(animation: Animation?) {}
                })
                view?.startAnimation(rotate2)
            }

            override fun onAnimationStart(animation: Animation?) {}
        })
        return rotate1
    }

    companion object {
        /**
         * Leaving type at -1 makes the activity treat the content as offline.
         */
        fun createIntent(context: Context, content: OfflineContent, type: Int? = -1): Intent {
            return Intent(context, ExoPlayerActivity::class.java).putExtra(
                "PARAM_CONTENT",
                content
            ).putExtra("PARAM_TYPE", type)
        }

    }
}

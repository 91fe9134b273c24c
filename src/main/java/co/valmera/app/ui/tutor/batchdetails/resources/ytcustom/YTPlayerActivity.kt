/*
 * Hosts a YouTube player screen. onCreate reads the extras written by createIntent and loads the
 * player page; once the player reports ready, it attaches custom controls and loads the video. A
 * timer ticks once per second and counts seconds only while the video plays. That count reveals a
 * WhatsApp share bar once, after 180 seconds, and is sent to YoutubeAnalyticsService on destroy.
 * On create and on each resume, the screen checks for screen recording, and on resume it also
 * hands a stored list of blocked packages to SecureLayer, with HarmfulPackageCallback receiving
 * the result.
 */
package co.valmera.app.ui.tutor.batchdetails.resources.ytcustom

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog

import co.valmera.app.ValmeraApplication
import co.valmera.app.data.DataManager
import co.valmera.app.data.analytics.AnalyticsTracker
import co.valmera.app.data.model.leaderboard.WhatsAppSharingContent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.youtube.player.YouTubePlayer
import co.valmera.app.ui.common.youtube.player.listeners.AbstractYouTubePlayerListener
import co.valmera.app.ui.common.youtube.player.utils.YouTubePlayerUtils
import co.valmera.app.ui.common.youtube.player.views.YouTubePlayerView
import co.valmera.app.ui.tutor.batchdetails.resources.playvideo.youtubeanalytics.YoutubeAnalyticsService
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.ImageUtils
import co.valmera.app.utils.SafetyNetUtil
import co.valmera.app.utils.SecureLayer
import co.valmera.app.utils.ShareUtils
import co.valmera.edut.R

import com.bumptech.glide.Glide
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_y_t_player.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class YTPlayerActivity : BaseActivity() {

    companion object Launcher {
        /** The launcher under the name its callers use. */
        @JvmField
        val launcher = this

        /**
         * Every key written here is read back in readIntentExtras, so renaming a key on one side
         * alone leaves the activity with that field's default.
         */
        fun createIntent(
            context: Context,
            isHtml: Boolean,
            isSpeedControl: Boolean,
            videoId: String?,
            sourceId: String?,
            source: String?,
            videoResourceId: Int?,
            shareData: AppSharingData?
        ): Intent {
            return Intent(context, YTPlayerActivity::class.java).apply {
                putExtra("PARAM_VIDEO_ID", videoId)
                putExtra("PARAM_VIDEO_RESOURCE_ID", videoResourceId)
                putExtra("PARAM_SOURCE_ID", sourceId)
                putExtra("PARAM_SOURCE", source)
                putExtra("PARAM_HTML", isHtml)
                putExtra("PARAM_SPEED", isSpeedControl)
                // The cast selects the Parcelable overload of putExtra, which getParcelableExtra
                // in readIntentExtras depends on.
                putExtra("PARAM_SHAREABILITY_DATA", shareData as Parcelable?)
            }
        }
    }

    @Inject
    lateinit var dataManager: DataManager
    private var customControls: YouTubeCustomControls? = null
    private var customControlsView: View? = null
    /**
     * Stays null until onReady fires; HarmfulPackageCallback reads it to pause playback.
     */
    internal var youTubePlayer: YouTubePlayer? = null
    private var playerListener: AbstractYouTubePlayerListener? = null
    private var isHtml: Boolean = false
    private var isSpeedControl: Boolean = false
    private var videoId: String = ""
    private var sourceId: String = ""
    private var source: String = ""
    /**
     * Set when onResume finds recording; the next resume without recording clears it and re-adds
     * the player listener.
     */
    private var pausedForRecording: Boolean = false
    private var videoResourceId: Int = 0
    /**
     * onDestroy cancels this scope, which also cancels any SecureLayer check launched in
     * onBlockedPackagesFetched.
     */
    private var coroutineScope: CoroutineScope = MainScope()
    /**
     * Counts only timer ticks that arrive while isPlaying is true; sendWatchAnalytics resets it to
     * 0 after sending.
     */
    private var watchedSeconds: Int = 0
    private var timerDisposable: Disposable? = null
    /**
     * Mirrors the state reported through onPlayingStateChanged and gates both the watch counter
     * and resuming playback from the share bar.
     */
    private var isPlaying: Boolean = false
    private var shareBarShown = false

    private var appShareabilityData: AppSharingData? = null



    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // FLAG_SECURE makes the system treat the window's content as secure, which keeps it out of
        // screenshots and non-secure displays.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        setContentView(R.layout.activity_y_t_player)

        // Injection has to come before the isHtml branch, because that branch reads
        // dataManager.youtubeHtml.
        injectDependencies()
        readIntentExtras()

        if (isHtml) {
            youTubePlayerView?.loadHtml(dataManager.youtubeHtml)
        } else {
            youTubePlayerView?.loadHtml(null)
        }

        youTubePlayerView?.let { lifecycle.addObserver(it) }

        customControlsView = youTubePlayerView?.inflateCustomControls(R.layout.layout_custom_ytplayer)

        if (customControlsView == null) {
            showMessage("Something Went Wrong !!")
            onBackPressed()
        }

        // The listener also implements PlaybackStateListener and is passed to
        // YouTubeCustomControls as this, so the controls report play and pause back through
        // onPlayingStateChanged.
        playerListener = object : AbstractYouTubePlayerListener(), YouTubeCustomControls.PlaybackStateListener {

            override fun onReady(youTubePlayer: YouTubePlayer) {
                this@YTPlayerActivity.youTubePlayer = youTubePlayer

                // Controls are built only when both views exist; otherwise customControls stays
                // null and no control listeners are registered.
                customControls = if (youTubePlayerView != null && customControlsView != null) {
                    YouTubeCustomControls(
                        this@YTPlayerActivity,
                        customControlsView!!,
                        youTubePlayer,
                        youTubePlayerView!!,
                        this,
                        isSpeedControl
                    )
                } else {
                    null
                }

                customControls?.let {
                    youTubePlayer.addListener(it)
                    youTubePlayerView?.addFullscreenListener(it)
                }

                // An absent video id extra arrives as an empty string, so the player becomes ready
                // but loads nothing; otherwise playback starts at 0 seconds.
                if (ViewUtils.isNotEmpty(videoId!!)) {
                    YouTubePlayerUtils.loadVideo(youTubePlayer, lifecycle, videoId!!, 0f)
                }
            }

            override fun onPlayingStateChanged(isPlaying: Boolean) {
                this@YTPlayerActivity.isPlaying = isPlaying
            }
        }

        // Returning here skips adding the player listener, starting the watch timer and setting up
        // the share views.
        if (checkScreenRecording()) {
            showScreenRecordingWarning()
            return
        }

        addPlayerListener()

        startWatchTimer()

        // The share bar is prepared only when share data came with the intent, and its width is
        // set for the current orientation.
        if (appShareabilityData != null) {
            setupShareViews()
            updateShareBarWidth(resources.configuration.orientation)
        }
    }

    private fun setupShareViews() {
        bindShareTemplate()

        ivCloseButton.setOnClickListener {
            whatsAppShareBar.visibility = View.GONE
            if (!isPlaying) youTubePlayer?.play()
        }

        llShareWhatsAppVideo.setOnClickListener {
            trackEvent("Share on video click ")
            // Passing 0 for width and height skips measuring, so the card is captured at its
            // current measured size.
            val bitmap = captureView(cvContent, 0, 0)
            // The !! depends on setupShareViews being called only when appShareabilityData is
            // non-null; nothing else reassigns it after readIntentExtras.
            val shareText = appShareabilityData!!.shareText
            ImageUtils.shareToWhatsApp(this, WhatsAppSharingContent(bitmap, shareText))
            whatsAppShareBar.visibility = View.GONE
            if (!isPlaying) youTubePlayer?.play()
        }
    }

    /**
     * Each template field is applied only when present, so missing values keep the layout's
     * defaults. Color strings must be in a form Color.parseColor accepts, such as #RRGGBB.
     */
    private fun bindShareTemplate() {
        appShareabilityData?.templateType?.let { template ->
            appShareabilityData?.footerTextColor?.let { textColor ->
                tvOrgName.setTextColor(Color.parseColor(textColor))
                tvFooterSubtitle.setTextColor(Color.parseColor(textColor))
            }

            template.bgImage?.let {
                Glide.with(this)
                    .load(it)
                    .into(bgImage)
            }
            template.frontImage?.let {
                Glide.with(this)
                    .load(it)
                    .into(frontImage)
            }
            template.appIcon?.let {
                Glide.with(this)
                    .load(it)
                    .into(ivLogo)
            }
            template.titleColor?.let {
                tvTitle1.setTextColor(Color.parseColor(it))
                tvTitle2.setTextColor(Color.parseColor(it))
            }

            template.title1?.let { tvTitle1.text = it }
            template.title2?.let { tvTitle2.text = it }
            template.appName?.let { tvOrgName.text = it }
            template.footerSubtitle?.let { tvFooterSubtitle.text = it }
        }
    }

    private fun injectDependencies() {
        activityComponent.inject(this)
    }

    private fun readIntentExtras() {
        // Missing extras fall back to an empty string, 0 or false.
        videoId = intent?.getStringExtra("PARAM_VIDEO_ID") ?: ""
        videoResourceId = intent?.getIntExtra("PARAM_VIDEO_RESOURCE_ID", 0) ?: 0
        source = intent?.getStringExtra("PARAM_SOURCE") ?: ""
        sourceId = intent?.getStringExtra("PARAM_SOURCE_ID") ?: ""
        isHtml = intent?.getBooleanExtra("PARAM_HTML", false) ?: false
        isSpeedControl = intent?.getBooleanExtra("PARAM_SPEED", false) ?: false
        appShareabilityData = intent.getParcelableExtra<AppSharingData>("PARAM_SHAREABILITY_DATA")
    }

    private fun startWatchTimer() {
        // timer(1 s) followed by repeat() resubscribes after every emission, giving one tick per
        // second until disposed. Ticks are observed on the main thread because the share bar's
        // visibility is changed there.
        timerDisposable = io.reactivex.Observable
            .timer(1, TimeUnit.SECONDS)
            .repeat()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (isPlaying) {
                    // The pre-increment counts only playing ticks. After the 181st playing second,
                    // watchedSeconds is 181, so the check below passes once and shareBarShown
                    // blocks any repeat.
                    Log.i("Duration Watched", "${++watchedSeconds}")
                    // Shows the share bar once, after more than 180 seconds of playback
                    if (watchedSeconds > 180 && !shareBarShown && appShareabilityData != null) {
                        shareBarShown = true
                        whatsAppShareBar.visibility = View.VISIBLE
                    }
                }
            }
    }

    /**
     * Called from onCreate and again from onResume after a recording pause.
     */
    private fun addPlayerListener() {
        playerListener?.let { listener ->
            youTubePlayerView?.addYouTubePlayerListener(listener)
        }
    }

    override fun showScreenRecordingWarning() {
        // The dialog is built once and cached in alertDialog. It is shown only if not already
        // visible, so repeated resumes don't stack dialogs; its button opens developer settings
        // and finishes this activity.
        if (alertDialog == null) {
            alertDialog = AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("Alert!")
                .setMessage(R.string.label_content_dialog)
                .setPositiveButton("Go To Setting") { dialog, id ->
                    startActivity(Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS))
                    finish()
                }.create()
        }
        if (!alertDialog!!.isShowing) {
            alertDialog!!.show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Checked on every return to the foreground, not only at creation.
        val checkForRecording = checkScreenRecording()
        if (checkForRecording) {
            pausedForRecording = true
            youTubePlayer?.pause()
            showScreenRecordingWarning()
        } else {
            hideScreenRecordingWarning()
            if (pausedForRecording) {
                pausedForRecording = false
                addPlayerListener()
            }
            // On every resume without recording, playback restarts; this does nothing before
            // onReady, while youTubePlayer is still null.
            youTubePlayer?.play()
        }
        // The integrity check is retried only when the application holds an earlier SafetyNet
        // result and the organisation setting enables retries; a missing apiKey or nonce becomes
        // an empty string.
        ValmeraApplication.getInstance().safetyNetResult?.let { safetyNetData ->

            ShareUtils.getInstance().getOrgSettings(dataManager)?.let { orgSettings ->

                if (orgSettings.safetyNetRetryEnabled == true) {
                    val apiKey = safetyNetData.apiKey ?: ""
                    val nonce = safetyNetData.nonce ?: ""
                    SafetyNetUtil.checkForDeviceIntegrity(dataManager, apiKey, nonce)
                }
            }

        }
        checkBlockedPackages()
    }

    private fun checkBlockedPackages() {
        // Expects a JSON array of package names, such as ["a.b","c.d"], under "packages". A parse
        // failure is only logged to Crashlytics and no check runs.
        val blockedPackages = getSharedPreferences("blocked_packages", Context.MODE_PRIVATE).getString("packages", null)
        if (ViewUtils.isNotEmpty(blockedPackages)) {
            try {
                val type = object : TypeToken<ArrayList<String>>() {}.type
                onBlockedPackagesFetched(Gson().fromJson<ArrayList<String>>(blockedPackages, type))
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().log(e.message ?: "Exception while parsing blocked packages in ExoPlayerActivity:184")
            }
        }
    }

    override fun onBlockedPackagesFetched(blockedPackages: ArrayList<String>) {
        super.onBlockedPackagesFetched(blockedPackages)
        // Each call launches a new coroutine. Inside launch, this is that coroutine's own scope,
        // which is handed to HarmfulPackageCallback for its isActive check.
        coroutineScope.launch {
            SecureLayer(this@YTPlayerActivity).isSecure(blockedPackages, HarmfulPackageCallback(this, this@YTPlayerActivity))
        }
    }

    override fun onBackPressed() {
        // In fullscreen, the first back press only leaves fullscreen; a second press reaches the
        // default back handling.
        if (youTubePlayerView != null && youTubePlayerView?.isFullscreen() == true) {
            youTubePlayerView?.exitFullscreen()
        } else {
            super.onBackPressed()
        }
    }

    private fun sendWatchAnalytics() {
        // Sends only when at least one playing second was counted; the duration travels as a
        // string, and the reset prevents the same seconds from being sent twice.
        if (watchedSeconds > 0) {
            var intent = Intent(this, YoutubeAnalyticsService::class.java)
            intent.apply {
                putExtra("PARAM_VIDEO_ID", videoId!!)
                if (ViewUtils.isNotEmpty(source)) {
                    putExtra("PARAM_SOURCE", source)
                }
                if (ViewUtils.isNotEmpty(sourceId)) {
                    putExtra("PARAM_SOURCE_ID", sourceId)
                }
                putExtra("PARAM_DURATION", watchedSeconds.toString())
            }
            startService(intent)
            watchedSeconds = 0
        }
    }

    override fun getViewModel(): BaseViewModel? {
        return null
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Landscape means fullscreen and any other orientation means windowed. Nothing changes
        // when the controls were never created.
        customControls?.setFullscreen(newConfig?.orientation == Configuration.ORIENTATION_LANDSCAPE)

        if (customControls?.getFullscreen() == true) {
            youTubePlayerView?.enterFullscreen()
        } else if (customControls != null) {
            youTubePlayerView?.exitFullscreen()
        }

        updateShareBarWidth(newConfig.orientation)

        super.onConfigurationChanged(newConfig)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The counted seconds are sent and reset first; then the timer is stopped and the pending
        // SecureLayer coroutines are cancelled.
        sendWatchAnalytics()
        timerDisposable?.dispose()
        coroutineScope.cancel()
    }

    private fun captureView(view: View, width: Int, height: Int): Bitmap {

        // Measuring is forced only when both sizes are positive; they are given in dp and
        // converted to pixels with exact measure specs.
        if (width > 0 && height > 0) {
            view.measure(
                View.MeasureSpec.makeMeasureSpec(
                    ImageUtils.dpToPx(width.toFloat()),
                    View.MeasureSpec.EXACTLY
                ),
                View.MeasureSpec.makeMeasureSpec(
                    ImageUtils.dpToPx(height.toFloat()),
                    View.MeasureSpec.EXACTLY
                )
            )
        }

        view.layout(0, 0, view.measuredWidth, view.measuredHeight)

        // A view that was never measured has a size of 0, which falls back to 420 pixels per side,
        // so createBitmap never gets a zero dimension.
        val bitmap = Bitmap.createBitmap(
            if (view.measuredWidth > 0) view.measuredWidth else 420,
            if (view.measuredHeight > 0) view.measuredHeight else 420,
            Bitmap.Config.ARGB_8888
        )

        val canvas = Canvas(bitmap)

        view.background?.draw(canvas)
        view.draw(canvas)

        return bitmap
    }

    private fun updateShareBarWidth(orientation: Int) {
        val params = whatsAppShareBar.layoutParams

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape uses a fixed width of 1000 pixels, while portrait stretches the bar to the
            // parent's width.
            params.width = 1000
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
        }

        whatsAppShareBar.layoutParams = params
    }

    private fun trackEvent(action: String) {
        try {
            val params = HashMap<String, Any>()
            params["ACTION"] = action
            params["Video ID"] = videoResourceId
            // The source label is always this fixed text, whatever source extra the activity
            // received.
            params["source"] = "Free Study Material"
            AnalyticsTracker.trackEvent(params, this)
        } catch (e: Exception) {
            ErrorLogger.logError(e)
        }
    }
}

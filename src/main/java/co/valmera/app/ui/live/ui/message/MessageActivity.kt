/*
 * Shows a fullscreen chat panel sized to half the screen, with a Chat tab and, for tutors only, a
 * Room tab, over a live session owned by LiveSessionManager. onCreate sizes the root layout from
 * the orientationMode extra, then setupViews reads the intent extras, builds the pager and tabs,
 * and subscribes to session events. Events are handled on the main thread: counts retitle the Room
 * tab, errors open a session-ended dialog, and connection states recolor a banner that a posted
 * Runnable hides after "Connected". The back key and the cancel button end with RESULT_OK, while
 * the dialog's button ends with RESULT_CANCELED.
 */
package co.valmera.app.ui.live.ui.message

import android.app.Activity
import android.app.AlertDialog
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.live.LiveSessionManager
import co.valmera.app.ui.live.events.ConnectionStateEvent
import co.valmera.app.ui.live.events.CountEvent
import co.valmera.app.ui.live.events.ErrorEvent
import co.valmera.app.ui.live.ui.room.RoomFragment
import co.valmera.app.utils.ErrorLogger
import co.valmera.edut.R
import com.google.android.material.tabs.TabLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_message.*

class MessageActivity : BaseActivity() {

    // Passed to MessageFragment as channelName, and must be non-null for a banner tap to restart
    // the session.
    private var targetName: String? = null
    // Read from the intent with a default of 0, and used both as the pager's string user id and
    // for restarting the session.
    private var userId = 0
    private var rtmToken: String? = null
    // Built once in setupViews and reused for every ErrorEvent; only its message changes between
    // showings.
    private var sessionEndedDialog: AlertDialog? = null
    // Set true on the first banner update and never reset, so every later update first cancels any
    // pending hide.
    private var isBannerShown = false
    // Handler and runnable are created in setupViews before any event subscription; if either is
    // null, the "Connected" banner is never auto-hidden.
    private var handler: Handler? = null
    private var runnable: Runnable? = null
    private val emptyValue = ""
    private val compositeDisposable = CompositeDisposable()
    // Starts at 1, then is replaced by the session's current count in setupViews and by each
    // CountEvent.
    private var participantCount: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_message)

        // 1 = portrait, 2 = landscape, anything else follows the current configuration
        var orientationMode = intent.getIntExtra("orientationMode",0)
        when(orientationMode)
        {
            1 -> {
                // Below API 26 the screen orientation is also locked, while from API 26 on only
                // the panel size follows the mode.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
                setupPortraitSize()
            }
            2 -> {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
                setupLandscapeSize()
            }
            else -> {
                // With no mode, or any other value, the panel is sized from the orientation the
                // device has right now.
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setupLandscapeSize()
                }
                else
                {
                    setupPortraitSize()
                }
            }
        }

        setupViews()


    }
    private fun setupViews() {

        // Missing extras fall back to 0 for the id and null for the name and token.
        userId = intent.getIntExtra("userId", 0)
        targetName = intent.getStringExtra("targetName")
        rtmToken = intent.getStringExtra("rtmToken")

        val isTutor: Boolean = intent.getBooleanExtra("isTutor", false)
        // Seeding the count here lets the Room title show a real number before any CountEvent
        // arrives.
        participantCount = LiveSessionManager.instance.getCount()
        sessionEndedDialog = createSessionEndedDialog()
        // A no-argument Handler uses the current thread's Looper, here the main one, so the hide
        // runnable runs on the UI thread.
        handler = Handler()
        runnable = Runnable {
            tv_internet_banner.visibility = View.GONE
        }
        val state = LiveSessionManager.instance.getState()
        // At startup a banner appears only when the session isn't CONNECTED, so an already
        // connected session opens with no banner.
        if (!state.contentEquals("CONNECTED")) {
            showConnectionStatus(handler, runnable, LiveSessionManager.instance.getState())
        }

        observeConnectionEvents()
        // Non-tutors get one page (Chat) and tutors get two (Chat, Room).
        view_pager_message.adapter = MessagePagerAdapter(
            supportFragmentManager,
            userId.toString(),
            targetName,
            participantCount,
            isTutor
        )
        // setupWithViewPager rebuilds the tabs from the adapter, so icons and tints have to be
        // applied after this call.
        tab_layout_message.setupWithViewPager(view_pager_message)

        val activeColor =
                ContextCompat.getColor(this, R.color.intercom_composer_blue)
        val inActiveColor = ContextCompat.getColor(this, R.color.gray100)

        // Only tab 0 is tinted at first, because it starts selected; tab 1 keeps its drawable's
        // own color until it is selected or unselected.
        setupTabIcons(activeColor)
        tab_layout_message.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.icon?.setColorFilter(inActiveColor, PorterDuff.Mode.SRC_IN)
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                val frag = tab.position
                val icon = tab.icon
                icon?.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN)
                // Position 1 is the Room tab, where the keyboard is always hidden; the Chat tab
                // uses the weaker hidden state.
                if (frag == 1) {
                    window?.setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                    )
                } else {
                    window?.setSoftInputMode(
                            WindowManager.LayoutParams
                                .SOFT_INPUT_STATE_HIDDEN
                    )
                }
            }

        })
        tv_internet_banner.setOnClickListener {
            val sessionState = LiveSessionManager.instance.getState()
            // A restart happens only from ABORTED. The session is reset first and then forced to
            // start again with the saved token, id and name; a tap in any other state does
            // nothing.
            if (sessionState.contentEquals("ABORTED") && targetName != null) {
                LiveSessionManager.instance.reset()
                LiveSessionManager.instance.startSession(
                    rtmToken,
                    userId,
                    targetName!!,
                    force = true
                )
            }
        }
        // Routed through onBackPressed, so this button also ends with RESULT_OK.
        message_cancel.setOnClickListener {
            onBackPressed()
        }
    }
    private fun setupLandscapeSize(){
        // Width becomes the larger of half the screen width and half the screen height. For
        // example, a 1080x2340 screen still reported as portrait gives 540 and 1170, so the width
        // is 1170.
        val width = Resources.getSystem().displayMetrics.widthPixels / 2
        val height = Resources.getSystem().displayMetrics.heightPixels/ 2
        if(height>width){
            ll_message_main.layoutParams.width = height
        } else{
            ll_message_main.layoutParams.width = width
        }
    }
    private fun setupPortraitSize(){
        // Only the height is set, to half the screen height; the width stays as the layout defines
        // it.
        val height = Resources.getSystem().displayMetrics.heightPixels / 2
        ll_message_main.layoutParams.height = height
    }
    private fun setupTabIcons(activeColor:Int) {
        tab_layout_message.getTabAt(0)?.setIcon(R.drawable.ic_chat_grey)
        tab_layout_message.getTabAt(0)?.icon?.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN)
        tab_layout_message.getTabAt(1)?.setIcon(R.drawable.ic_peoples_grey)
    }

    private fun showConnectionStatus(handler: Handler?, runnable: Runnable?, state: String?) {
        // A hide still pending from an earlier "Connected" is cancelled, so it can't hide the
        // banner this call is showing.
        if (isBannerShown && runnable != null && handler != null) {
            handler.removeCallbacks(runnable)
        }
        // only the "Connected" banner hides itself after a delay
        var toHide = false
        isBannerShown = true
        when (state) {
            "CONNECTED" -> {
                tv_internet_banner.text = "Connected"
                tv_internet_banner.setBackgroundColor(ContextCompat.getColor(this, R.color.ForestGreen))
                toHide = true
            }
            "CONNECTING" -> {
                tv_internet_banner.text = "Connecting.."
                tv_internet_banner.setBackgroundColor(ContextCompat.getColor(this, R.color.orange1))
            }
            "RECONNECTING" -> {
                tv_internet_banner.text = "Reconnecting.."
                tv_internet_banner.setBackgroundColor(ContextCompat.getColor(this, R.color.orange1))
            }
            "DISCONNECTED" -> {
                tv_internet_banner.text = "No Internet"
                tv_internet_banner.setBackgroundColor(ContextCompat.getColor(this, R.color.ayp_red))
            }
            "ABORTED" -> {
                tv_internet_banner.text = "Disconnected! Tap to Refresh"
                tv_internet_banner.setBackgroundColor(ContextCompat.getColor(this, R.color.ayp_red))
            }

        }
        // Any state not listed above keeps the previous text and color but still makes the banner
        // visible.
        tv_internet_banner.visibility = View.VISIBLE
        if (toHide && runnable != null && handler != null) {
            // Only reached for CONNECTED, which hides the banner 2500 ms later unless another
            // state arrives first.
            handler.postDelayed(runnable, 2500)
        }
    }

    private fun observeConnectionEvents() {
        // Events are subscribed on the io scheduler and handled on the main thread, and the
        // subscription is disposed in onDestroy. An error is logged and ends the subscription, so
        // no later events are handled.
        compositeDisposable.add(LiveSessionManager.instance.getEvents().toObservable()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                when (it) {
                    is CountEvent -> {
                        participantCount = it.getCount()
                        updateRoomTabTitle()
                    }
                    is ErrorEvent -> {
                        // While the dialog is already open, further errors are ignored instead of
                        // replacing its message.
                        if (!sessionEndedDialog!!.isShowing) {
                            setDialogMessage(sessionEndedDialog, it.getError())
                            sessionEndedDialog?.show()
                        }
                    }
                    is ConnectionStateEvent -> {
                        showConnectionStatus(
                            handler, runnable,
                            it.getState()
                        )
                    }
                }
            }) { ErrorLogger.log(Exception(it.message)) }
        )
    }
    private fun updateRoomTabTitle() {
        val channelTitle =
            String.format(getString(R.string.channel_title), "Room", participantCount)
        tab_layout_message.getTabAt(1)?.setText(channelTitle)
    }

    private fun setDialogMessage(dialog: AlertDialog?, error: String?){
        // A null or empty error gives the base text, while "timeout" gives "Live session ended by
        // tutor! (timeout)".
        dialog?.setMessage( if (TextUtils.isEmpty(error))"Live session ended by tutor!" else "Live session ended by tutor! ($error)")
    }

    private fun createSessionEndedDialog(): AlertDialog {
        // Because the dialog can't be cancelled, only OKAY closes it; that button sets the app's
        // liveSessionId to -1 and finishes with RESULT_CANCELED.
        return AlertDialog.Builder(this).setPositiveButton("OKAY",
                { dialog, which ->
                    (application as ValmeraApplication).liveSessionId = -1
                    finishWithCancel()
                }).setCancelable(false).create()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Landscape gives full height and half the screen width, and portrait gives full width and
        // half the screen height; unlike setupLandscapeSize, there is no larger-of comparison
        // here.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            ll_message_main.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            val width = Resources.getSystem().displayMetrics.widthPixels / 2
            ll_message_main.layoutParams.width = width
        }else{
            ll_message_main.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            val height = Resources.getSystem().displayMetrics.heightPixels/2
            ll_message_main.layoutParams.height = height
        }
    }
    // The Room count in the title is fixed when the adapter is built; later counts reach the tab
    // only through updateRoomTabTitle.
    class MessagePagerAdapter(
        fragmentManager: FragmentManager,
        private val userId: String,
        private val channelName: String?,
        private val number: Int,
        private val isTutor: Boolean
    ) :
        FragmentPagerAdapter(fragmentManager) {
        override fun getItem(position: Int): Fragment {
            return when (position) {
                // The Chat page gets the user id and channel name in its arguments, while every
                // other position gets a RoomFragment with an empty bundle.
                0 -> {
                    val data = Bundle()
                    data.putString("userId", userId)
                    data.putString("channelName", channelName)
                    MessageFragment.newInstance(data)
                }
                else -> {
                    val data = Bundle()
                    RoomFragment.newInstance(data)
                }
            }

        }

        override fun getCount(): Int {
            return if (isTutor) {
                2
            } else {
                1
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return when (position) {
                0 -> "Chat"
                else -> "Room($number)"
            }

        }

    }
    fun finishWithSuccess() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    fun finishWithCancel() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }


    override fun onDestroy() {
        // Disposing stops session events from reaching views after destroy.
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.dispose()
        }
        setResult(Activity.RESULT_CANCELED)
        super.onDestroy()
    }

    override fun onBackPressed() {
       finishWithSuccess()
    }
    override fun getViewModel(): BaseViewModel? {
        return null
    }
}

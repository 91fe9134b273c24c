/*
 * Shows notifications in a tabbed pager. Every user gets the RECEIVED list. A user whom the
 * presenter reports as both tutor and premium also gets the SENT and SCHEDULED tabs, the tab bar
 * and a create button. onCreate inflates the layout, then injects dependencies and attaches the
 * presenter before it builds the views, because each setup step reads presenter flags. The create
 * button opens CreateNotificationsActivity, or a help chat dialog when the stored panel flag is
 * not YES. List fragments report scheduled counts back through updateScheduledCount.
 */
package co.valmera.app.ui.common.notifications.recieve

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import co.valmera.app.data.analytics.AnalyticsTracker2
import co.valmera.app.data.analytics.uxcam.UxCamSingleton
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.jwplayer.HelpVideoData
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.MvpPresenter2
import co.valmera.app.ui.base.MvpView
import co.valmera.app.ui.common.notifications.create.CreateNotificationsActivity
import co.valmera.app.ui.common.utils.adapter.TabPagerAdapter
import co.valmera.app.ui.common.utils.DeeplinkDialog
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DeeplinkRouter
import co.valmera.edut.R
import kotlinx.android.synthetic.main.activity_notification_panel.*
import java.util.Locale
import javax.inject.Inject

class NotificationPanelActivity : BaseActivity(),
    NotificationListFragment.OnFragmentInteractionListener {



    companion object {
    }

    @Inject
    lateinit var uxCamSingleton: UxCamSingleton

    @Inject
    lateinit var presenter: MvpPresenter2<MvpView>
    private var helpVideo: HelpVideoData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first because the synthetic view properties that initViews uses
        // are looked up in it.
        setContentView(R.layout.activity_notification_panel)
        injectAndAttach()
        initViews()
    }

    private fun injectAndAttach() {
        getComponent().inject(this)
        presenter.onAttach(this)
    }

    private fun initViews() {
        setupToolbar()
        setupViewPager(view_pager_notifications)
        setupFab()
        setupHelpVideos()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        // The non-null assertions hold because setSupportActionBar has just installed the toolbar
        // as the action bar.
        supportActionBar!!.setTitle(R.string.notification_text)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupFab() {
        // Only tutors with premium get a visible tab bar and create button; everyone else sees a
        // single RECEIVED page with no tabs, which matches setupViewPager.
        if (presenter.isTutor() && presenter.isPremium()) {
            tab_layout_notification.visibility = View.VISIBLE
            fab_notification.show()
            fab_notification.setOnClickListener {
                onCreateNotificationClick(it)
            }
        } else {
            tab_layout_notification.visibility = View.GONE
            fab_notification.hide()
        }

    }

    private fun onCreateNotificationClick(view: View) {
        uxCamSingleton.trackEvent("Create Notification Click", null)
        val map = HashMap<String, Any>()
        // When the panel flag is not YES, the click is still logged to analytics, tagged
        // panelActive false, but no create screen opens.
        if (!isPanelActive()) {
            // Panel not active: show the help chat dialog instead of opening the create screen
            val deeplinkModel = DeeplinkModel()
            deeplinkModel.screen = "SCREEN_HELP_CHAT"
            deeplinkModel.paramOne = "https://res.cloudinary.com/YOUR_CLOUD_NAME/image/upload/v1573822168/Dashboard_creative_10.09_1_mjgzud.jpg"
            deeplinkModel.paramTwo = ""

            DeeplinkDialog(this, deeplinkModel).show()

            map["panelActive"] = false
            AnalyticsTracker2.logCreateNotificationClick(this, map)
            return
        }
        // On the active path the map stays empty, so no panelActive key is logged.
        AnalyticsTracker2.logCreateNotificationClick(this, map)
        AppConstants.logEvent("Create Notification click")
        startActivity(Intent(this, CreateNotificationsActivity::class.java))
    }

    private fun setupHelpVideos() {
        // If there is no list at all, the method returns before touching ll_help_videos, which
        // keeps its layout visibility and gets no click listener.
        val list = presenter.getHelpVideos() ?: return
        // Takes the first non-null entry whose type is the notification-bottom help video and
        // ignores any later matches.
        for(data in list) {
            if(data != null && data.type == AppConstants.HelpVideoType.NOTIFICATION_BOTTOM.value) {
                helpVideo = data
                break
            }
        }
        if(helpVideo != null && presenter.isTutor()) {
            ll_help_videos.visibility = View.VISIBLE
            ll_help_videos?.findViewById<TextView>(R.id.tv_help_text)?.text = helpVideo?.buttonText
        } else {
            ll_help_videos.visibility = View.GONE
        }
        // The listener is set even when the row is hidden; onHelpVideoClick does nothing if no
        // video was found.
        ll_help_videos.setOnClickListener { onHelpVideoClick(it) }
    }

    private fun onHelpVideoClick(view: View) {
        DeeplinkRouter.openHelpVideo(this, helpVideo ?: return)
    }

    /**
     * This screen has no view model delegate.
     */
    override fun getBaseDelegate(): BaseViewModel? {
        return null
    }

    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = TabPagerAdapter(supportFragmentManager)
        adapter.addFragment(NotificationListFragment().newInstance("RECEIVED"), "RECEIVED")
        // Page order matters: updateScheduledCount finds the SCHEDULED tab at index 2, which
        // exists only when these two pages are added.
        if (presenter.isTutor() && presenter.isPremium()) {
            adapter.addFragment(NotificationListFragment().newInstance("SENT"), "SENT")
            adapter.addFragment(NotificationListFragment().newInstance("SCHEDULED"), "SCHEDULED")
        }
        viewPager.adapter = adapter
        tab_layout_notification.setupWithViewPager(viewPager)
        viewPager.addOnPageChangeListener(PageChangeListener(adapter, this))
    }

    /**
     * Logs the title of each newly selected tab, for example SCHEDULED when position 2 is chosen,
     * and passes the activity as the analytics context.
     */
    class PageChangeListener(
        private val adapter: TabPagerAdapter,
        private val activity: NotificationPanelActivity
    ) : ViewPager.OnPageChangeListener {

        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            // Nothing
        }

        override fun onPageSelected(position: Int) {
            val map = HashMap<String, Any>()
            map["notificationTab"] = adapter.getPageTitle(position).toString()
            AnalyticsTracker2.logNotificationTabChange(activity, map)
        }
    }


    /**
     * Back closes the screen with finish(), and the toolbar home button routes here too.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * Relabels the third tab with the scheduled count: 3 gives SCHEDULED(3), while null or 0 gives
     * plain SCHEDULED. The tutor-and-premium check skips the relabel when that tab does not exist,
     * and a null result from getTabAt is tolerated as well.
     */
    override fun updateScheduledCount(integer: Int?) {
        if (presenter.isTutor() && presenter.isPremium()){
            val tab = tab_layout_notification.getTabAt(2)
            tab?.let {
                it.text = if((integer ?: 0) > 0) String.format(Locale.getDefault(), "SCHEDULED(%d)", integer)
                else "SCHEDULED"
            }
        }
    }

    private fun isPanelActive(): Boolean {
        // The panel counts as active only when the presenter's stored value equals the YES
        // constant.
        return presenter.getStoredValue() == AppConstants.YesNo.YES.value
    }


}

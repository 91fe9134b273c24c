/*
 * Shows one tab of notifications, chosen by the type argument: sent, received or scheduled.
 * onCreateView injects the presenter and attaches the fragment to it. setUp then fills in the
 * empty state, loads the first page and builds the adapter. A scroll listener asks for later
 * pages. The presenter answers through showNotifications, showError and the refresh callbacks, and
 * each response also passes the scheduled count to the host activity. A tap opens the detail
 * screen for sent and scheduled items, whose RESULT_OK triggers a full reload. On the received tab
 * a tap marks the item read and follows its deeplink.
 */
package co.valmera.app.ui.common.notifications.recieve

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.analytics.AnalyticsTracker2
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.jwplayer.HelpVideoData
import co.valmera.app.data.model.notifications.NotificationResponseModel
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.common.notifications.details.NotificationDetailActivity
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DeeplinkRouter
import co.valmera.edut.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_notification_panel.*

class NotificationListFragment : BaseFragment(), NotificationListAdapter.NotificationListListener,
    NotificationView {

    // Injected in injectDependencies during onCreateView, so setUp, the scroll listener and every
    // view callback can use it only after the view is inflated.
    @Inject
    lateinit var presenter: NotificationPresenter<NotificationView>
    private var adapter: NotificationListAdapter? = null
    private var listener: OnFragmentInteractionListener? = null
    // Stays null until setUp copies it from the arguments. Other classes can read it, but only
    // this fragment sets it.
    var type: String? = null
        private set
    // Taken from the latest non-empty page. onMarkAllReadClick acts only when it is above zero.
    private var unreadCount = 0
    // The first help video whose type matches the notification-center value, or null when none
    // matches.
    private var helpVideo: HelpVideoData? = null

    companion object {

        private const val PARAM_TYPE = "PARAM_TYPE_VIEW"
        /**
         * Matched in onActivityResult to reload the list after the detail screen returns.
         */
        private const val NOTIFICATION_DETAIL_REQUEST_CODE = 101

        /**
         * These type values pick the empty-state art and text and the click behaviour. They are
         * also passed to the adapter and to the presenter.
         */
        const val TYPE_SENT = "SENT"
        const val TYPE_RECEIVED = "RECEIVED"
        const val TYPE_SCHEDULED = "SCHEDULED"
    }

    /**
     * Receives the count of scheduled notifications
     */
    interface OnFragmentInteractionListener {
        /**
         * Called from every showNotifications, even when the scheduled count in the response is
         * null.
         */
        fun updateScheduledCount(scheduledCount: Int?)
    }

    // Throwing here means listener is never null once the fragment is attached to an activity.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(
                "$context must implement OnFragmentInteractionListener"
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_notification_panel, container, false).apply {
        // Runs as soon as the layout is inflated, so the presenter exists before setUp touches it.
        injectDependencies(this)
    }

    /**
     * To generate new fragment instance
     * @return [NotificationListFragment]
     */
    fun newInstance(type: String): NotificationListFragment {
        // The type goes into the arguments under PARAM_TYPE. setUp reads it with !!, so a fragment
        // built without arguments fails in setUp.
        val fragment = NotificationListFragment()

        val args = Bundle()
        args.putString(PARAM_TYPE, type)

        fragment.arguments = args
        return fragment
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // shouldReset is true, so the list is rebuilt from the first page and picks up changes
        // made on the detail screen.
        if (requestCode == NOTIFICATION_DETAIL_REQUEST_CODE && resultCode == Activity.RESULT_OK)
            presenter.loadNotifications(true, type)

    }


    /**
     * Injects dependencies
     */
    private fun injectDependencies(view: View) {
        // Injection must come before presenter.onAttach. The presenter is lateinit, so swapping
        // these two lines would throw UninitializedPropertyAccessException.
        activityComponent()!!.inject(this@NotificationListFragment)
        presenter.onAttach(this@NotificationListFragment)
    }

    override fun setUp(view: View?) {
        // The empty state stays hidden until the first response decides whether to show it.
        ll_empty_state.visibility = View.GONE

        val type = arguments!!.getString(PARAM_TYPE)
        this@NotificationListFragment.type = type

        // Only the received tab sets the default "no new" text and wires mark-all-read. A type
        // outside the three constants leaves the layout's own texts.
        when (type) {
            TYPE_SENT -> {
                iv_empty.setImageDrawable(
                    ContextCompat.getDrawable(context!!, R.drawable.ic_paper_plane)
                )
                tv_empty_title.text = context?.getText(R.string.notification_empty_title_SENT)
                tv_empty_description.text =
                    context?.getText(R.string.notification_empty_text_SENT)
            }
            TYPE_RECEIVED -> {
                iv_empty.setImageDrawable(
                    ContextCompat.getDrawable(context!!, R.drawable.ic_alarm)
                )
                tv_empty_title.text = context?.getText(R.string.notification_empty_title_RECEIVED)
                tv_empty_description.text =
                    context?.getText(R.string.notification_empty_text_RECEIVED)

                text_notification_count.text =
                    context?.getText(R.string.no_new_notifications_string)

                text_mark_as_read.setOnClickListener {
                    onMarkAllReadClick(it)
                }

            }
            TYPE_SCHEDULED -> {
                iv_empty.setImageDrawable(
                    ContextCompat.getDrawable(context!!, R.drawable.ic_paper_plane)
                )
                tv_empty_title.text = context?.getText(R.string.notification_empty_title_SCHEDULED)
                tv_empty_description.text =
                    context?.getText(R.string.notification_empty_text_SCHEDULED)
            }
        }
        // Must run after type is set, though it does not depend on the type.
        setupHelpVideo()

        // Initially load list of notifications
        presenter.loadNotifications(false, type!!.toLowerCase())

        // Set up notification list
        adapter = NotificationListAdapter(
            context!!,
            arrayListOf(), type, this
        )
        rv_notification.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rv_notification.adapter = adapter

        // on scroll of notification list
        rv_notification.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The last visible index plus one equals the item count when the final row is on
                // screen. For example, with 20 items and index 19 visible, 20 equals 20.
                val visibleItemCount =
                    (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() + 1
                val totalItemCount = rv_notification.adapter?.itemCount

                // if last notification item is visible and next page is available, load more notifications
                if (totalItemCount != null && visibleItemCount == totalItemCount) {
                    // Both checks stop duplicate page requests while a load is in flight.
                    // showNotifications clears isLoading again.
                    if (!presenter.isLoading && presenter.hasNextPage) {
                        presenter.loadNotifications(false, this@NotificationListFragment.type)
                    }
                }
            }
        })

        // pull to refresh reloads the list
        notification_swipe_refresh_layout.setOnRefreshListener { onRefreshRequested() }
    }

    /**
     * Callback when mark all as read is clicked
     */
    private fun onMarkAllReadClick(view: View?) {
        val eventAttributes = HashMap<String, Any>()
        // The analytics event is sent on every click. isValidAction is set, and the call is made,
        // only when there are unread items.
        if (unreadCount > 0) {
            eventAttributes["isValidAction"] = true
            presenter.markAllAsRead()

            // Trigger refresh
            notification_swipe_refresh_layout.isRefreshing = true
        }
        AnalyticsTracker2.trackMarkAllAsRead(activity!!, eventAttributes)
    }

    /**
     * Callback when refresh is requested
     */
    private fun onRefreshRequested() {
        presenter.loadNotifications(true, type)
        // The spinner is cleared right after the request. The presenter can show it again through
        // showRefreshing.
        notification_swipe_refresh_layout.isRefreshing = false
    }

    override fun showNotifications(
        clearData: Boolean,
        notificationResponse: NotificationResponseModel.NotificationResponse
    ) {
        // Any exception in this block, for example a null unreadCount hitting !!, silently ends
        // the update at that point.
        try {
            val notifications = notificationResponse?.notificationResponseList

            notificationResponse?.let {
                listener?.updateScheduledCount(it.scheduledCount)
            }

            // Clearing the flag here lets the scroll listener request the next page.
            presenter.isLoading = false
            // Clear old data before updating
            if (clearData)
                // A reset load replaces the list. Otherwise the new page is appended.
                adapter?.clearNotification()

            // Add data to adapter
            notifications?.let {
                adapter?.addNotification(it)
                if (it.size > 0) {
                    // An empty page keeps the previous count, because this line runs only when the
                    // page has items.
                    unreadCount = notificationResponse!!.unreadCount!!
                    if (unreadCount > 0) {
                        if (type == TYPE_RECEIVED) {
                            // With unreadCount 3 this reads "3 new notification(s)".
                            text_notification_count.text =
                                "${notificationResponse.unreadCount} new notification(s)"
                            text_mark_as_read.text = context?.getText(
                                R.string.mark_all_as_read_string
                            )
                        }
                    } else {
                        if (type == TYPE_RECEIVED) {
                            text_notification_count.text = context?.getText(
                                R.string.no_new_notifications_string
                            )
                            text_mark_as_read.text = context?.getText(
                                R.string.all_read_string
                            )
                        }
                    }
                }
                if (adapter?.getItemCount() ?: 0 > 0 && type == TYPE_RECEIVED)
                    ll_mar.visibility = View.VISIBLE
            }
            // The received tab shows its empty state only at zero items. The other tabs show it
            // below two items, so a sent tab holding one item still looks empty.
            if (type == TYPE_RECEIVED)
                updateEmptyState(1)
            else
                updateEmptyState(2)

        } catch (e: Exception) {
        }

    }

    // Shows the empty state when the adapter holds fewer than limit items. On the received tab it
    // also hides or shows the mark-all-read bar to match.
    private fun updateEmptyState(limit: Int) {
        if (adapter!!.getItemCount() < limit) {
            ll_empty_state.visibility = View.VISIBLE
            if (type == TYPE_RECEIVED)
                ll_mar.visibility = View.GONE
        } else {
            ll_empty_state.visibility = View.GONE
            if (type == TYPE_RECEIVED)
                ll_mar.visibility = View.VISIBLE

        }
    }

    override fun showError() {
        // Synthetic view lookups return null once the view is gone, so this guard skips updates
        // after the view is destroyed.
        if (rv_notification != null && ll_empty_state != null) {
            rv_notification.adapter!!.notifyDataSetChanged()
            ll_empty_state.visibility = View.VISIBLE
        }
    }

    override fun showRefreshing() {
        // The spinner is only set when its state actually changes.
        if (notification_swipe_refresh_layout != null) {
            if (!notification_swipe_refresh_layout.isRefreshing)
                notification_swipe_refresh_layout.isRefreshing = true
        }
    }

    override fun hideRefreshing() {
        if (notification_swipe_refresh_layout != null) {
            if (notification_swipe_refresh_layout.isRefreshing)
                notification_swipe_refresh_layout.isRefreshing = false
        }
    }

    override fun onItemClicked(notification: NotificationResponseModel.NotificationData) {
        val attributes = HashMap<String, Any>()
        attributes["notificationType"] = type!!
        attributes["notificationTitle"] = "${notification.type}"
        // The !! throws before any branch runs if the notification has no id.
        attributes["notificationId"] = notification.id!!
        when (type) {
            // The sent and scheduled tabs open the detail screen for a result. The cast throws if
            // the data class is not Parcelable.
            TYPE_SENT -> {
                // start activity
                val intent = Intent(activity, NotificationDetailActivity::class.java)
                intent.putExtra("PARAM_TYPE", type)
                intent.putExtra("PARAM_NOTIFICATION_DATA", notification as Parcelable)
                startActivityForResult(intent, NOTIFICATION_DETAIL_REQUEST_CODE)
            }

            TYPE_RECEIVED -> {
                // An isRead of 0 means unread. After marking it, the list reloads from the first
                // page 1000 ms later, without waiting for the mark call to report back.
                if (notification.isRead == 0) {
                    presenter.markAsRead(notification.id)
                    // reload after a short delay
                    Handler().postDelayed({
                        reloadNotifications()
                    }, 1000)
                }

                // open deeplink if any
                if (!TextUtils.isEmpty(notification.deeplink)) {
                    try {
                        // The deeplink JSON is parsed into a DeeplinkModel. A parse or routing
                        // exception is recorded in Crashlytics and the tap does nothing more.
                        val typeToken = object : TypeToken<DeeplinkModel>() {}.type
                        val deeplinkObj =
                            Gson().fromJson<DeeplinkModel>(notification.deeplink, typeToken)
                        if (deeplinkObj != null) {
                            attributes["isDeeplink"] = true
                            // The router also receives the presenter's current page number.
                            DeeplinkRouter.handleDeeplink(
                                requireContext(),
                                deeplinkObj,
                                presenter.currentPage
                            )
                        }
                    } catch (e: java.lang.Exception) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }

                }
            }
            TYPE_SCHEDULED -> {
                // start activity
                val intent = Intent(activity, NotificationDetailActivity::class.java)
                intent.putExtra("PARAM_TYPE", type)
                intent.putExtra("PARAM_NOTIFICATION_DATA", notification as Parcelable)
                startActivityForResult(intent, NOTIFICATION_DETAIL_REQUEST_CODE)
            }
        }
    }

    // Reloads from the first page, because shouldReset is true.
    private fun reloadNotifications() {
        presenter.loadNotifications(true, type)
    }


    // If getHelpVideos returns null, the help view is left as laid out and gets no click listener.
    private fun setupHelpVideo() {
        // Set help videos data
        val helpVideos = presenter.getHelpVideos()
        if (helpVideos != null) {
            for (data in helpVideos) {
                if (data != null && data.type == AppConstants.HelpVideoType.NOTIFICATION_CENTER.value) {
                    helpVideo = data
                    break
                }
            }

            // The button is shown only when a matching video exists and the presenter reports help
            // videos as enabled.
            if (helpVideo != null && presenter.isHelpVideoEnabled()) {
                ll_help_videos_center.visibility = View.VISIBLE
                ll_help_videos_center
                    ?.findViewById<TextView>(R.id.tv_help_text)?.text =
                    helpVideo?.buttonText
            } else
                ll_help_videos_center.visibility = View.GONE

            // The listener is attached even while the view is hidden. onHelpVideoClick does
            // nothing without a video.
            ll_help_videos_center.setOnClickListener { onHelpVideoClick(it) }
        }
    }

    private fun onHelpVideoClick(view: View?) {
        val video = helpVideo
        if (video != null)
            activity?.let { DeeplinkRouter.openHelpVideo(it, video) }
    }

}// Required empty public constructor

/*
 * Shows one notification passed in through the intent and offers edit and delete from the options
 * menu. onCreate injects and attaches the presenter before reading the intent. processIntent then
 * either fills the views or leaves the screen. isEdit is decided from the intent and drives both
 * the status label and whether the edit item is shown. Delete goes through the presenter, which
 * answers through onDeleteSuccess or onDeleteNotAllowed.
 */
package co.valmera.app.ui.common.notifications.details

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.data.analytics.AnalyticsTracker2
import co.valmera.app.data.model.notifications.NotificationResponseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.recipients.adapter.RecipientsAdapter
import co.valmera.app.ui.common.notifications.create.CreateNotificationsActivity
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.ImageUtils2
import co.valmera.edut.R
import kotlinx.android.synthetic.main.activity_notification_detail.*
import kotlinx.android.synthetic.main.activity_notification_detail.view.*
import javax.inject.Inject

class NotificationDetailActivity : BaseActivity(), RecipientsAdapter.RecipientsAdapterListener, NotificationDetailView {

    companion object {
    }

    /**
     * Built in initViews, so it stays null if the intent carried no notification.
     */
    private var recipientsAdapter: RecipientsAdapter? = null
    private var notificationData: NotificationResponseModel.NotificationData? = null
    /**
     * Defaults to true, and only a PARAM_TYPE of exactly "SENT" sets it to false. That hides the
     * edit option and switches the label to SENT.
     */
    private var isEdit = true

    @Inject
    lateinit var presenter: NotificationDetailPresenter<NotificationDetailView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_detail)
        // The presenter is injected and attached first, so the lateinit field is set before any
        // menu action can call deleteNotification.
        initPresenter()
        processIntent(intent)
    }

    private fun processIntent(intent: Intent) {
        notificationData = intent.getParcelableExtra("PARAM_NOTIFICATION_DATA")
        // getStringExtra may return null, and null never equals "SENT". A missing or different
        // type therefore keeps the screen in scheduled mode.
        if (intent.hasExtra("PARAM_TYPE") && intent.getStringExtra("PARAM_TYPE") == "SENT") {
            isEdit = false
        }
        if (notificationData != null) {
            initViews()
        } else {
            // With no parcelable under PARAM_NOTIFICATION_DATA, the screen closes instead of
            // showing empty views.
            onBackPressed()
        }
    }



    private fun initPresenter() {
        getActivityComponent()?.inject(this)
        // Binds this activity as the view that receives the presenter's loading and delete
        // callbacks.
        presenter.onAttach(this)
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setTitle(R.string.notification_text)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_edit_delete, menu)
        // The delete item always stays visible, while the edit item is removed for sent
        // notifications.
        if (!isEdit)
            menu.findItem(R.id.option_edit).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            android.R.id.home -> {
                onBackPressed()
                return true
            }

            R.id.option_edit -> {
                // Analytics errors are swallowed so tracking can't block the edit. A null type or
                // id is recorded as the string "null", because toString on a null value gives that
                // text.
                try {
                    val hashMap = HashMap<String, Any>()
                    hashMap["notificationTitle"] = notificationData?.type.toString()
                    hashMap["notificationId"] = notificationData?.id.toString()
                    AnalyticsTracker2.trackEditNotification(this, hashMap)
                } catch (e: Exception) {
                }

               notificationData?.let {
                val intent=  Intent(this,CreateNotificationsActivity::class.java)
                   // Opens the create screen with the same parcelable under the same key, so that
                   // screen starts from this notification.
                   intent.putExtra("PARAM_NOTIFICATION_DATA",notificationData)
                   startActivity(intent)
               }

            }

            R.id.option_delete -> {
                try {
                    val hashMap = HashMap<String, Any>()
                    hashMap["notificationTitle"] = notificationData?.type.toString()
                    hashMap["notificationId"] = notificationData?.id.toString()
                    AnalyticsTracker2.trackDeleteNotification(this, hashMap)
                } catch (e: Exception) {
                }

                // No delete request is sent when the notification has no id.
                notificationData?.id?.let { presenter.deleteNotification(it) }
            }

        }
        // The edit and delete branches also fall through to the superclass result, not a fixed
        // true.
        return super.onOptionsItemSelected(item)
    }

    private fun initViews() {
        setupToolbar()
        // Scheduled notifications get red text on a light red background, and sent ones get green
        // on light green.
        if (isEdit) {
            layout_item_notification.tv_type_label.text = "SCHEDULED"
            layout_item_notification.tv_type_label.setTextColor(ContextCompat.getColor(this,R.color.absent_red))
            layout_item_notification.tv_type_label.setBackgroundColor(ContextCompat.getColor(this,R.color.lightred))
            layout_item_notification.tv_type_label.visibility = View.VISIBLE

        } else {
            layout_item_notification.tv_type_label.text = "SENT"
            layout_item_notification.tv_type_label.setTextColor(ContextCompat.getColor(this,R.color.present_green))
            layout_item_notification.tv_type_label.setBackgroundColor(ContextCompat.getColor(this,R.color.lightgreen))
            layout_item_notification.tv_type_label.visibility = View.VISIBLE
        }
        // The adapter starts with an empty list and is filled from the recipients string at the
        // end of this method. The list scrolls horizontally.
        recipientsAdapter = RecipientsAdapter(this, ArrayList(), false, this)
        rv_recipients.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_recipients.adapter = recipientsAdapter

        // TextUtils.isEmpty is true for both null and "", so either one hides the title entirely.
        if (!TextUtils.isEmpty(notificationData?.type)){
            layout_item_notification.tv_title.text = notificationData?.type
        }else{
            layout_item_notification.tv_title.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(notificationData?.message)){
            layout_item_notification.tv_detail.text = notificationData?.message
        }else{
            layout_item_notification.tv_detail.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(notificationData?.notificationDate)){
            // The stored UTC string is parsed with one format resource and displayed with another.
            layout_item_notification.tv_time_ago.text = DateUtils.getDateTimeFromUtcString(notificationData?.notificationDate, getString(R.string.date_format_Z_gmt), getString(R.string.date_format_hour_minute_month_name))
            layout_item_notification.tv_time_ago.visibility = View.VISIBLE
            layout_item_notification.iv_time_ago.visibility = View.VISIBLE
        }else{
            // INVISIBLE, unlike GONE, keeps the space for the time row, so the layout doesn't
            // shift when no date is present.
            layout_item_notification.tv_time_ago.visibility = View.INVISIBLE
            layout_item_notification.iv_time_ago.visibility = View.INVISIBLE
        }

        // The icon is set on every visit with the read-notification drawable as its placeholder,
        // while the larger image below is shown only when imageUrl is non-empty.
        ImageUtils2.setImageWithPlaceholder(layout_item_notification.iv_notification_logo, notificationData?.iconUrl, R.drawable.ic_notification_read)

        if (!TextUtils.isEmpty(notificationData?.imageUrl)){
            layout_item_notification.iv_notification.visibility = View.VISIBLE
            notificationData?.imageUrl?.let { ImageUtils2.setImageWithPlaceholder(layout_item_notification.iv_notification, it, R.drawable.course_placeholder) }
        }else{
            layout_item_notification.iv_notification.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(notificationData?.tutorName)){
            // The creator line needs both a tutor name and a creation time, and it is hidden if
            // either one is missing.
            if (!TextUtils.isEmpty(notificationData?.createdAt)){
                tv_created_by.text = "Created By: ${notificationData?.tutorName} at ${DateUtils.getDateTimeFromUtcString(notificationData?.createdAt, getString(R.string.date_format_Z_gmt), getString(R.string.date_format_hour_minute_month_name))}"
                tv_created_by.visibility = View.VISIBLE
            }else{
                tv_created_by.visibility = View.GONE
            }

        } else {
            tv_created_by.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(notificationData?.recipients)){
            // Recipients arrive as one comma-separated string, so "a,b" becomes ["a", "b"].
            // Nothing is trimmed, so "a, b" gives " b" as the second entry.
            notificationData?.recipients?.split(",")?.let { recipientsAdapter?.setRecipients(ArrayList(it)) }
        }
    }


    override fun onRecipientRemoved(position: Int) {
        // Recipients are read-only here, so the adapter's remove callback only shows a message.
        showMessage("You can't edit this")
    }

    override fun onDeleteSuccess() {
        showMessage("Notification deleted")
        // Callers that started this screen for a result receive RESULT_OK before it closes, which
        // tells them the deletion happened.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onDeleteNotAllowed() {
        showMessage("Can't delete this notification")
    }


    /**
     * This screen uses the presenter rather than a view model.
     */
    override fun getBaseDelegate(): BaseViewModel? {
        return null
    }

}

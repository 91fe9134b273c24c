/*
 * Runs a screen for writing a push notification: a title, a message, an optional image, a landing
 * screen, recipients, an optional schedule time and an optional SMS copy. It either creates a new
 * notification or edits one passed in as the PARAM_NOTIFICATION_DATA extra; in edit mode the
 * recipients are fixed. Recipient, image and schedule state live in mutable fields, which the
 * picker results handled in onActivityResult fill in. buildNotificationJson turns those fields
 * into one JSON string. A remote image URL sends that JSON through the presenter; otherwise
 * AttachmentUploadService sends it together with the local image path. Message edits are debounced
 * and passed to presenter.getSmsCount, which answers through showSmsCount.
 */
package co.valmera.app.ui.common.notifications.create

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import co.valmera.app.data.analytics.AnalyticsTracker2
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.notifications.NotificationResponseModel
import co.valmera.app.data.model.notifications.RecipientModel
import co.valmera.app.data.model.sms.SmsCountDetailModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.attachment.AttachmentUploadService
import co.valmera.app.ui.common.bottomSheet.BottomSheetDialog
import co.valmera.app.ui.common.bottomSheet.BottomSheetListener
import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO
import co.valmera.app.ui.common.recipients.adapter.RecipientsAdapter
import co.valmera.app.ui.common.notifications.create.notificationRecipients.NotificationRecipientsActivity
import co.valmera.app.ui.common.notifications.landing.LandingActivity
import co.valmera.app.ui.common.notifications.landing.LandingModel
import co.valmera.app.ui.common.utils.DatePickerDialogFragment
import co.valmera.app.ui.common.utils.TimePickerDialog
import co.valmera.app.utils.AnalyticsTracker
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.DeeplinkRouter
import co.valmera.app.utils.FileUtils
import co.valmera.app.utils.ImageUtils2
import co.valmera.edut.R

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_create_notifications.*

import java.io.File
import java.util.Calendar
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlin.math.roundToInt

/**
 * Implements three callback interfaces: sheet choices arrive in onSheetItemSelected, chip removals
 * in onRecipientRemoved, and presenter results in onNotificationSent and showSmsCount.
 */
class CreateNotificationsActivity : BaseActivity(), BottomSheetListener,
    RecipientsAdapter.RecipientsAdapterListener,
    CreateNotificationView {

    /**
     * Injected in initPresenter. Any use before that call throws, because the property is
     * lateinit.
     */
    @Inject
    lateinit var presenter: CreateNotificationPresenterContract<CreateNotificationView>
    /**
     * The chosen landing screen. It is filled from deeplinkForEdit in edit mode or from result
     * 101, and buildNotificationJson serializes it back into deeplinkForEdit.
     */
    var landingModel: LandingModel? = null

    /**
     * Set to "icon" or "text" just before the upload-type sheet is shown, so onSheetItemSelected
     * always reads a value that has been assigned.
     */
    lateinit var clickFrom: String
    /**
     * Holds the debounce subscription created in initViews, which is disposed in onDestroy.
     */
    private var disposable: Disposable? = null
    /**
     * Carries each non-blank message text from smsTextWatcher into the debounced SMS-count
     * pipeline.
     */
    private var textSubject: io.reactivex.subjects.PublishSubject<String>? = null
    /**
     * Becomes true only when a non-null PARAM_NOTIFICATION_DATA parcel arrives. It locks the
     * recipients and selects the edit API tag.
     */
    private var isEdit: Boolean = false
    private var scheduleCalendar: Calendar? = null
    /**
     * Chip labels such as "3 Batch(s)", "2 Course(s)" or the app-downloads name. They are joined
     * into the "recipients" JSON field, and onRecipientRemoved matches on their text, so the
     * suffixes must stay in step.
     */
    private var recipientNames: ArrayList<String>? = ArrayList()
    /**
     * Stays -1 for a new notification and takes the server id in edit mode. It is sent as PARAM_ID
     * or passed to editNotification.
     */
    private var notificationId: Int? = -1
    /**
     * The app-downloads choice last returned by the recipients picker. It is sent back to the
     * picker on the next launch so the picker can show the earlier state.
     */
    private var appDownloadsRecipient: RecipientModel? = null
    private var selectedBatches: ArrayList<RecipientModel>? = null
    private var unselectedBatches: ArrayList<RecipientModel>? = null
    private var selectedCourses: ArrayList<RecipientModel>? = null
    private var unselectedCourses: ArrayList<RecipientModel>? = null
    /**
     * -1 means "not reported". buildNotificationJson sends allCourses only when the value is not
     * -1, and the picker result overwrites it.
     */
    private var allCoursesSelected: Int? = -1
    private var allBatchesSelected: Int? = -1
    private var recipientsAdapter: RecipientsAdapter? = null
    /**
     * The three *Selected flags gate validateAndSubmit and decide which id arrays go into the
     * JSON. launchRecipientsPicker clears them, and the 112 branch of onActivityResult sets them
     * again.
     */
    private var appDownloadsSelected: Boolean = false
    private var batchesSelected: Boolean = false
    private var coursesSelected: Boolean = false

    /**
     * Filled from TOTAL_NOTIFICATION_COUNT in the landing-screen result (request 101).
     */
    private var totalNotificationCount: Int = 0
    /**
     * For a local image this holds the file path. For a remote image it holds only the display
     * file name, and an empty string means no image.
     */
    private var imagePath: String? = ""
    private var imageUrl: String = ""
    /**
     * Chooses the submit path: true sends the JSON straight through the presenter, false hands it
     * to AttachmentUploadService.
     */
    private var hasImageUrl: Boolean = false

    private val TAG = "CreateNotificationsActi"
    private var smsTextWatcher: TextWatcher? = null

    /**
     * Created lazily in showSmsCount the first time an info list arrives, so tapping the info text
     * before that shows nothing.
     */
    private var infoSheet: SmsInfoBottomSheet? = null

    /**
     * Length of the message loaded in edit mode. It is reported as msgCount when the SMS checkbox
     * is tapped.
     */
    private var messageLength = 0
    /**
     * The order matters. The presenter is needed by the debounce subscriber. initViews creates the
     * adapter, calendar and watcher that populateFromIntent uses. setupListeners runs last so it
     * sees the final isEdit value and so populateFromIntent's programmatic isChecked does not fire
     * the listeners.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_notifications)

        initPresenter()

        initViews()

        // Optional prefill extras. An edit parcel processed later can overwrite the title and
        // message set here.
        if (intent.hasExtra("PARAM_NOTIFICATION_TITLE_TEXT")) {
            val text = intent.getStringExtra("PARAM_NOTIFICATION_TITLE_TEXT")
            et_notification_title.setText(text)
        }

        if (intent.hasExtra("PARAM_NOTIFICATION_DETAIL_TEXT")) {
            val text = intent.getStringExtra("PARAM_NOTIFICATION_DETAIL_TEXT")
            et_notification_text.setText(text)
        }

        if (intent.hasExtra("PARAM_NOTIFICATION_BANNER_IMAGE_URL")) {
            val imageUrl = intent.getStringExtra("PARAM_NOTIFICATION_BANNER_IMAGE_URL")
            if (!imageUrl.isNullOrEmpty()) {
                showImageAttachment(imageUrl!!.trim())
            }
        }

        // populateFromIntent dereferences the parcel with !!, so it runs only after this non-null
        // check.
        if (intent.hasExtra("PARAM_NOTIFICATION_DATA") && intent.getParcelableExtra<Parcelable>("PARAM_NOTIFICATION_DATA") != null) {
            populateFromIntent(intent)
            isEdit = true
        }

        setupListeners()
    }

    /**
     * Shows a remote image as the attachment and sets imageUrl, hasImageUrl and imagePath
     * together, so buildNotificationJson sends imageUrl plus the file name. The resolution hint is
     * always shown as correct here because no bitmap is decoded.
     */
    private fun showImageAttachment(imageUrl: String) {

        layout_image_atttach.visibility = View.VISIBLE

        layout_image_atttach.findViewById<ImageView>(R.id.iv_download_attachment).visibility =
            View.GONE

        ll_image_resolution_incorrect.visibility = View.GONE
        ll_image_resolution_correct.visibility = View.VISIBLE


        // The last path segment of the URL becomes the display name; ".../banners/promo.png" gives
        // "promo.png".
        val tempFileName = getFileName(imageUrl)

        this.imageUrl = imageUrl

        imagePath = tempFileName

        hasImageUrl = true

        Glide.with(baseContext).load(imageUrl).into(
            layout_image_atttach.findViewById<ImageView>(R.id.iv_attachment)
        )

        layout_image_atttach.findViewById<ProgressBar>(R.id.pb_downloading).visibility = View.GONE

        layout_image_atttach.findViewById<TextView>(R.id.tv_attachment).text = tempFileName

        layout_image_atttach.findViewById<ImageView>(R.id.iv_attachment_type)
            .setImageResource(R.drawable.ic_image_black)

        // Removing the image resets all three image fields, so a later submit sends no image and
        // falls back to the upload-service path.
        layout_image_atttach.findViewById<ImageView>(R.id.iv_remove_attachment)
            .setOnClickListener {
                layout_image_atttach.visibility = View.GONE
                ll_image_resolution_correct.visibility = View.GONE
                imagePath = ""
                this.imageUrl = ""
                hasImageUrl = false
            }
        // Posted so the scroll runs after the newly visible attachment has been laid out;
        // scrolling at once would stop short of it.
        scroll_layout.post {
            scroll_layout.fullScroll(ScrollView.FOCUS_DOWN)
        }
    }

    private fun initPresenter() {
        // If getActivityComponent returns null, nothing is injected and the onAttach call below
        // throws on the lateinit presenter.
        getActivityComponent()?.let {
            val activityComponent = it
            activityComponent.inject(this)
        }
        presenter.onAttach(this)
    }

    /**
     * Builds the state that populateFromIntent and setupListeners depend on: the adapter (created
     * with removable chips), a schedule calendar set to now, and the SMS watcher.
     */
    private fun initViews() {

        setupToolbar()

        recipientsAdapter = RecipientsAdapter(this, ArrayList(), true, this)
        rv_recipients.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_recipients.adapter = recipientsAdapter

        scheduleCalendar = Calendar.getInstance()
        et_notification_text.movementMethod = ScrollingMovementMethod()

        textSubject = io.reactivex.subjects.PublishSubject.create()

        // debounce typing before asking for the SMS count
        disposable = textSubject!!.debounce(500, TimeUnit.MILLISECONDS)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ word ->
                presenter.getSmsCount(word, "TYPE_CUSTOM_NOTIFICATION")
            }, {
                it.printStackTrace()
            })

        sms_unit_info_tv?.setOnClickListener {
            infoSheet?.show(supportFragmentManager, null)
        }

        // This watcher is attached only while the SMS checkbox is checked. Blank text resets the
        // donut to 0 locally instead of asking the presenter.
        smsTextWatcher = object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                val text = p0?.toString()
                if (text.isNullOrBlank()) {
                    donut_progress.progress = 0f
                    donut_progress.text = "0"
                } else {
                    this@CreateNotificationsActivity.textSubject?.onNext(p0.toString())
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        }
    }

    /**
     * Sets the toolbar title and the up arrow. onOptionsItemSelected turns the up arrow into a
     * back press.
     */
    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setTitle(R.string.notification_text)
        }
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * Fills the form from an existing notification and switches recipient chips to non-removable.
     * Inside the with block, unqualified names such as type, message, imageUrl and imageName
     * resolve to the parcel's fields first, so the activity's own image fields are not changed
     * here.
     */
    private fun populateFromIntent(intent: Intent) {
        val notificationData =
            intent.getParcelableExtra<NotificationResponseModel.NotificationData>("PARAM_NOTIFICATION_DATA")

        notificationId = notificationData?.id
        recipientsAdapter?.setRemovable(false)

        with(notificationData!!) {
            if (!TextUtils.isEmpty(type)) et_notification_title.setText(DateUtils.toTitleCase(type))
            // The watcher is attached before setText(message) below. Setting the message therefore
            // fires afterTextChanged and queues a debounced SMS count for the loaded text. The
            // checked change listener is not attached yet, so it does not fire.
            if (sendSMS != null && sendSMS!!.toInt() == 1) {
                cb_send_sms_homework_old.isChecked = true
                sms_unit_info_tv.visibility = View.VISIBLE
                donut_progress.visibility = View.VISIBLE
                et_notification_text.addTextChangedListener(smsTextWatcher)
            }
            if (!TextUtils.isEmpty(message)) {
                et_notification_text.setText(message)
                messageLength = message!!.length
            }
            // deeplinkForEdit is the JSON that buildNotificationJson writes from landingModel. The
            // label prefers paramOne's name and falls back to the model's own name.
            if (!TextUtils.isEmpty(deeplinkForEdit)) {
                val model = Gson().fromJson(deeplinkForEdit, LandingModel::class.java)

                if (model != null) {
                    landingModel = model
                    if (model.getParamOne() != null) {
                        if (!TextUtils.isEmpty(model.getParamOne()?.name)) {
                            tvLanding.text = model.getParamOne()?.name
                            tvChangeLanding.visibility = View.VISIBLE
                        }
                    } else {
                        if (!TextUtils.isEmpty(model.name)) {
                            tvLanding.text = model.name
                            tvChangeLanding.visibility = View.VISIBLE
                        }
                    }
                }
            }

            // A scheduled notification opens with the switch on and the button reading "Schedule".
            // The server time is parsed with the Z/GMT pattern into scheduleCalendar and shown
            // with the hour-minute-month format.
            if (!TextUtils.isEmpty(scheduledAt)) {
                sw_later_schedule.isChecked = true
                b_done.text = "Schedule"
                ll_schedule_later.visibility = View.VISIBLE
                println("Scheduled at time received from server: " + scheduledAt)
                scheduleCalendar?.time = DateUtils.parseDate(scheduledAt, resources.getString(R.string
                    .date_format_Z_gmt))
                println("Scheduled at time received from server to IST: " + scheduleCalendar?.time)
                tv_data_time_schedule.text = DateUtils.formatDate(
                    if (scheduleCalendar != null) scheduleCalendar!!.time else null,
                    resources.getString(R.string.date_format_hour_minute_month_name)
                )
            }

            // Shows the server image with a placeholder. The file name label is hidden with
            // INVISIBLE, keeping its space, when the parcel has no image name.
            if (!TextUtils.isEmpty(imageUrl)) {

                layout_image_atttach.visibility = View.VISIBLE

                ImageUtils2.setImageWithPlaceholder(
                    layout_image_atttach.findViewById(R.id.iv_attachment),
                    imageUrl,
                    R.drawable.course_placeholder
                )

                layout_image_atttach.findViewById<ImageView>(R.id.iv_download_attachment).visibility =
                    View.GONE

                layout_image_atttach.findViewById<ProgressBar>(R.id.pb_downloading).visibility =
                    View.GONE

                if (!TextUtils.isEmpty(imageName)) {
                    layout_image_atttach.findViewById<TextView>(R.id.tv_attachment).visibility =
                        View.VISIBLE
                    layout_image_atttach.findViewById<TextView>(R.id.tv_attachment).text = imageName
                } else {
                    layout_image_atttach.findViewById<TextView>(R.id.tv_attachment).visibility =
                        View.INVISIBLE
                }

                layout_image_atttach.findViewById<ImageView>(R.id.iv_attachment_type)
                    .setImageResource(R.drawable.ic_image_black)

                // This remove handler clears only imagePath and the card; the resolution hints and
                // imageUrl are left as they are.
                layout_image_atttach.findViewById<ImageView>(R.id.iv_remove_attachment)
                    .setOnClickListener {
                        layout_image_atttach.visibility = View.GONE
                        imagePath = ""
                    }
            }

            // The stored recipients string is split on commas. "3 Batch(s), App Downloads" gives
            // "3 Batch(s)" and " App Downloads", with a leading space. Only the adapter receives
            // the labels; recipientNames stays empty in edit mode.
            if (!TextUtils.isEmpty(recipients)) {
                val recipients = recipients!!.split(",")
                recipientsAdapter?.setRecipients(ArrayList(recipients))
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Ends the debounced SMS-count subscription so the subject stops calling the presenter after
     * the screen is gone.
     */
    override fun onDestroy() {
        disposable?.apply {
            if (!isDisposed) {
                disposable?.dispose()
            }
        }
        super.onDestroy()
    }

    /**
     * Both attachment triggers open the same two-item sheet. They differ only in the clickFrom
     * value, which is sent to analytics.
     */
    private fun setupListeners() {
        iv_add_attachment.setOnClickListener {
            clickFrom = "icon"
            val itemList = arrayListOf<MyBottomSheetDTO?>(
                MyBottomSheetDTO("Select From Library", R.drawable.ic_image_gray, 0),
                MyBottomSheetDTO("Upload Image", R.drawable.ic_upload_gray, 1)
            )
            val bottomSheetDialog = BottomSheetDialog(supportFragmentManager, this, true)
            bottomSheetDialog.show(supportFragmentManager, "Select Upload Type")
            bottomSheetDialog.setData(itemList)
        }

        tv_add_attachment.setOnClickListener {
            clickFrom = "text"
            val itemList = arrayListOf<MyBottomSheetDTO?>(
                MyBottomSheetDTO("Select From Library", R.drawable.ic_image_gray, 0),
                MyBottomSheetDTO("Upload Image", R.drawable.ic_upload_gray, 1)
            )
            val bottomSheetDialog = BottomSheetDialog(supportFragmentManager, this, true)
            bottomSheetDialog.show(supportFragmentManager, "Select Upload Type")
            bottomSheetDialog.setData(itemList)
        }

        ll_btn_schedule_later.setOnClickListener {
            onSelectDateTimeClicked()
        }

        // In create mode the label starts at the current time. In edit mode populateFromIntent
        // already wrote the server time, or left the layout default.
        if (!isEdit) {
            tv_data_time_schedule.text = DateUtils.formatDate(
                Calendar.getInstance().time,
                resources.getString(R.string.date_format_hour_minute_month_name)
            )
        }

        // Each time the switch is turned on in create mode, scheduleCalendar is reset to now,
        // discarding an earlier pick. Edit mode keeps the loaded time. The button text follows the
        // switch.
        sw_later_schedule.setOnCheckedChangeListener { _, b ->
            val data = HashMap<String, Any>()
            data["isEdit"] = isEdit
            data["isChecked"] = b
            if (b) {
                trackEvent("Notif schedule click")
                b_done.text = "Schedule"
                ll_schedule_later.visibility = View.VISIBLE
                if (!isEdit) {
                    scheduleCalendar = Calendar.getInstance()
                    tv_data_time_schedule.text = DateUtils.formatDate(
                        if (scheduleCalendar != null) scheduleCalendar!!.time else null,
                        resources.getString(R.string.date_format_hour_minute_month_name)
                    )
                }
            } else {
                b_done.text = "Send"
                ll_schedule_later.visibility = View.GONE
            }
            AnalyticsTracker2.trackScheduleLaterToggled(this, data)
        }

        // Opens the landing-screen chooser with request code 101, passing the current model (if
        // any) so it can be preselected.
        llLandingContainer.setOnClickListener {
            val dataMap = HashMap<String, Any>().apply {
                this["isEdit"] = isEdit
            }
            val intent = Intent(this@CreateNotificationsActivity, LandingActivity::class.java)
            if (landingModel != null) {
                dataMap["selectedScreen"] = landingModel?.name.toString()
                intent.putExtra("param_landing_model", landingModel as Parcelable)

            } else {
                dataMap["selectedScreen"] = "None"
            }
            AnalyticsTracker2.trackLandingScreenClicked(this, dataMap)
            startActivityForResult(intent, 101)
        }

        ll_select_recipients.setOnClickListener {
            launchRecipientsPicker()
        }

        // Opens the same picker as the recipients row and reports the current chip count first.
        iv_add_recipient.setOnClickListener {
            val data = HashMap<String, Any?>()
            data.apply {
                put("isEdit", true)
                if (recipientsAdapter != null) {
                    put("selectedCount", recipientsAdapter!!.itemCount)
                }
            }
            AnalyticsTracker2.trackAddRecipientClicked(this, data)
            launchRecipientsPicker()
        }

        // Create mode requires at least one chip before validating. Edit mode skips this check
        // because recipients cannot change.
        b_done.setOnClickListener {
            trackEvent("Notification send click")
            if (!isEdit) {
                if (recipientNames!!.size > 0) {
                    validateAndSubmit()
                } else {
                    showError("Select at least one recipient !!")
                }
            } else {
                validateAndSubmit()
            }
        }

        // The click listener fires only on user taps and sends analytics. The checked listener
        // below also reacts to programmatic changes made after setupListeners has run.
        cb_send_sms_homework_old.setOnClickListener {
            val data = HashMap<String, Any>()
            data["msgLength"] = et_notification_text.text.toString().length
            data["msgCount"] = messageLength
            data["isNotificationEdit"] = isEdit
            AnalyticsTracker2.trackSendSmsClicked(this, data)
        }
        // Checking the box requests a count for the text already typed, since the watcher only
        // reacts to later edits. Unchecking detaches the watcher so typing stops triggering count
        // requests.
        cb_send_sms_homework_old.setOnCheckedChangeListener { _, isChecked ->

            if (isChecked) {
                sms_unit_info_tv.visibility = View.VISIBLE
                donut_progress.visibility = View.VISIBLE
                presenter.getSmsCount(et_notification_text.text.toString(), "TYPE_CUSTOM_NOTIFICATION")
                et_notification_text.addTextChangedListener(this.smsTextWatcher)
            } else {
                sms_unit_info_tv.visibility = View.GONE
                donut_progress.visibility = View.GONE
                et_notification_text.removeTextChangedListener(this.smsTextWatcher)
            }
        }
    }

    /**
     * Relaunches the recipients picker with everything chosen so far, using request code 112. In
     * edit mode it only shows a toast.
     */
    private fun launchRecipientsPicker() {
        if (!isEdit) {
            val intent = Intent(this, NotificationRecipientsActivity::class.java)
            intent.putExtra("PARAM_ALL_COURSES_SELECTED", allCoursesSelected)
            intent.putExtra("PARAM_ALL_BATCHES_SELECTED", allBatchesSelected)
            if (selectedBatches != null) {
                // The selection flags are cleared before launch. They are set again from result
                // 112, or restored from the kept selection if the picker is cancelled.
                batchesSelected = false
                intent.putExtra("PARAM_SELECTED_BATCHES_ARRAY", selectedBatches)
            }
            if (selectedCourses != null) {
                coursesSelected = false
                intent.putExtra("PARAM_SELECTED_COURSES_ARRAY", selectedCourses)
            }
            if (appDownloadsRecipient != null) {
                appDownloadsSelected = false
                intent.putExtra("PARAM_APP_DOWNLOADS_OBJECT", appDownloadsRecipient)
            }
            if (unselectedBatches != null) {
                intent.putExtra("PARAM_UNSELECTED_BATCHES_ARRAY", unselectedBatches)
            }
            if (unselectedCourses != null) {
                intent.putExtra("PARAM_UNSELECTED_COURSES_ARRAY", unselectedCourses)
            }
            startActivityForResult(
                intent,
                112
            )
        } else {
            Toast.makeText(this, "You cant edit this!!!", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Needs a title of at least 3 characters, so "Hi" is rejected. Then it needs a recipient flag
     * or edit mode, and a non-empty landing label. In create mode with no flag set, it returns
     * without a message.
     */
    private fun validateAndSubmit() {
        if (!TextUtils.isEmpty(et_notification_title.text) && et_notification_title.text.toString().length > 2) {
            if (appDownloadsSelected || batchesSelected || coursesSelected || isEdit) {
                if (!TextUtils.isEmpty(tvLanding.text)) {
                    if (isEdit) {
                        submitNotification("API_CREATE_EDIT_NEW_NOTIFICATION")
                    } else {
                        //create new
                        submitNotification("API_CREATE_NEW_NOTIFICATION")
                    }
                } else {
                    showError("Select Landing Screen !!")
                }
            }
        } else {
            showError("Enter Title (Min. 3 characters) !!")
        }
    }

    /**
     * Opens the photo picker limited to one image with the camera turned off. The 233 branch of
     * onActivityResult reads its SELECTED_PHOTOS list.
     */
    private fun openFilePicker() {
        droidninja.filepicker.FilePickerBuilder.instance.setMaxCount(1).setActivityTheme(R.style.FilePickerTheme).enableCameraSupport(false)
            .sortDocumentsBy(droidninja.filepicker.models.sort.SortingTypes.NAME)
            .pickPhoto(this)
    }

    private fun clearFocusAndHideKeyboard() {
        et_notification_text.clearFocus()
        et_notification_title.clearFocus()
        hideKeyboard()
    }

    /**
     * Chains the date dialog into the time dialog and edits scheduleCalendar in place. The minimum
     * date stops past days being picked, but an earlier time today can still be chosen;
     * submitNotification catches that through isPastDate.
     */
    private fun onSelectDateTimeClicked() {
        clearFocusAndHideKeyboard()

        val datePickerDialogFragment = DatePickerDialogFragment()
        datePickerDialogFragment.setDate(
            scheduleCalendar!!.get(Calendar.YEAR),
            scheduleCalendar!!.get(Calendar.MONTH),
            scheduleCalendar!!.get(Calendar.DAY_OF_MONTH)
        )
        datePickerDialogFragment.setMinDate(Calendar.getInstance().timeInMillis)
        // The date fields are written before the time is chosen. If the time dialog is then
        // dismissed, the calendar keeps the new date while the label still shows the old value.
        datePickerDialogFragment.setListener { year, month, dayOfMonth ->
            scheduleCalendar?.set(Calendar.YEAR, year)
            scheduleCalendar?.set(Calendar.MONTH, month)
            scheduleCalendar?.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            showTimePicker()
        }

        datePickerDialogFragment.show(
            this@CreateNotificationsActivity.supportFragmentManager,
            DatePickerDialogFragment.TAG
        )
    }

    /**
     * Starts from the calendar's current hour and minute and rewrites the schedule label only once
     * a time is confirmed.
     */
    private fun showTimePicker() {

        val timePickerDialog = TimePickerDialog()

        val hourOfDay = scheduleCalendar!!.get(Calendar.HOUR_OF_DAY)
        val minute = scheduleCalendar!!.get(Calendar.MINUTE)

        timePickerDialog.setTime(hourOfDay, minute, false)

        timePickerDialog.setListener { hour, minute ->
            scheduleCalendar?.set(Calendar.HOUR_OF_DAY, hour)
            scheduleCalendar?.set(Calendar.MINUTE, minute)
            tv_data_time_schedule.text = DateUtils.formatDate(
                if (scheduleCalendar != null) scheduleCalendar!!.time else null,
                resources.getString(R.string.date_format_hour_minute_month_name)
            )
        }

        timePickerDialog.show(
            this@CreateNotificationsActivity.supportFragmentManager,
            TimePickerDialog.TAG
        )
    }

    /**
     * The past-time check applies only when scheduling is on. A remote image goes straight to the
     * presenter, and the screen closes in onNotificationSent. Otherwise the upload service gets
     * the local photo (if any), the id (-1 when new), the API tag and the JSON, and the screen
     * closes at once without waiting for the send to finish.
     */
    private fun submitNotification(tag: String) {
        if (scheduleCalendar != null) {
            if (sw_later_schedule.isChecked && presenter.isPastDate(scheduleCalendar!!)) {
                showToast("Notification time should be after current time !!")
            } else {

                if (hasImageUrl) {
                    sendToServer()
                } else {
                    val serviceIntent =
                        Intent(
                            this@CreateNotificationsActivity,
                            AttachmentUploadService::class.java
                        )
                    val serviceBundle = Bundle()

                    if (!TextUtils.isEmpty(imagePath)) {
                        val imageArray: ArrayList<String> = ArrayList()
                        imageArray.add(imagePath!!)
                        serviceBundle.putStringArrayList("PARAM_PHOTOS", imageArray)
                    }

                    // notificationId!! is dereferenced only in edit mode, where populateFromIntent
                    // has set it from the parcel.
                    if (isEdit) {
                        serviceBundle.putInt("PARAM_ID", notificationId!!)
                    } else {
                        serviceBundle.putInt("PARAM_ID", -1)
                    }
                    serviceBundle.putString(
                        "PARAM_NOTIF_TITLE",
                        "Sending Notification"
                    )
                    serviceBundle.putString(
                        "PARAM_API_TAG",
                        tag
                    )
                    serviceBundle.putString(
                        "PARAM_JSON_OBJECT",
                        buildNotificationJson()
                    )
                    serviceIntent.putExtra(
                        "PARAM_BUNDLE",
                        serviceBundle
                    )
                    startService(serviceIntent)
                    showToast("Sending Notification !!\n Check notification for details !!")
                    val data = HashMap<String, Any?>()
                    data.apply {
                        put("totalNotification", totalNotificationCount)
                    }
                    onBackPressed()
                }
            }
        }
    }

    /**
     * Direct path for remote images: the edit call carries the existing id, and the create call
     * carries only the JSON.
     */
    private fun sendToServer() {
        if (isEdit)
            presenter.editNotification(
                buildNotificationJson(),
                notificationId!!
            )
        else
            presenter.createNotification(buildNotificationJson())
    }

    /**
     * Builds the request body from the current form and field state and logs a creation analytics
     * event every time it is called. Recipient fields are included only when creating, because
     * edited notifications keep their recipients.
     */
    private fun buildNotificationJson(): String {
        val data = HashMap<String, Any?>()
        data.apply {
            // The analytics "title" key receives the message body and "type" receives the title
            // field, matching the notificationText/notificationType mapping below.
            put("title", et_notification_text.text.toString())
            put("type", et_notification_title.text.toString())
            put("isEdit", isEdit)
            put("sendSms", cb_send_sms_homework_old.isChecked)
            put("isScheduled", sw_later_schedule.isChecked)
        }
        AnalyticsTracker2.trackNotificationCreated(this, data)

        val notificationJson = JsonObject()
        notificationJson.apply {
            addProperty("notificationText", et_notification_text.text.toString())
            addProperty("notificationType", et_notification_title.text.toString())
        }
        if (!isEdit) {
            if (recipientNames != null) {
                // joinToString uses ", " as the separator, so ["3 Batch(s)", "2 Course(s)"]
                // becomes "3 Batch(s), 2 Course(s)".
                val recipientString =
                    recipientNames!!.joinToString()
                notificationJson.addProperty("recipients", recipientString)
            }

            if (coursesSelected) {
                val courseArray = JsonArray()
                for (id in selectedCourses!!) {
                    courseArray.add(id.value)
                }
                notificationJson.add("courseIdArr", courseArray)
            }

            // A null result is also sent, which addProperty writes as JSON null. Only the -1 "not
            // reported" value is left out.
            if (allCoursesSelected == null || allCoursesSelected != -1) {
                notificationJson.addProperty("allCourses", allCoursesSelected)
            }
            if (batchesSelected) {
                val batchArray = JsonArray()
                for (id in selectedBatches!!) {
                    batchArray.add(id.value)
                }
                notificationJson.add("batchIdArr", batchArray)
            }

            if (allBatchesSelected == null || allBatchesSelected != -1) {
                notificationJson.addProperty("allBatches", allBatchesSelected)
            }
            if (appDownloadsSelected) {
                notificationJson.addProperty("appDownloads", appDownloadsRecipient?.value)
            }

            if (unselectedBatches != null) {
                val batchArray = JsonArray()
                for (id in unselectedBatches!!) {
                    batchArray.add(id.value)
                }
                notificationJson.add("unselectedBatchIdArr", batchArray)
            }

            if (unselectedCourses != null) {
                val courseArray = JsonArray()
                for (id in unselectedCourses!!) {
                    courseArray.add(id.value)
                }
                notificationJson.add("unselectCourseIdArr", courseArray)
            }
        }

        // Gson writes a null landingModel as the text "null", so the property is always present.
        notificationJson.addProperty("deeplinkForEdit", Gson().toJson(landingModel))

        // An empty scheduledAt means send now. A scheduled time is formatted with the
        // valmera_date_format pattern.
        if (sw_later_schedule.isChecked) {
            if (scheduleCalendar != null) {
                notificationJson.addProperty(
                    "scheduledAt",
                    DateUtils.formatDate(scheduleCalendar!!.time, getString(R.string.valmera_date_format))
                )
            }
        } else {
            notificationJson.addProperty("scheduledAt", "")
        }
        notificationJson.addProperty("sendSMS", if (cb_send_sms_homework_old.isChecked) 1 else 0)

        // A remote image sends its URL plus the stored display name. A local image sends only the
        // file name, for example "/storage/emulated/0/DCIM/a.jpg" gives "a.jpg", because the
        // upload service receives the path separately.
        if (hasImageUrl) {
            if (!TextUtils.isEmpty(imageUrl)) {
                notificationJson.addProperty("imageUrl", imageUrl)//pass image url
            }
            if (!TextUtils.isEmpty(imagePath)) {
                notificationJson.addProperty("imageName", imagePath)
            }

        } else if (!TextUtils.isEmpty(imagePath)) {//image is attached locally
            notificationJson.addProperty("imageName", getFileName(imagePath!!))
        }
        return Gson().toJson(notificationJson, JsonObject::class.java)
    }

    /**
     * Dispatches on request code: 101 landing screen, 112 recipients, 233 local photo, 236 library
     * web view.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only an OK result with data changes the landing choice. The label again prefers
        // paramOne's name over the model name.
        if (requestCode == 101) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                totalNotificationCount = data.getIntExtra("TOTAL_NOTIFICATION_COUNT", 0)
                val landingModel =
                    data.getParcelableExtra<LandingModel>("param_landing_model")

                if (landingModel != null) {
                    this.landingModel = landingModel
                    if (landingModel.getParamOne() != null) {
                        if (!TextUtils.isEmpty(landingModel.getParamOne()?.name)) {
                            tvLanding.text = landingModel.getParamOne()?.name
                            tvChangeLanding.visibility = View.VISIBLE
                        }
                    } else {
                        if (!TextUtils.isEmpty(landingModel.name)) {
                            tvLanding.text = landingModel.name
                            tvChangeLanding.visibility = View.VISIBLE
                        }
                    }
                }
            }

        } else if (requestCode == 112) {
            // Replaces the whole recipient state with the picker's answer. For example, 3 batches,
            // 2 courses and an app-downloads entry named "Android" give the chips "3 Batch(s)", "2
            // Course(s)", "Android", and set all three flags.
            if (data != null && resultCode == Activity.RESULT_OK) {
                recipientNames = ArrayList()
                appDownloadsRecipient = data.getParcelableExtra("PARAM_APP_DOWNLOADS_OBJECT")
                selectedBatches = data.getParcelableArrayListExtra("PARAM_SELECTED_BATCHES_ARRAY")
                selectedCourses = data.getParcelableArrayListExtra("PARAM_SELECTED_COURSES_ARRAY")

                unselectedBatches =
                    data.getParcelableArrayListExtra("PARAM_UNSELECTED_BATCHES_ARRAY")
                unselectedCourses =
                    data.getParcelableArrayListExtra("PARAM_UNSELECTED_COURSES_ARRAY")

                allCoursesSelected = data.getIntExtra("PARAM_ALL_COURSES_SELECTED", -1)
                allBatchesSelected = data.getIntExtra("PARAM_ALL_BATCHES_SELECTED", -1)

                if (selectedBatches != null && selectedBatches!!.size > 0) {
                    batchesSelected = true
                    val batchesCount = selectedBatches!!.size.toString() + " Batch(s)"
                    recipientNames?.add(batchesCount)
                }
                if (selectedCourses != null && selectedCourses!!.size > 0) {
                    coursesSelected = true
                    val coursesCount = selectedCourses!!.size.toString() + " Course(s)"
                    recipientNames?.add(coursesCount)
                }
                if (appDownloadsRecipient != null && appDownloadsRecipient!!.name != null) {
                    appDownloadsSelected = true
                    recipientNames?.add(appDownloadsRecipient!!.name!!)
                }
                // An answer with nothing chosen clears the chips and shows an error, leaving all
                // flags false.
                if (!appDownloadsSelected && !batchesSelected && !coursesSelected) {
                    if (recipientNames != null) {
                        recipientsAdapter?.clearRecipients()
                    }
                    showError("Select at least one recipient !!")
                } else {
                    if (recipientNames != null) {
                        recipientsAdapter?.setRecipients(recipientNames!!)
                    }
                }
            } else {
                // The picker was cancelled, so the flags that launchRecipientsPicker cleared are
                // restored from the selection kept from earlier.
                batchesSelected = !selectedBatches.isNullOrEmpty()
                coursesSelected = !selectedCourses.isNullOrEmpty()
                appDownloadsSelected = appDownloadsRecipient?.name != null
            }

        } else if (requestCode == 233) {
            if (resultCode == RESULT_OK && data != null && data.getStringArrayListExtra
                    ("SELECTED_PHOTOS") != null
            ) {
                val selectedUris =
                    data.getParcelableArrayListExtra<Uri>("SELECTED_PHOTOS")
                if (selectedUris != null && selectedUris.size > 0) {
                    // The picker is capped at one photo, so the loop leaves the path of that
                    // single URI.
                    for (uri in selectedUris) {
                        imagePath = FileUtils.getPathFromUri(
                            this@CreateNotificationsActivity,
                            uri.toString()
                        )
                    }
                    // A local pick replaces any remote image, which switches the submit path to
                    // the upload service.
                    hasImageUrl = false
                    imageUrl = ""

                    layout_image_atttach.visibility = View.VISIBLE

                    layout_image_atttach.findViewById<ImageView>(R.id.iv_download_attachment).visibility =
                        View.GONE

                    ImageUtils2.loadLocalImage(
                        layout_image_atttach.findViewById(R.id.iv_attachment),
                        imagePath
                    )

                    layout_image_atttach.findViewById<ProgressBar>(R.id.pb_downloading).visibility =
                        View.GONE
                    val imageFile = imagePath?.let { File(it) }
                    // Decodes the full bitmap only to read its size. A missing or undecodable file
                    // shows the incorrect-resolution hint.
                    val options = BitmapFactory.Options()
                    val bitmap = imageFile?.let { BitmapFactory.decodeFile(it.absolutePath, options) }
                    if (bitmap != null && checkImageResolution(bitmap.width, bitmap.height) == 2) {
                        ll_image_resolution_correct.visibility = View.VISIBLE
                        ll_image_resolution_incorrect.visibility = View.GONE
                    } else {
                        ll_image_resolution_incorrect.visibility = View.VISIBLE
                        ll_image_resolution_correct.visibility = View.GONE
                    }

                    if (imagePath != null) {
                        layout_image_atttach.findViewById<TextView>(R.id.tv_attachment).text =
                            getFileName(imagePath!!)
                    }
                    layout_image_atttach.findViewById<ImageView>(R.id.iv_attachment_type)
                        .setImageResource(R.drawable.ic_image_black)

                    // This remove handler clears imagePath and both hints; hasImageUrl is already
                    // false on this path.
                    layout_image_atttach.findViewById<ImageView>(R.id.iv_remove_attachment)
                        .setOnClickListener {
                            ll_image_resolution_incorrect.visibility = View.GONE
                            ll_image_resolution_correct.visibility = View.GONE
                            layout_image_atttach.visibility = View.GONE
                            imagePath = ""
                        }
                    scroll_layout.post {
                        scroll_layout.fullScroll(ScrollView.FOCUS_DOWN)
                    }
                }
            }
        } else if (requestCode == 236) {
            // The web view returns a "data" bundle. Only a URL containing "https" is accepted. The
            // title becomes imagePath, and a null title means no imageName is sent.
            if (resultCode == Activity.RESULT_OK && data != null) {
                val bundle = data.getBundleExtra("data")
                val imgUrl = bundle?.getString("imgUrl")
                val imgTitle = bundle?.getString("imgTitle")
                if (imgUrl != null && imgUrl.contains("https")) {
                    layout_image_atttach.visibility = View.VISIBLE

                    layout_image_atttach.findViewById<ImageView>(R.id.iv_download_attachment)
                        .visibility =
                        View.GONE

                    ll_image_resolution_incorrect.visibility = View.GONE
                    ll_image_resolution_correct.visibility = View.VISIBLE

                    val tempImageUrl = imgUrl.trim()
                    val tempFileName = (imgTitle?.trim())

                    this.imageUrl = tempImageUrl
                    this.imagePath = tempFileName

                    hasImageUrl = true

                    Glide.with(baseContext).load(tempImageUrl).into(
                        layout_image_atttach.findViewById<ImageView>(R.id.iv_attachment)
                    )

                    layout_image_atttach.findViewById<ProgressBar>(R.id.pb_downloading).visibility =
                        View.GONE

                    layout_image_atttach.findViewById<TextView>(R.id.tv_attachment).text =
                        tempFileName

                    layout_image_atttach.findViewById<ImageView>(R.id.iv_attachment_type)
                        .setImageResource(R.drawable.ic_image_black)

                    layout_image_atttach.findViewById<ImageView>(R.id.iv_remove_attachment)
                        .setOnClickListener {
                            layout_image_atttach.visibility = View.GONE
                            ll_image_resolution_correct.visibility = View.GONE
                            imagePath = ""
                            imageUrl = ""
                            hasImageUrl = false
                        }
                    scroll_layout.post {
                        scroll_layout.fullScroll(ScrollView.FOCUS_DOWN)
                    }
                }
            }
        }
    }

    /**
     * Returns the text after the last "/". With no slash, lastIndexOf gives -1, the start becomes
     * 0, and the whole string is returned.
     */
    fun getFileName(attachment: String): String {
        return attachment.substring(attachment.lastIndexOf("/") + 1)
    }

    /**
     * The division is between ints before the conversion. A 2000x1000 image gives 2, which passes
     * the check in onActivityResult; 1920x1080 gives 1 and 3000x1000 gives 3, which both fail.
     */
    fun checkImageResolution(width: Int, height: Int): Int {
        return (width / height).toFloat().roundToInt()
    }

    /**
     * Works only in create mode. The kind of chip is found from its label, ignoring case:
     * "Course(s)" and "Batch(s)" reset that group and its all/unselected state, and any other
     * label is treated as the app-downloads entry.
     */
    override fun onRecipientRemoved(position: Int) {
        if (recipientNames == null || recipientNames!!.size < 1) return
        if (!isEdit) {
            when {
                recipientNames!![position].contains("Course(s)", true) -> {
                    coursesSelected = false
                    selectedCourses?.clear()
                    allCoursesSelected = -1
                    unselectedCourses = null
                    recipientNames!!.removeAt(position)
                    recipientsAdapter?.setRecipients(recipientNames!!)
                }

                recipientNames!![position].contains("Batch(s)", true) -> {
                    batchesSelected = false
                    selectedBatches?.clear()
                    allBatchesSelected = -1
                    unselectedBatches = null
                    recipientNames!!.removeAt(position)
                    recipientsAdapter?.setRecipients(recipientNames!!)
                }
                else -> {
                    appDownloadsSelected = false
                    appDownloadsRecipient = null
                    recipientNames!!.removeAt(position)
                    recipientsAdapter?.setRecipients(recipientNames!!)
                }
            }
        }
    }

    /**
     * Initialises the shared tracker with this activity before logging the named event.
     */
    fun trackEvent(eventString: String) {
        AnalyticsTracker.getInstance().init(this)
        AppConstants.logEvent(eventString)
    }

    /**
     * Id 0 opens the library web view and id 1 opens the device photo picker. The clickFrom value
     * is passed on for analytics.
     */
    override fun onSheetItemSelected(model: MyBottomSheetDTO, any: String?) {
        when (model.id) {
            0 -> {
                openLibraryWebView(clickFrom)
            }
            1 -> {
                pickImageFromLibrary(clickFrom)
            }
        }
    }

    /**
     * Opens the picker only when both storage-write and camera permissions are already granted.
     * Otherwise it requests them with code 346 and does not open the picker in this call.
     */
    private fun pickImageFromLibrary(clickFrom: String) {
        val attributeData = HashMap<String, Any?>()
        attributeData.apply {
            put("isEdit", isEdit)
            put("clickFrom", clickFrom)
        }
        trackEvent("Notification add image")
        if (hasPermission("android.permission.WRITE_EXTERNAL_STORAGE") && hasPermission("android.permission.CAMERA")) {
            attributeData["cameraPermission"] = true
            openFilePicker()
        } else {
            attributeData["cameraPermission"] = false
            presenter.getPermissionEnums("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE").let {
                requestPermissions(
                    346,
                    *it
                )
            }
        }
        AnalyticsTracker2.trackAddImageClicked(this, attributeData)
    }

    /**
     * Builds a UTIL_WEBVIEW deeplink whose target is resolved for the current user type. The
     * chosen image comes back through request 236.
     */
    private fun openLibraryWebView(clickFrom: String) {
        val attributeData = HashMap<String, Any?>()
        attributeData.apply {
            put("isEdit", isEdit)
            put("clickFrom", clickFrom)
        }
        trackEvent("Notification add image")
        val deeplinkModel = DeeplinkModel()
        deeplinkModel.screen = "UTIL_WEBVIEW"
        deeplinkModel.setParamOne("http://library.example/?token={hash}")
        val intent = DeeplinkRouter.resolveIntent(
            this,
            deeplinkModel,
            presenter.getUserBaseModel().type
        )
        startActivityForResult(intent, 236)
        AnalyticsTracker2.trackAddImageClicked(this, attributeData)
    }

    /**
     * Presenter callback after a direct create or edit succeeds; closes the screen.
     */
    override fun onNotificationSent() {
        onBackPressed()
    }

    /**
     * The donut is updated only while the message is non-blank. A late response for text that has
     * since been cleared therefore cannot overwrite the reset to 0. The info sheet is built once,
     * from the first non-empty info list.
     */
    override fun showSmsCount(smsCountDetail: SmsCountDetailModel) {
        if (smsCountDetail == null) return
        val text = et_notification_text.text
        if (!text.isNullOrBlank()) {
            donut_progress.text = smsCountDetail.smsLength.toString()
            donut_progress.progress = smsCountDetail.smsPercentage
        }
        if (infoSheet == null && smsCountDetail.infoMessageList.isNullOrEmpty().not()) {
            infoSheet = SmsInfoBottomSheet.newInstance(smsCountDetail.infoMessageList)
        }
    }

    /**
     * Returns null because this screen uses the presenter instead of a BaseViewModel.
     */
    override fun getBaseViewModel(): BaseViewModel? {
        return null
    }

    companion object
}

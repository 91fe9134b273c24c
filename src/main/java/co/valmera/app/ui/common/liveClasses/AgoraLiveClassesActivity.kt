/*
 * Lets the user start, schedule, reschedule or cancel a live class for one entity or for a set of
 * courses. onCreate reads the launch extras to choose a mode: a new class for an entity,
 * rescheduling a multi-course session, or editing a single session. setupScreen then attaches the
 * injected presenter, wires the form and asks the presenter for data. The presenter answers
 * through the LiveClassView callbacks with allowance data, stored session details that prefill the
 * form, and create or delete results that show a message, finish the screen or open the live
 * screen. Form state lives in fields that the go-live click gathers into one scheduleLive call.
 */
package co.valmera.app.ui.common.liveClasses

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.analytics.AnalyticsManager
import co.valmera.app.data.model.liveClasses.CreateLiveSessionResponseModel
import co.valmera.app.data.model.liveClasses.LiveDataResponseModel
import co.valmera.app.data.model.liveClasses.LiveSessionResponse
import co.valmera.app.data.model.liveClasses.courseList.LiveCourseModel
import co.valmera.app.data.model.openvidu.createSessionRM.CreateData
import co.valmera.app.data.model.openvidu.getExistingSession.ExistingData
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.liveClasses.courseList.CourseListLiveActivity
import co.valmera.app.ui.common.utils.DialogCallbacks
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.ConfirmDialog
import co.valmera.app.ui.common.utils.ConfirmDialog2
import co.valmera.app.ui.common.utils.DatePickerDialogFragment
import co.valmera.app.ui.common.utils.TimePickerDialog
import co.valmera.app.ui.live.GoLiveActivity
import co.valmera.app.ui.openvidu.ui.session.activities.LiveSessionActivity
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.events.ClassEndedEvent
import co.valmera.edut.R
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.activity_agora_live_classes.*
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import javax.inject.Inject

/**
 * Serves as the view the presenter reports to; every server result reaches this screen through one
 * of the overridden on…Response or onLiveClassDeleted callbacks.
 */
class AgoraLiveClassesActivity : BaseActivity(), LiveClassView {

    /**
     * Filled by injectDependencies inside setupScreen, so it must not be read before setupScreen
     * has run; reading an unset lateinit property throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var presenter: LiveClassPresenter<LiveClassView>

    /**
     * Epoch milliseconds passed to scheduleLive. It is set to now when the schedule switch turns
     * on and cleared when it turns off, and each go-live click replaces it from scheduleCalendar.
     */
    private var scheduleTime : Long? = null
    /**
     * Created in setupScreen and written by the date and time pickers and by the session
     * responses; the picker code reads it with !!, so it relies on setupScreen having run.
     */
    private var scheduleCalendar : Calendar?= null
    /**
     * 0 or 1. With 1, a successful create result finishes with a scheduled message instead of
     * opening the live screen, and the go-live click rejects a time in the past.
     */
    private var isScheduled = 0
    /**
     * Stays -1 until it is read from the launch extras or from a loaded session.
     */
    private var entityId = -1
    private var entityType = -1
    /**
     * Upper limit for the typed student count and the number shown in the students text. It comes
     * from maxStudents, from expectedStudents, or from the sum of the selected courses'
     * subscribers.
     */
    private var totalStudentCount = 0
    /**
     * Index of the chosen duration, used for both durationLabels and durationSeconds.
     */
    private var streamSelectedPos = 0
    /**
     * Gate for the go-live button; only the text watcher and the session responses set it to true.
     */
    private var canGoLive = false
    private var sessionId = -1
    /**
     * Editing together with isRescheduling means the multi-course session path; editing alone
     * means the single-session path.
     */
    private var isEditing = false
    /**
     * Forwarded to LiveSessionActivity; holds an empty string when the extra is absent.
     */
    private lateinit var whoCalledMe: String
    private var isRescheduling = false
    /**
     * Parallel to durationSeconds, with entries matched by position: position 4 is "1 Hour 15
     * Mins" and 75*60 = 4500 seconds. A label added without a matching seconds entry would pair
     * the wrong duration or go out of range.
     */
    private val durationLabels = arrayListOf("15 Mins", "30 Mins", "45 Mins", "1 Hour", "1 Hour 15 Mins", "1 Hour 30 Mins", "1 Hour 45 Mins", "2 Hours", "2 Hour 15 Mins", "2 Hour 30 Mins","2 Hour 45 Mins", "3 Hours", "3 Hour 15 Mins", "3 Hour 30 Mins", "3 Hour 45 Mins", "4 Hours")
    private val durationSeconds = arrayListOf<Long>(15*60, 30*60, 45*60, 60*60, 75*60, 90*60, 105*60, 2*60*60, 2*60*60+15*60, 2*60*60+30*60, 2*60*60+45*60, 3*60*60, 3*60*60+15*60, 3*60*60+30*60, 3*60*60+45*60, 4*60*60)
    /**
     * Courses for a multi-course class. It is handed to CourseListLiveActivity and replaced by its
     * result, and only entries with isSelected == 1 and a non-null id are sent to the presenter.
     */
    private val selectedCourses = ArrayList<LiveCourseModel>()


    /**
     * Builders for the launch intents. Ids and types are passed as strings, and onCreate parses
     * them with toInt.
     */
    companion object LaunchIntents {
        // Starts the new-class path, because onCreate checks for an entity id plus a type first.
        fun createIntent(context: Context, type: String?, entityId: String?, isAgora: Boolean, courseName: String?, isScheduled: Int?, whoCalledMe: String): Intent {
            return Intent(context, AgoraLiveClassesActivity::class.java)
                .putExtra("PARAM_ENTITY_ID", entityId)
                .putExtra("PARAM_TYPE", type)
                .putExtra("PARAM_IS_AGORA", isAgora)
                .putExtra("PARAM_COURSE_NAME", courseName)
                .putExtra("PARAM_IS_SCHEDULED", isScheduled)
                .putExtra("PARAM_WHO_CALLED_ME", whoCalledMe)
        }

        // For the MULTIPLE_COURSE type the given id is stored as PARAM_SESSION_ID next to the
        // type, so onCreate takes the reschedule branch. Any other type opens the new-class path
        // for that entity.
        fun createEntityIntent(context: Context, type: String?, entityId: String?, isAgora: Boolean): Intent {
            return if(type == AppConstants.GroupType.MULTIPLE_COURSE.value.toString()){
                Intent(context, AgoraLiveClassesActivity::class.java)
                    .putExtra("PARAM_SESSION_ID", entityId)
                    .putExtra("PARAM_TYPE", type)
                    .putExtra("PARAM_IS_AGORA", isAgora)
            }else {
                Intent(context, AgoraLiveClassesActivity::class.java)
                    .putExtra("PARAM_ENTITY_ID", entityId)
                    .putExtra("PARAM_TYPE", type)
                    .putExtra("PARAM_IS_AGORA", isAgora)
            }
        }

        // Same intent as createIntent under another name.
        fun getNewIntent(context: Context, type: String?, entityId: String?, isAgora: Boolean, courseName: String?, scheduledFlag: Int?, whoCalledMe: String) = createIntent(context, type, entityId, isAgora, courseName, scheduledFlag, whoCalledMe)

        // Carries no type, so onCreate takes the third branch and edits a single existing session.
        fun createSessionIntent(context: Context, sessionId: String?, isAgora: Boolean): Intent {
            return Intent(context, AgoraLiveClassesActivity::class.java)
                    .putExtra("PARAM_SESSION_ID", sessionId)
                    .putExtra("PARAM_IS_AGORA", isAgora)
        }
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(co.valmera.edut.R.layout.activity_agora_live_classes)
        // Branch order matters: entity id and type are checked first, then session id with the
        // multi-course type, then session id alone. Without any of these, only an error toast is
        // shown and setupScreen never runs. toInt throws NumberFormatException on non-numeric
        // text.
        if (!TextUtils.isEmpty(intent.getStringExtra("PARAM_ENTITY_ID")) && !TextUtils.isEmpty(intent.getStringExtra("PARAM_TYPE"))) {
            entityId = intent.getStringExtra("PARAM_ENTITY_ID")!!.toInt()
            entityType = intent.getStringExtra("PARAM_TYPE")!!.toInt()
            isEditing = false
            setupScreen()

            // Seeds the course list with the launch course. It copies totalStudentCount as it
            // stands at this point, and isSelected = 1 makes the course count in
            // getSelectedCourseIds.
            if(entityType == AppConstants.GroupType.MULTIPLE_COURSE.value){
                tv_selected_course.text = intent.getStringExtra("PARAM_COURSE_NAME")
                if(selectedCourses.isEmpty()){
                    val liveCourseModel = LiveCourseModel()
                    liveCourseModel.courseId = entityId
                    liveCourseModel.name = intent.getStringExtra("PARAM_COURSE_NAME")
                    liveCourseModel.isSelected = 1
                    liveCourseModel.subscribers = totalStudentCount
                    selectedCourses.add(liveCourseModel)
                }
                showMultipleCourseView()
            }
            // Analytics failures are only logged, so the screen still opens.
            try {
                val analyticsEventMap = HashMap<String, Any>()
                analyticsEventMap["ACTION"] = "Batch tab go live click"
                analyticsEventMap["batchId"] = entityId
                AnalyticsManager.logEvent(analyticsEventMap,this)
            } catch (e: Exception) {
                ErrorLogger.logException(e)
            }
        }else if(!TextUtils.isEmpty(intent.getStringExtra("PARAM_SESSION_ID")) && intent.hasExtra("PARAM_TYPE") && intent.getStringExtra("PARAM_TYPE") == AppConstants.GroupType.MULTIPLE_COURSE.value.toString()){
            sessionId = intent.getStringExtra("PARAM_SESSION_ID")!!.toInt()
            isEditing = true
            isRescheduling = true
            setupScreen()
            showMultipleCourseView()
            ll_delete_course_live.visibility = View.VISIBLE
            ll_update_schedule.visibility = View.VISIBLE
            tv_update_schedule.visibility = View.VISIBLE
            llToggleScheduleLater.visibility = View.GONE
            ll_delete_course_live.setOnClickListener { showDeleteConfirmation() }
            ll_update_schedule.setOnClickListener { onUpdateScheduleClick() }
        }
        else if (!TextUtils.isEmpty(intent.getStringExtra("PARAM_SESSION_ID"))) {
            sessionId = intent.getStringExtra("PARAM_SESSION_ID")!!.toInt()
            isEditing = true
            setupScreen()
        } else {
            showErrorToast(getString(R.string.error_loading))
        }

        // These listeners are set in every branch, including the error case.
        ll_add_more_course.setOnClickListener { onAddCourseClick() }
        ll_drop_down.setOnClickListener { toggleAdvancedOptions() }
    }

    /**
     * Reuses the date-then-time picker flow; while rescheduling, showTimePicker writes the chosen
     * time into tv_update_schedule_time.
     */
    private fun onUpdateScheduleClick() {
        onSelectDateTimeClicked()
    }

    /**
     * Request code 101 is handled in onActivityResult. The current selection is passed along with
     * the request.
     */
    private fun onAddCourseClick() {
        startActivityForResult(Intent(this, CourseListLiveActivity::class.java)
            .putExtra("PARAM_ENTITY_ID", entityId)
            .putParcelableArrayListExtra("PARAM_COURSE_LIST", selectedCourses)
            , 101)
    }

    /**
     * Hides the typed student count and the streaming inputs, so the count shown comes from
     * totalStudentCount. The go-live click skips the typed-count check for this type.
     */
    private fun showMultipleCourseView() {
        ll_select_course.visibility = View.VISIBLE
        select_courses_text.visibility = View.VISIBLE
        totalStudentsText.visibility = View.GONE
        iv_student_asterik.visibility = View.GONE
        totalStudents.visibility = View.GONE
        liveStreamingText.visibility = View.GONE
        llLiveStreaming.visibility = View.GONE
        llLiveClasses.visibility = View.GONE
        ll_no_of_student.visibility = View.VISIBLE
        tv_no_of_student.text = String.format(getString(R.string.go_live_with_n_students),totalStudentCount.toString())
    }

    /**
     * Flips the advanced section and sets the arrow icon to match its new visibility.
     */
    private fun toggleAdvancedOptions() {
        ll_advance_inner_layout.visibility = if (ll_advance_inner_layout.visibility == View.GONE) View.VISIBLE else View.GONE
        if (ll_advance_inner_layout.visibility == View.GONE) iv_drop_down.setImageResource(R.drawable.ic_keyboard_arrow_down_24dp) else iv_drop_down.setImageResource(R.drawable.ic_arrow_up)
    }

    /**
     * Navigation clicks go through onBackPressed, so leaving always asks for confirmation.
     */
    private fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = "Go Live"
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    /**
     * The delete icon appears only in the single-session edit path; the reschedule path uses
     * ll_delete_course_live, and a new class offers no delete.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        if (isEditing && !isRescheduling) {
            menuInflater.inflate(co.valmera.edut.R.menu.menu_single_option, menu)
            menu.findItem(co.valmera.edut.R.id.option_1).setIcon(co.valmera.edut.R.drawable.ic_chat_delete_new_white)
        }
        return true
    }

    /**
     * option_1 is the delete icon inflated in onCreateOptionsMenu.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        } else if (item.itemId == co.valmera.edut.R.id.option_1) {
            showDeleteConfirmation()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A positive answer calls presenter.deleteSession, whose result arrives in onLiveClassDeleted;
     * a negative answer changes nothing.
     */
    private fun showDeleteConfirmation() {

        ConfirmDialog2(this, 3, R.drawable.ic_delete_dialog, getString(R.string.remove_confirmation), getString(R.string.cancel_this_live_session_msg),getString(R.string.yes_remove)
            , object : ConfirmDialog2.ConfirmDialogListener {
                override fun onPositiveClick(requestCode: Int) {
                    presenter.deleteSession(sessionId)
                }
                override fun onNegativeClick(requestCode: Int) {

                }
            }
        ).show()
    }


    /**
     * Attaches the presenter before anything uses it. Only a new class fetches live details here;
     * in edit mode, loadSession runs at the end, and its response fetches details for the entity
     * stored on the server.
     */
    private fun setupScreen() {
        injectDependencies()
        if(!isEditing) presenter.fetchLiveDetails(entityId, entityType)
        presenter.setIsAgora(intent.getBooleanExtra("PARAM_IS_AGORA", false))
        whoCalledMe = intent.getStringExtra("PARAM_WHO_CALLED_ME") ?: ""
        // The schedule starts at the current time until a picker or a loaded session changes it.
        scheduleCalendar = Calendar.getInstance()
        setupToolbar()
        spinnerLiveStreaming.apply {
            adapter = ArrayAdapter<String>(this@AgoraLiveClassesActivity, R.layout.support_simple_spinner_dropdown_item, durationLabels).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
            // Also runs after the session responses call setSelection, so the chosen position
            // follows the loaded duration.
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    streamSelectedPos = position
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            }
        }
        // The button starts disabled until the watcher or a session response enables it.
        canGoLive = false
        goLive.setBackgroundColor( ContextCompat.getColor(this@AgoraLiveClassesActivity, R.color.grayE5))

        // One watcher serves both fields, and an identity check against each editableText tells
        // which one changed. Every change first disables the button, then enables it again if the
        // title and count are both non-empty, or for multi-course if the title alone is non-empty.
        // Example: multi-course with title "Algebra" enables it; clearing the title disables it.
        val textWatcher = object : TextWatcher {
            override fun afterTextChanged(charSequence: Editable?) {
                goLive.setBackgroundColor( ContextCompat.getColor(this@AgoraLiveClassesActivity, R.color.grayE5))
                canGoLive = false
                when {
                    charSequence === et_title.editableText -> {
                        if (totalStudents.text.toString().isNotEmpty() && charSequence?.length ?: 0 > 0) {
                            goLive.background = ContextCompat.getDrawable(this@AgoraLiveClassesActivity, R.drawable.bg_button_click_color_primary)
                            canGoLive = true
                        }else if(entityType == AppConstants.GroupType.MULTIPLE_COURSE.value){
                            if(charSequence?.length ?: 0 > 0) {
                                goLive.background =  ContextCompat.getDrawable(
                                    this@AgoraLiveClassesActivity,
                                    R.drawable.bg_button_click_color_primary
                                )
                                canGoLive = true
                            }
                        }
                    }

                    // A count change enables the button only when the title already has text.
                    charSequence === totalStudents.editableText -> {
                        when {
                            et_title.text.toString().isNotEmpty() && charSequence?.length ?: 0 > 0 -> {
                                goLive.background = ContextCompat.getDrawable(this@AgoraLiveClassesActivity, R.drawable.bg_button_click_color_primary)
                                canGoLive = true
                            }
                        }
                    }
                }
            }
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
        }
        totalStudents.addTextChangedListener(textWatcher)
        et_title.addTextChangedListener(textWatcher)

        llTimeSelector.setOnClickListener {
            onSelectDateTimeClicked()
        }

        // Shows the current time in the shared hour-minute-month format before any pick.
        tvTimeDisplay.text = DateUtils.formatDate(Calendar.getInstance().time, resources.getString(R.string.date_format_hour_minute_month_name))

        // Turning the switch on stamps scheduleTime with now and labels the button Schedule;
        // turning it off clears scheduleTime.
        switchToggleSchedule.setOnCheckedChangeListener{_, isChecked ->
            if(isChecked){
                isScheduled = 1
                scheduleTime = Calendar.getInstance().timeInMillis
                llScheduleLater.visibility = View.VISIBLE
                goLive.text = getString(R.string.schedule)
            }else {
                isScheduled = 0
                scheduleTime = null
                llScheduleLater.visibility = View.GONE
                goLive.text = getString(R.string.go_live_now)
            }
        }

        // Does nothing while canGoLive is false.
        goLive.setOnClickListener {
            if (canGoLive) {
                var studentCount: Long = 0
                // The typed count must not exceed the allowance: with totalStudentCount 50 and 60
                // typed, an alert is shown and nothing is sent. Non-numeric text leaves the count
                // at 0 and skips the check.
                if(entityType != AppConstants.GroupType.MULTIPLE_COURSE.value && ViewUtils.isNumeric(totalStudents.text.toString()) ) {
                    studentCount = totalStudents.text.toString().toLong()
                    if (totalStudentCount < studentCount) {
                        showAlert(R.string.students_greater)
                        return@setOnClickListener
                    }
                }
                val isWeb = if(switchToggleView.isChecked) 1 else 0
                // scheduleTime is always replaced from the calendar, even when the switch is off.
                // A past time is rejected only when isScheduled is 1.
                if(scheduleCalendar != null){
                    scheduleTime = scheduleCalendar!!.timeInMillis
                    if(scheduleCalendar!!.time.before(Calendar.getInstance().time) && isScheduled == 1){
                        showErrorMessage(getString(R.string.class_time_should_be_after_current) , true)
                        return@setOnClickListener
                    }
                }
                try {
                    val analyticsEventMap = HashMap<String, Any>()
                    analyticsEventMap["ACTION"] = "Batch go live done"
                    analyticsEventMap["batchId"] = entityId
                    analyticsEventMap["scheduleLive"] = entityId
                    analyticsEventMap["webAllowedLive"] = isWeb
                    analyticsEventMap["recordingWebLive"] = if (switchToggleView_web.isChecked) 1 else 0
                    analyticsEventMap["streamDurationInSeconds"] = durationSeconds[streamSelectedPos]
                    analyticsEventMap["isEdit"] = if (isEditing)  1  else 0
                    AnalyticsManager.logEvent(analyticsEventMap,this)
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                }
                val studentCountFinal = studentCount
                // Stays null except for multi-course, where it holds the selected course ids.
                var courseList: IntArray? = null
                if(entityType == AppConstants.GroupType.MULTIPLE_COURSE.value){
                    courseList = getSelectedCourseIds()
                }

                // A new class sends session id -1 right away; an edit first asks for confirmation
                // and sends sessionId.
                if (!isEditing) {
                    presenter.scheduleLive(courseList,entityId, entityType, et_title.text.toString(),
                        studentCountFinal,
                        durationSeconds[streamSelectedPos],
                            scheduleTime,
                            isScheduled,
                            isWeb,
                            isEditing,
                            -1, cb_send_sms.isChecked,
                            switchToggleView_web.isChecked)
                } else {
                    ConfirmDialog2(this, 3, R.drawable.ic_publish_dialog, getString(R.string.reschedule_confirmation), getString(R.string.reschedule_confirmation_msg),getString(R.string.yes_reschedule)
                        , object : ConfirmDialog2.ConfirmDialogListener {
                            override fun onPositiveClick(requestCode: Int) {
                                presenter.scheduleLive(courseList ,entityId, entityType, et_title.text.toString(), studentCountFinal,
                                    durationSeconds[streamSelectedPos],
                                    scheduleTime,
                                    isScheduled,
                                    isWeb,
                                    isEditing,
                                    sessionId, cb_send_sms.isChecked,
                                    switchToggleView_web.isChecked)
                            }
                            override fun onNegativeClick(requestCode: Int) {

                            }
                        }
                    ).show()
                }
            }
        }
        // Runs after the form is wired, so the response can fill the title, switches and spinner.
        if(isEditing){
            presenter.loadSession(sessionId)
        }
        // When the extra is present and reads as 0, the schedule switch is turned on, which also
        // runs its listener.
        if(intent.hasExtra("PARAM_IS_SCHEDULED") && intent.getIntExtra("PARAM_IS_SCHEDULED", 1) == 0){
            switchToggleSchedule.isChecked = true
        }
    }

    /**
     * Collects the ids of courses with isSelected == 1 and skips null ids; an empty selection
     * gives an empty array.
     */
    private fun getSelectedCourseIds(): IntArray {
        var list = ArrayList<Int>()
        for(model in selectedCourses){
            if( model.isSelected == 1){
                model.courseId?.let {
                    list.add(it)
                }
            }
        }
        return list.toIntArray()
    }

    /**
     * Not cancelable, so it closes only through its ok button.
     */
    private fun showAlert(message: Int) {
        val dialog = AlertDialog.Builder(
                this)
                .setCancelable(false)
                .setTitle("Alert!")
                .setMessage(message)
                .setPositiveButton("ok") { dialogInterface, i -> dialogInterface.dismiss() }
                .create()
        dialog.show()
    }

    /**
     * Must run before any presenter call; setupScreen calls it first.
     */
    private fun injectDependencies() {
        activityComponent.inject(this)
        presenter.onAttach(this)
    }

    /**
     * Null data fails the eligibility test, so the scheduled or go-live branch runs. Ineligible
     * results show a recharge snackbar when showRechargeButton is 1, otherwise a toast.
     */
    override fun onCreateSessionResponse(response: CreateLiveSessionResponseModel) {
        if(response.data?.isLiveClassEliglible == 0){
            if(response.data?.showRechargeButton == 1){
                showRechargeSnackbar(response.message)
            }else{
                showInfoToast(response.message)
            }
        }
        else if(isScheduled == 1){
            // Posts ClassEndedEvent on the application's handler before finishing.
            showErrorToast(getString(R.string.live_class_is_scheduled))
            (application as ValmeraApplication).cloudMessagingHandlerPrimary.post(ClassEndedEvent())
            finish()
        }
        else {
            // Copies the connection and display fields from the response into extras; null fields
            // are passed as null values.
            val intent = Intent(this, GoLiveActivity::class.java).apply {
                putExtra("EXTRA_USER_ID", response.data?.uid)
                putExtra("EXTRA_CHANNEL_NAME", response.data?.channelName)
                putExtra("EXTRA_APP_ID", response.data?.appId)
                putExtra("EXTRA_RTC_TOKEN", response.data?.agoraId)
                putExtra("EXTRA_RTM_TOKEN", response.data?.chatId)
                putExtra("EXTRA_LIVE_SESSION_ID", response.data?.liveSessionId)
                putExtra("EXTRA_TITLE", response.data?.title)
                putExtra("EXTRA_NAME", response.data?.tutorName)
                putExtra("EXTRA_DURATION", response.data?.expectedDuration)
                putExtra("EXTRA_IS_TUTOR", presenter.isTutor())
                putExtra("EXTRA_ENTITY_TYPE", response.data?.entityType)
                putExtra("EXTRA_ENTITY_ID", response.data?.entityId)
                putExtra("EXTRA_BATCH_CODE", response.data?.batchCode)
                putExtra("EXTRA_IS_LIVE_PRO", response.data?.showVideo)
                putExtra("EXTRA_SHOW_ASPECT_RATIO", response.data?.showAspectRatio)
                putExtra("EXTRA_SHOW_FACE_DETECTION", response.data?.showFaceDetection)
                putExtra("EXTRA_ORIENTATION_MODE", response.data?.orientationMode)
                putExtra("EXTRA_LOW_QUALITY", response.data?.lowQuality)
                putExtra("EXTRA_CAMERA_PROFILE_MOBILE",response.data?.cameraProfileMobile)
            }
            startActivity(intent)
            finish()
        }
    }

    /**
     * Fills the allowance views, then clamps the progress and updates the student limit.
     */
    override fun onLiveDataResponse(response: LiveDataResponseModel) {
        totalCredits.text = response.data?.durationAlloted
        timeLeft.text = response.data?.durationLeft
        var percentage = response.data?.percentage?.toString()?.toDoubleOrNull()?.toInt() ?: 0
        val data = response.data
        // Only multi-course classes show the recharge message here, and only when it is non-empty.
        if(data != null && entityType == AppConstants.GroupType.MULTIPLE_COURSE.value && data.rechargeMessage.isNotEmpty()){
            showRechargeSnackbar(data.rechargeMessage)
        }
        if (percentage !in 0..100) {
            percentage = 0
        }
        liveProgress.setProgress(percentage, true)
        // A null maxStudents keeps the previous limit.
        response.data?.maxStudents?.let {
            totalStudentCount = it
            updateStudentCountText()
        }
    }

    private fun updateStudentCountText() {
        tv_no_of_student.text = String.format(getString(R.string.go_live_with_n_students),totalStudentCount.toString())
    }

    /**
     * Returns RESULT_OK only in the reschedule path, then posts ClassEndedEvent and finishes.
     */
    override fun onLiveClassDeleted() {
        if(isRescheduling){
            setResult(Activity.RESULT_OK)
        }
        showErrorToast(getString(R.string.live_class_is_deleted))
        (application as ValmeraApplication).cloudMessagingHandlerPrimary.post(ClassEndedEvent())
        finish()
    }

    private fun hideFocusAndKeyboard() {
        et_title.clearFocus()
        totalStudents.clearFocus()
        hideKeyboard()
    }

    /**
     * Stays until dismissed. A null message shows empty text, and the action opens the recharge
     * screen with request code 9098, which onActivityResult answers by refetching live details.
     */
    private fun showRechargeSnackbar(message: String?) {
        val snackbar = Snackbar.make(findViewById<View>(R.id.llLayout), message ?: "", Snackbar.LENGTH_INDEFINITE)
        snackbar.setTextColor(ContextCompat.getColor(this, R.color.black))
        snackbar.setBackgroundTint(ContextCompat.getColor(this, R.color.color_CEE7F5))
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        snackbar.setAction(getString(R.string.recharge_now)) { startActivityForResult(Intent(this, SmsRechargeActivity::class.java).putExtra("live",true), 9098) }
        snackbar.show()
    }

    /**
     * Date and time are picked as a chain: the date listener opens the time picker. Dates before
     * today cannot be chosen; a time earlier today can still be picked and is caught later.
     */
    private fun onSelectDateTimeClicked() {
        hideFocusAndKeyboard()
        val datePicker = DatePickerDialogFragment()
        datePicker.setDate(
                scheduleCalendar!!.get(Calendar.YEAR),
                scheduleCalendar!!.get(Calendar.MONTH),
                scheduleCalendar!!.get(Calendar.DAY_OF_MONTH)
        )
        datePicker.setMinDate(Calendar.getInstance().timeInMillis)
        datePicker.setOnDateSetListener { year, month, dayOfMonth ->
            scheduleCalendar?.set(Calendar.YEAR, year)
            scheduleCalendar?.set(Calendar.MONTH, month)
            scheduleCalendar?.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            showTimePicker()

        }
        datePicker.show(supportFragmentManager, DatePickerDialogFragment.TAG)
    }

    private fun showTimePicker() {
        val timePicker = TimePickerDialog()
        timePicker.setTime(
                scheduleCalendar!!.get(Calendar.HOUR_OF_DAY),
                scheduleCalendar!!.get(Calendar.MINUTE),
                false
        )
        timePicker
                .setOnTimeSetListener { hour, minute ->
                    scheduleCalendar?.set(Calendar.HOUR_OF_DAY, hour)
                    scheduleCalendar?.set(Calendar.MINUTE, minute)
                    if(isRescheduling){
                        tv_update_schedule_time?.text = DateUtils.formatDate(scheduleCalendar?.time, resources.getString(R.string.date_format_hour_minute_month_name))
                    }else {
                        tvTimeDisplay?.text = DateUtils.formatDate(scheduleCalendar?.time, resources.getString(R.string.date_format_hour_minute_month_name))
                    }
                    // Only a warning; the go-live click repeats the check and blocks the request.
                    if (scheduleCalendar != null) {
                        if (scheduleCalendar!!.time.before(Calendar.getInstance().time)) {
                            showErrorMessage("Class time should be after current time !!", true)
                        }
                    }
                }
        timePicker.show(supportFragmentManager, TimePickerDialog.TAG)
    }

    /**
     * The reschedule path fills the multi-course form; the other path fills the single-session
     * form and then fetches live details.
     */
    override fun onLiveSessionResponse(response: LiveSessionResponse) {
        et_title.setText(response.title)

        if(isEditing && isRescheduling){
            totalStudentCount = response.expectedStudents ?: 0
            updateStudentCountText()
            isScheduled = 1
            scheduleTime = response.scheduleTime
            // A null scheduleTime gives epoch 0 as the date.
            val date = Calendar.getInstance().time
            date.time = scheduleTime ?: 0L
            scheduleCalendar?.time = date
            tv_update_schedule_time.text = DateUtils.formatDate(date, resources.getString(R.string.date_format_hour_minute_month_name))
            entityType = response.type ?: -1
            // Appends the session's courses to selectedCourses.
            response.courses?.let {
                for(course in it){
                    val liveCourseModel = LiveCourseModel()
                    liveCourseModel.name = course.name
                    liveCourseModel.courseId = course.id
                    liveCourseModel.subscribers = course.subscribers
                    liveCourseModel.isSelected = 1
                    selectedCourses.add(liveCourseModel)
                }
            }
            // Recomputes totalStudentCount as the sum of course subscribers, replacing the
            // expectedStudents value set above.
            updateSelectedCourses(selectedCourses,false)
            goLive.text = getString(R.string.update_schedule)
            goLive.background = ContextCompat.getDrawable(this, R.drawable.bg_button_click_color_primary)
            switchToggleView.isChecked = response.isWeb == 1
            switchToggleView_web.isChecked = response.showVideoOnWeb == 1
            canGoLive = true

        }
        else{
            // Setting the count runs the text watcher, which enables the button when the title is
            // already filled.
            totalStudents.setText((response.expectedStudents ?: 0).toString())
            // A change here runs the switch listener, which stamps now into scheduleTime; the
            // lines below then overwrite it with the stored time. Setting the same state again
            // does not run the listener.
            switchToggleSchedule.isChecked = response.isSchedule == 1
            if(switchToggleSchedule.isChecked) {
                scheduleTime = response.scheduleTime
                val date = Calendar.getInstance().time
                date.time = scheduleTime ?: 0L
                scheduleCalendar?.time = date
                tvTimeDisplay.text = DateUtils.formatDate(date, resources.getString(R.string.date_format_hour_minute_month_name))
            }
            switchToggleView.isChecked = response.isWeb == 1
            switchToggleView_web.isChecked = response.showVideoOnWeb == 1
            entityId = response.entityId ?: -1
            entityType = response.type ?: -1
            // If no duration matches, the spinner keeps its current position.
            for ((i, item) in durationSeconds.withIndex()) {
                if (response.expectedDuration != null && item == response.expectedDuration) {
                    spinnerLiveStreaming.setSelection(i)
                }
            }
            // Uses the entity id and type just read from the session, not from the launch extras.
            presenter.fetchLiveDetails(entityId, entityType)
        }
    }

    /**
     * Same flow as onLiveSessionResponse, for a response whose fields are read without null
     * fallbacks.
     */
    override fun onExistingSessionResponse(response: ExistingData) {
        et_title.setText(response.title)
        if(isEditing && isRescheduling){
            totalStudentCount = response.expectedStudents
            updateStudentCountText()
            isScheduled = 1
            scheduleTime = response.scheduleTime
            val date = Calendar.getInstance().time
            date.time = scheduleTime ?: 0L
            scheduleCalendar?.time = date
            tv_update_schedule_time.text = DateUtils.formatDate(date, resources.getString(R.string.date_format_hour_minute_month_name))
            entityType = response.type
            response.courses?.let {
                for(course in it){
                    val liveCourseModel = LiveCourseModel()
                    liveCourseModel.name = course.name
                    liveCourseModel.courseId = course.id
                    liveCourseModel.subscribers = course.subscribers
                    liveCourseModel.isSelected = 1
                    selectedCourses.add(liveCourseModel)
                }
            }
            updateSelectedCourses(selectedCourses,false)
            goLive.text = getString(R.string.update_schedule)
            goLive.background = ContextCompat.getDrawable(this, R.drawable.bg_button_click_color_primary)
            switchToggleView.isChecked = response.isWeb == 1
            switchToggleView_web.isChecked = response.showVideoOnWeb == 1
            canGoLive = true
        }else {
            totalStudents.setText(response.expectedStudents.toString())
            switchToggleSchedule.isChecked = response.isSchedule == 1
            if (switchToggleSchedule.isChecked) {
                scheduleTime = response.scheduleTime
                val date = Calendar.getInstance().time
                date.time = scheduleTime ?: 0L
                scheduleCalendar?.time = date
                tvTimeDisplay.text = DateUtils.formatDate(date, resources.getString(R.string.date_format_hour_minute_month_name))
            }
            switchToggleView.isChecked = response.isWeb == 1
            switchToggleView_web.isChecked = response.showVideoOnWeb == 1
            entityId = response.entityId
            entityType = response.type
            for ((i, item) in durationSeconds.withIndex()) {
                if (item == response.expectedDuration) {
                    spinnerLiveStreaming.setSelection(i)
                }
            }
            presenter.fetchLiveDetails(entityId, entityType)
        }
    }

    /**
     * Same outcome rules as onCreateSessionResponse, read from response.session, but a started
     * class opens LiveSessionActivity instead.
     */
    override fun onCreateDataResponse(response: CreateData) {
        if(response.session.isLiveClassEliglible == 0){
            if(response.session.showRechargeButton == 1){
                showRechargeSnackbar(response.message)
            }else{
                showInfoToast(response.message)
            }
        }
        else if(isScheduled == 1){
            showErrorToast(getString(R.string.live_class_is_scheduled))
            (application as ValmeraApplication).cloudMessagingHandlerPrimary.post(ClassEndedEvent())
            finish()
        }
        else {
            // The first flag is true only when the user model's type equals 3; whoCalledMe is
            // forwarded unchanged.
            startActivity(LiveSessionActivity.createIntent(this, presenter.getUserBaseModel().type == 3, response.session.liveSessionId.toString(), false, "0",whoCalledMe))
            finish()
        }
    }

    /**
     * Other request codes, and results other than RESULT_OK, are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == 9098 && resultCode == Activity.RESULT_OK) {
            presenter.fetchLiveDetails(entityId, entityType)
        }
        else if(requestCode == 101 && resultCode == Activity.RESULT_OK){
            // A null list leaves the current selection as it is; otherwise the picker's list
            // replaces it.
            data?.let {
                val list = it.getParcelableArrayListExtra<LiveCourseModel>("PARAM_COURSE_LIST")
                if(list != null) {
                    selectedCourses.clear()
                    selectedCourses.addAll(list)
                    updateSelectedCourses(list,true)
                }
            }
        }
    }

    /**
     * Shows up to three course names and sums the non-null subscriber counts into
     * totalStudentCount. With five courses the text is "A, B, C", the add label reads "+2 more"
     * and the add icon is hidden; the toast reports list.size - 1 courses added.
     */
    private fun updateSelectedCourses(list: ArrayList<LiveCourseModel>, shouldShowToast: Boolean) {
        val sb = StringBuilder()
        var studentCount = 0
        for ((index,liveCourseModel) in list.withIndex()) {
            if (index == 0) {
                sb.append(liveCourseModel.name)
            } else if (index < 3) {
                sb.append(", ").append(liveCourseModel.name)
            }
            val subCount = liveCourseModel.subscribers
            if (subCount != null) {
                studentCount += subCount
            }
        }
        totalStudentCount = studentCount
        updateStudentCountText()
        tv_selected_course.text = sb.toString().trim()
        if (list.size > 3) {
            tv_add_more_course.text = "+"+(list.size -3) +" more"
        } else tv_add_more_course.text = getString(R.string.add_more_courses)
        iv_add_more_course.visibility = ViewUtils.toVisibility(list.size <= 3)
        if (list.size > 1 && shouldShowToast) {
            Toast.makeText(this, getString(R.string.more_course_added, list.size - 1), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Every exit, from the toolbar or the system back key, goes through this confirm dialog; only
     * a confirm finishes the screen.
     */
    override fun onBackPressed() {
        val confirmOnFragmentExit = ConfirmDialog.newInstance(getString(R.string.cancel), getString(R.string.exit), getString(R.string.are_you_sure_want_to_exit_msg), null)
        confirmOnFragmentExit.setListener(object : DialogCallbacks.ConfirmDialogListener {
            override fun onCancel() {
                confirmOnFragmentExit.dismiss()
            }

            override fun onConfirm() {
                finish()
                confirmOnFragmentExit.dismiss()
            }
        })
        confirmOnFragmentExit.show(supportFragmentManager, "EXIT")

    }

    override fun getBaseDelegate(): BaseViewModel? {
return null
    }
}

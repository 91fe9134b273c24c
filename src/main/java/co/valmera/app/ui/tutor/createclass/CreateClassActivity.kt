/*
 * Lets a user add a class schedule to an existing batch. The caller passes the batch code, ids and
 * owner in the intent; the user toggles weekdays, sets start and end times for each timing, and
 * picks a subject and a faculty. The injected presenter is attached first and loads the batch's
 * subjects and details. It holds the subject and faculty lists and selections, which picker
 * results write and validation reads. The day chips and DayAdapter share state through toggleDay,
 * which rebuilds the adapter's day set on each tap. Done validates the choices, asks the presenter
 * to add the class, and on success returns the days to the caller with RESULT_OK.
 */
package co.valmera.app.ui.tutor.createclass

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import co.valmera.app.data.analytics.AnalyticsManager
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.days.Day
import co.valmera.app.data.model.days.DayV2
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.utils.TimePickerDialog
import co.valmera.app.ui.tutor.createbatch.selectitem.SelectActivity
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.ErrorLogger
import co.valmera.edut.R
import kotlinx.android.synthetic.main.activity_create_class.*
import javax.inject.Inject

class CreateClassActivity : BaseActivity(), CreateClassView, DayAdapter.DayListener {

    @Inject
    lateinit var presenter: UpdateClassPresenter<CreateClassView>

    private lateinit var batchCode: String

    /**
     * Each id defaults to -1, which is also the sentinel onCreate treats as a missing intent
     * extra.
     */
    private var courseId = -1
    private var batchId: Int = -1
    private var batchOwnerId: Int = -1
    private var batchOwnerUid: Int = -1
    private var batchOwnerName: String = ""

    /**
     * Null until setupDaysList runs, so callers use safe calls.
     */
    private var daysAdapter: DayAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_class)
        setSupportActionBar(toolbar)
        // The presenter is attached before the intent checks, so the early finish path still has
        // an attached presenter for onDestroy to detach.
        setupPresenter()

        // Batch code, batch id and course id are required; an id equal to -1 counts as absent.
        if (intent == null || intent.getStringExtra("PARAM_BATCH_CODE") == null
                || intent.getIntExtra("PARAM_BATCH_ID", -1) == -1
                || intent.getIntExtra("PARAM_COURSE_ID", -1) == -1) {
            showMessage("Error in displaying Batch !!")
            finish()
            return
        }

        batchCode = intent.getStringExtra("PARAM_BATCH_CODE")!!
        batchId = intent.getIntExtra("PARAM_BATCH_ID", -1)
        courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
        batchOwnerId = intent.getIntExtra("PARAM_BATCH_OWNER_ID", -1)
        batchOwnerName = intent.getStringExtra("PARAM_BATCH_OWNER_NAME")!!
        batchOwnerUid = intent.getIntExtra("PARAM_BATCH_OWNER_UID", -1)

        // Both loads are async presenter calls whose results come back through showSubjects and
        // showFaculties.
        presenter.fetchSubjectsForBatch(batchId)
        presenter.loadBatchDetails(batchCode, batchOwnerUid, batchOwnerName)

        setupDaysList()
    }

    /**
     * Updates the label only when the presenter already has a selection, leaving the placeholder
     * text otherwise.
     */
    override fun showSubjects() {
        if (presenter.selectedSubject != null) {
            tv_select_subject.text = presenter.selectedSubject?.name
            tv_select_subject.setTextColor(resources.getColor(R.color.color_DE000000))
        }
    }

    override fun showFaculties() {
        if (presenter.selectedFaculty != null) {
            tv_select_faculty.text = presenter.selectedFaculty?.name
            tv_select_faculty.setTextColor(resources.getColor(R.color.color_DE000000))
        }
    }

    override fun showLoadError() {
    }

    override fun showClassUpdated() {
    }

    /**
     * Returns null because this screen works through the injected presenter, not a BaseViewModel.
     */
    override fun getBasePresenter(): BaseViewModel? {
        return null
    }

    private fun setupPresenter() {
        activityComponent.inject(this)
        presenter.onAttach(this)
    }

    /**
     * Only a valid form is sent; the presenter reports success through showClassAdded.
     */
    fun onDoneClicked() {
        if (validateSelections()) {
            daysAdapter?.getDays()?.let { presenter.addClass(it, batchId) }
        }
    }

    /**
     * Checks in order: at least one day, valid timings, then subject and faculty together,
     * stopping at the first failure with a message. A subject with id 3 and no faculty gives
     * "Select faculty". A faculty with no subject gives "Select subject". Neither selected gives
     * the combined prompt.
     */
    private fun validateSelections(): Boolean {

        val daysList : ArrayList<DayV2> = daysAdapter?.getDays() ?: ArrayList()
        if (daysList.size < 1) {
            showMessage("Select at least one day for Class")
            return false
        }

        if (!isTimingValid(daysList)) {
            showMessage(getString(R.string.batch_time_invalid))
            return false
        }

        if (presenter.selectedSubject != null && presenter.selectedSubject!!.id > -1) {
            if (presenter.selectedFaculty == null || presenter.selectedFaculty!!.id < 0) {
                showMessage("Select faculty")
                return false
            }
        } else if (presenter.selectedFaculty != null && presenter.selectedFaculty!!.id > -1) {
            showMessage("Select subject")
            return false
        } else {
            showMessage("Please select subject and faculty")
            return false
        }

        return true
    }

    /**
     * The analytics call is wrapped so that a tracking failure is only logged and cannot stop the
     * result from being returned.
     */
    override fun showClassAdded() {
        try {
            val bundle = HashMap<String, Any>()
            bundle["ACTION"] = "Batch timing saved"
            bundle["batchId"] = batchId
            bundle["batchCode"] = batchCode
            AnalyticsManager.instance.trackEvent(bundle, this)
        } catch (ex: Exception) {
            ErrorLogger.logError(ex)
        }
        Toast.makeText(this, "Class Created Successfully", Toast.LENGTH_SHORT).show()
        val resultIntent = Intent()
        // The caller receives the adapter's day list, with its timings, under PARAM_DAYS.
        resultIntent.putExtra("PARAM_DAYS", daysAdapter?.getDays())
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Only timings of selected days are checked. A timing is rejected when end equals start or is
     * earlier than start. For example, a start of 10:00:00 with an end of 09:30:00 fails. An empty
     * list is invalid, and a selected day with no timings passes.
     */
    private fun isTimingValid(daysList: ArrayList<DayV2>): Boolean {

        if (daysList.size > 0)
            for (day in daysList) {

                for (timing in day.timingList) {

                    if (day.isSelected)
                        if (timing.dayStartTime == timing.dayEndTime
                                || DateUtils.parseTime(timing.dayEndTime).before(DateUtils.parseTime(timing.dayStartTime)))
                            return false
                }
            }
        else
            return false

        return true
    }

    /**
     * The adapter starts empty; days enter it only through toggleDay.
     */
    private fun setupDaysList() {

        daysAdapter = DayAdapter(arrayListOf(), this)
        rv_days.adapter = daysAdapter

        setupDayClickListeners()
    }

    private fun setupDayClickListeners() {

        // Day numbers run 0 for Sunday through 6 for Saturday and must match the cases in
        // toggleDay.
        sunText.setOnClickListener { _ -> toggleDay(0, AppConstants.DayText.SUNDAY.dayString) }
        monText.setOnClickListener { _ -> toggleDay(1, AppConstants.DayText.MONDAY.dayString) }
        tueText.setOnClickListener { _ -> toggleDay(2, AppConstants.DayText.TUESDAY.dayString) }
        wedText.setOnClickListener { _ -> toggleDay(3, AppConstants.DayText.WEDNESDAY.dayString) }
        thusText.setOnClickListener { _ -> toggleDay(4, AppConstants.DayText.THURSDAY.dayString) }
        friText.setOnClickListener { _ -> toggleDay(5, AppConstants.DayText.FRIDAY.dayString) }
        satText.setOnClickListener { _ -> toggleDay(6, AppConstants.DayText.SATURDAY.dayString) }

        // Both pickers share request code 1234; onActivityResult tells them apart by the add
        // option type extra that SelectActivity returns.
        ll_select_subject.setOnClickListener {
            val intent = Intent(this, SelectActivity::class.java)
            intent.putParcelableArrayListExtra("param_selectable_list", presenter.subjects)
            intent.putExtra("param_selected_item", presenter.selectedSubject as Parcelable?)
            intent.putExtra("param_add_option_type", AppConstants.ADD_OPTION_TYPE.Subject)
            intent.putExtra("param_add_option_id", batchId)
            intent.putExtra("PARAM_ADD_SUBJECT_KEY", "batchId")
            intent.putExtra("PARAM_COURSE_KEY", courseId)
            startActivityForResult(intent, 1234)
        }

        ll_select_faculty.setOnClickListener {
            val intent = Intent(this, SelectActivity::class.java)
            intent.putParcelableArrayListExtra("param_selectable_list", presenter.faculties)
            intent.putExtra("param_selected_item", presenter.selectedFaculty as Parcelable?)
            intent.putExtra("param_add_option_type", AppConstants.ADD_OPTION_TYPE.Faculty)
            // Unlike the subject picker, which passes batchId and the course id, the faculty
            // picker passes the batch code as its add option id.
            intent.putExtra("param_add_option_id", batchCode)
            startActivityForResult(intent, 1234)
        }

        b_done.setOnClickListener { onDoneClicked() }

        // A day preselected by the caller is toggled on only when both extras are present, the
        // number is not -1 and the text is not empty.
        if (intent.hasExtra("PARAM_DAY_SELECTED") && intent.hasExtra("PARAM_DAY_SELECTED_STR")) {

            val dayNumber = intent.getIntExtra("PARAM_DAY_SELECTED", -1)
            val dayText = intent.getStringExtra("PARAM_DAY_SELECTED_STR") ?: ""

            if (dayNumber != -1 && !TextUtils.isEmpty(dayText)) {
                toggleDay(dayNumber, dayText)
            }
        }
    }

    /**
     * The adapter's days are rebuilt into a map keyed by day number, so a day is either removed
     * (chip styled white) or added as a new selected DayV2 (chip styled highlighted). Removing a
     * day discards its timings; adding it again starts fresh. For a number outside 0 to 6, no chip
     * matches, and the days are written back unchanged.
     */
    private fun toggleDay(dayNumber: Int, dayStr: String) {

        val daysList = daysAdapter?.getDays()
        var sundayText: TextView? = null
        val dayMap = hashMapOf<Int, DayV2>()

        when (dayNumber) {
            0 -> sundayText = sunText
            1 -> sundayText = monText
            2 -> sundayText = tueText
            3 -> sundayText = wedText
            4 -> sundayText = thusText
            5 -> sundayText = friText
            6 -> sundayText = satText
        }

        daysList?.forEach {
            dayMap[it.dayNumber] = it
        }

        sundayText?.let {
            val context: Context = this
            val textBackground: Drawable? = ErrorLogger.getDrawable(R.drawable.shape_circle_filled_white, context)

            if (dayMap.containsKey(dayNumber)) {
                dayMap.remove(dayNumber)
                it.setTextColor(ContextCompat.getColor(context, R.color.color_DE000000))
                it.setBackgroundDrawable(ErrorLogger.getDrawable(R.drawable.shape_circle_filled_white, context))
            } else {
                dayMap[dayNumber] = DayV2(dayStr, dayNumber, true)
                it.setTextColor(ContextCompat.getColor(context, R.color.white))
                it.setBackgroundDrawable(ErrorLogger.getDrawable(R.drawable.shape_circle_filled_white_blue, context))
            }
        }
        daysAdapter?.setDays(dayMap.values)
    }

    /**
     * Here hourOfDay is used as the index into the day's timingList, and adapterPosition is the
     * row to refresh after the change.
     */
    override fun onTimingChanged(day: DayV2, hourOfDay: Int, adapterPosition: Int, isStartDate: Boolean) {

        val timing = day.timingList[hourOfDay]

        val timeStr = if (isStartDate) timing.dayStartTime else timing.dayEndTime

        val hour = Day.getHour(timeStr)
        val minute = Day.getMinute(timeStr)

        val dialog = TimePickerDialog()
        dialog.setTime(hour, minute, false)
        // The picked time is stored as hours:minutes:00 into the same timing's start or end field,
        // matching the format that isTimingValid parses.
        dialog.setOnTimeSetListener { hourOfDay1, minute1 ->
            val time = "${DateUtils.padTwoDigits(hourOfDay1.toString())}:${DateUtils.padTwoDigits(minute1.toString())}:00"
            if (isStartDate) {
                day.timingList[hourOfDay].dayStartTime = time
            } else {
                day.timingList[hourOfDay].dayEndTime = time
            }
            daysAdapter?.updateDay(day, adapterPosition)
        }

        dialog.show(supportFragmentManager, TimePickerDialog.TAG)
    }

    /**
     * On OK the returned list, selection and label replace the current ones. On cancel only the
     * returned list is kept, and the existing selection stays.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1234) {
            val addType = data?.getSerializableExtra("param_add_option_type") as AppConstants.ADD_OPTION_TYPE
            when (resultCode) {
                Activity.RESULT_OK -> {
                    if (addType == AppConstants.ADD_OPTION_TYPE.Subject) {
                        presenter.subjects = data.getParcelableArrayListExtra("param_selectable_list") ?: arrayListOf()
                        presenter.selectedSubject = data.getParcelableExtra("param_selected_item")
                        tv_select_subject.text = presenter.selectedSubject?.name
                        tv_select_subject.setTextColor(resources.getColor(R.color.color_DE000000))
                    } else if (addType == AppConstants.ADD_OPTION_TYPE.Faculty) {
                        presenter.faculties = data.getParcelableArrayListExtra<NameId>("param_selectable_list") ?: arrayListOf()
                        presenter.selectedFaculty = data.getParcelableExtra("param_selected_item")
                        tv_select_faculty.text = presenter.selectedFaculty?.name
                        tv_select_faculty.setTextColor(resources.getColor(R.color.color_DE000000))
                    }
                }
                Activity.RESULT_CANCELED -> {
                    if (addType == AppConstants.ADD_OPTION_TYPE.Subject) {
                        presenter.subjects = data.getParcelableArrayListExtra("param_selectable_list") ?: arrayListOf()
                    } else if (addType == AppConstants.ADD_OPTION_TYPE.Faculty) {
                        presenter.faculties = data.getParcelableArrayListExtra<NameId>("param_selectable_list") ?: arrayListOf()
                    }
                }
            }
        }
    }

    /**
     * The day is already in the adapter, so toggleDay removes it and resets its chip; a null day
     * text is ignored.
     */
    override fun onDayRemoved(dayNumber: Int, dayStr: String?) {
        dayStr?.let {
            toggleDay(dayNumber, dayStr)
        }
    }

    companion object {}

    /**
     * Detaches before super so the presenter no longer calls back into a destroyed view.
     */
    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }
}

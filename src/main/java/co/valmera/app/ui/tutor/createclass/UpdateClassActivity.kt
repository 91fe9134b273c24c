/*
 * Lets a tutor edit one existing class timing: its subject, faculty, start time and end time.
 * Launch extras seed the fields, and the injected presenter holds the current choices and option
 * lists. SelectActivity is opened to pick a subject or faculty, and its result is written back
 * into the presenter and the labels. The presenter must be attached before any extra is read,
 * because reading them starts loading subjects and batch details. Done checks the time range and
 * both selections before asking the presenter to update, and showClassUpdated returns RESULT_OK
 * and closes the screen.
 */
package co.valmera.app.ui.tutor.createclass

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.MenuItem
import android.widget.Toast
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.batch.overview.Timing
import co.valmera.app.data.model.days.Day
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.utils.TimePickerDialog
import co.valmera.app.ui.tutor.createbatch.selectitem.SelectActivity
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DateUtils
import co.valmera.edut.R
import kotlinx.android.synthetic.main.activity_update_class.*
import java.util.ArrayList
import javax.inject.Inject

class UpdateClassActivity : BaseActivity(), CreateClassView {

    companion object

    private lateinit var timing: Timing
    private lateinit var batchCode: String
    /**
     * -1 marks a value that was not supplied; setData rejects any launch without a batch id and a
     * course id.
     */
    private var batchId: Int = -1
    private var courseId: Int = -1

    /**
     * The owner fields are optional extras and stay -1 when absent; they are only passed on to
     * loadBatchDetails.
     */
    private var batchOwnerId: Int = -1
    private var batchOwnerUid: Int = -1
    private var batchOwnerName = ""

    private val selectedDays = ArrayList<Day>()

    /**
     * Read by validateInputs, which hands its days to isValidTimeRange.
     */
    private var adapter: DaysAdapter? = null

    @Inject
    lateinit var presenter: UpdateClassPresenter<CreateClassView>

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_class)
        setSupportActionBar(toolbar)
        // Must run before setData, which calls the presenter at once; the lateinit presenter is
        // only set by this injection.
        setupPresenter()
        setData()

    }

   private fun setData(){
       // Batch code, timing, batch id and course id must all be present; if any one is missing,
       // the error toast shows and the screen closes without loading anything.
       if (intent != null && intent.getStringExtra("PARAM_BATCH_CODE") != null && intent.getParcelableExtra<Parcelable>("PARAM_TIMING") != null && intent.getIntExtra("PARAM_BATCH_ID", -1) != -1 && intent.getIntExtra("PARAM_COURSE_ID", -1) != -1) {
           batchCode = intent.getStringExtra("PARAM_BATCH_CODE")!!
           batchId = intent.getIntExtra("PARAM_BATCH_ID", -1)
           courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
           timing = intent.getParcelableExtra("PARAM_TIMING")!!
           batchOwnerId = intent.getIntExtra("PARAM_BATCH_OWNER_ID", -1)
           batchOwnerUid = intent.getIntExtra("PARAM_BATCH_OWNER_UID", -1)
           batchOwnerName = intent.getStringExtra("PARAM_BATCH_OWNER_NAME")!!
           // Loading starts before the listeners and views are set up; the views are filled from
           // the timing extra, not from these loads.
           presenter.fetchSubjectsForBatch(batchId)
           presenter.loadBatchDetails(batchCode, batchOwnerUid, batchOwnerName)
           setupClickListeners()
           populateViews()
       } else {
           showToast("Error while updating Batch !!")
           finish()
       }
   }

    private fun populateViews(){
        // The timing's subject and faculty are wrapped as NameId so the presenter holds them like
        // a picked item. A null name shows as "TEMP", but the id is kept, so validation still
        // passes when that id is 0 or more.
        val subject = NameId()
        subject.name = timing.subjectName ?: "TEMP"
        subject.id = timing.subjectId
        presenter.setSelectedSubject(subject)

        val subject02 = NameId()
        subject02.name = timing.facultyName ?: "TEMP"
        subject02.id = timing.facultyId
        presenter.setSelectedFaculty(subject02)

        presenter.startTime = timing.start
        presenter.endTime = timing.end

        tv_select_subject.text = presenter.getSelectedSubject()?.name
        tv_select_subject.setTextColor(resources.getColor(R.color.color_DE000000))

        tv_select_faculty.text = presenter.getSelectedFaculty()?.name
        tv_select_faculty.setTextColor(resources.getColor(R.color.color_DE000000))

        // An empty time leaves the label at its layout default, while the presenter still holds
        // the empty string.
        if(!TextUtils.isEmpty(timing.start)){
            tv_start_date.text = DateUtils.formatTime(presenter.startTime)
        }
        if(!TextUtils.isEmpty(timing.end)){
            tv_end_date.text = DateUtils.formatTime(presenter.endTime)
        }
    }

    private fun setupClickListeners() {
        // Both pickers share request code 1234, and onActivityResult tells them apart by the
        // option type that comes back. Subject picking sends the batch id and course id; faculty
        // picking sends the batch code.
        ll_select_subject.setOnClickListener {
            val intent = Intent(this@UpdateClassActivity, SelectActivity::class.java)
            intent.putParcelableArrayListExtra("param_selectable_list", presenter.subjects)
            intent.putExtra("param_selected_item", presenter.getSelectedSubject() as Parcelable?)
            intent.putExtra("param_add_option_type", AppConstants.ADD_OPTION_TYPE.Subject)
            intent.putExtra("param_add_option_id", batchId)
            intent.putExtra("PARAM_ADD_SUBJECT_KEY", "batchId")
            intent.putExtra("PARAM_COURSE_KEY", courseId)
            startActivityForResult(intent, 1234)
        }

        ll_select_faculty.setOnClickListener {
            val intent = Intent(this@UpdateClassActivity, SelectActivity::class.java)
            intent.putParcelableArrayListExtra("param_selectable_list", presenter.faculties)
            intent.putExtra("param_selected_item", presenter.getSelectedFaculty() as Parcelable?)
            intent.putExtra("param_add_option_type", AppConstants.ADD_OPTION_TYPE.Faculty)
            intent.putExtra("param_add_option_id", batchCode)
            startActivityForResult(intent, 1234)
        }

        b_done.setOnClickListener {
            onDoneClicked()
        }

        ll_start_date.setOnClickListener {
            showStartTimePicker()
        }

        ll_end_date.setOnClickListener {
            showEndTimePicker()
        }
    }

    private fun showStartTimePicker() {
        hideKeyboard()
        val picker = TimePickerDialog()
        // The dialog opens on the stored start time, and the chosen time is stored as an
        // hour:minute:00 string, which is the form formatTime and parseTime are given.
        picker.setTime(Day.getHour(presenter.startTime), Day.getMinute(presenter.startTime), false)
        picker.setOnTimeSetListener { hour, minute ->
            val time = "${DateUtils.padZero(hour.toString())}:${DateUtils.padZero(minute.toString())}:00"
            presenter.startTime = time
            val formattedTime = DateUtils.formatTime(time)
            tv_start_date.text = formattedTime
        }
        picker.show(supportFragmentManager, TimePickerDialog.TAG)
    }

    private fun showEndTimePicker() {
        hideKeyboard()
        val picker = TimePickerDialog()
        // Works the same way as the start picker, for the end time.
        picker.setTime(Day.getHour(presenter.endTime), Day.getMinute(presenter.endTime), false)
        picker.setOnTimeSetListener { hour, minute ->
            val time = "${DateUtils.padZero(hour.toString())}:${DateUtils.padZero(minute.toString())}:00"
            presenter.endTime = time
            val formattedTime = DateUtils.formatTime(time)
            tv_end_date.text = formattedTime
        }
        picker.show(supportFragmentManager, TimePickerDialog.TAG)
    }

    private fun setupPresenter() {
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    fun onDoneClicked() {
        // Uses the id and batch id of the timing passed in, not the batchId extra.
        if (validateInputs()) presenter.updateClass(timing.id, timing.batchId)
    }

    private fun validateInputs(): Boolean {
        // Checks run in order: time range, subject, faculty. The first failure shows its toast and
        // stops. A null selection or an id below 0 counts as not chosen.
        val days = adapter?.getDays()
        if (!isValidTimeRange(days)) {
            showToast(getString(R.string.batch_time_invalid))
            return false
        }
        if ((presenter.getSelectedSubject()?.id ?: -1) < 0) {
            showToast("Select subject")
            return false
        }
        if ((presenter.getSelectedFaculty()?.id ?: -1) < 0) {
            showToast("Select faculty")
            return false
        }
        return true
    }

    // Only the class start and end times are checked; the day list is not used.
    private fun isValidTimeRange(list: ArrayList<Day>?): Boolean {
        // Equal times fail, e.g. "10:00:00" to "10:00:00". An end before the start also fails,
        // e.g. start "10:00:00" with end "09:30:00", so a class cannot run past midnight.
        if(presenter.startTime == presenter.endTime)
            return false
        if (DateUtils.parseTime(presenter.endTime).before(DateUtils.parseTime(presenter.startTime)))
            return false
        return true
    }

    override fun showLoadError() {

    }

    override fun showClassAdded() {

    }
    override fun showClassUpdated() {
        Toast.makeText(this,"Class Updated Successfully",Toast.LENGTH_SHORT).show()
        // The empty result intent only tells the caller that the update succeeded.
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    override fun showSubjects() {
    }

    override fun showFaculties() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1234) {
            // Both results copy the returned list back, or an empty list if none came back. Only
            // RESULT_OK also replaces the selection and its label.
            val type = data!!.getSerializableExtra("param_add_option_type") as AppConstants.ADD_OPTION_TYPE
            when (resultCode) {
                Activity.RESULT_CANCELED -> {
                    if (type == AppConstants.ADD_OPTION_TYPE.Subject) {
                        presenter.subjects = data.getParcelableArrayListExtra("param_selectable_list") ?: ArrayList()
                    } else if (type == AppConstants.ADD_OPTION_TYPE.Faculty) {
                        presenter.faculties = data.getParcelableArrayListExtra("param_selectable_list") ?: ArrayList()
                    }
                }
                Activity.RESULT_OK -> if (type == AppConstants.ADD_OPTION_TYPE.Subject) {
                    presenter.subjects = data.getParcelableArrayListExtra("param_selectable_list") ?: ArrayList()
                    presenter.setSelectedSubject(data.getParcelableExtra("param_selected_item"))
                    tv_select_subject!!.text = presenter.getSelectedSubject()?.name
                    tv_select_subject!!.setTextColor(resources.getColor(R.color.color_DE000000))
                } else if (type == AppConstants.ADD_OPTION_TYPE.Faculty) {
                    presenter.faculties = data.getParcelableArrayListExtra("param_selectable_list") ?: ArrayList()
                    presenter.setSelectedFaculty(data.getParcelableExtra("param_selected_item"))
                    tv_select_faculty!!.text = presenter.getSelectedFaculty()?.name
                    tv_select_faculty!!.setTextColor(resources.getColor(R.color.color_DE000000))
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow closes the screen without setting a result.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getToolbarConfig(): BaseViewModel? {
        return null
    }

    override fun onDestroy() {
        // Detaching here means the presenter stops holding this activity once it is destroyed.
        presenter.onDetach()
        super.onDestroy()
    }
}

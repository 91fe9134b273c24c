/*
 * The timing and recipients step of the test wizard. It keeps the start day and the start time of
 * day in two separate Calendars, edits them with date and time pickers, and redraws both labels
 * after each change. Student picks come back from AssignTestToStudentsActivity through
 * onActivityResult. They are written into the test along with a count that drives the recipients
 * label. The Assign button pushes the day, time and SMS choices to the host's TimingsListener and
 * then asks it to save.
 */
package co.valmera.app.ui.tutor.createtest.testtimings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.ui.common.utils.DatePickerDialogFragment
import co.valmera.app.ui.common.utils.TimePickerDialog
import co.valmera.app.ui.tutor.createtest.assignTest.AssignTestToStudentsActivity
import co.valmera.app.utils.DateUtils
import co.valmera.edut.R
import java.util.Calendar

/**
 * The wizard's last step: the test's date and time, the students it goes to (all of the batch
 * unless picked in AssignTestToStudentsActivity) and the SMS choice; "Assign" saves the test.
 */
class TestTimingsFragment : Fragment() {

    interface TimingsListener {
        fun saveTest()
        fun setNumberOfAttempts(numberOfAttempts: Long)
        fun setStartDate(dateCalendar: Calendar)
        fun setStartTime(timeCalendar: Calendar)
        fun setStartTimeOnly(startTimeCalendar: Calendar)
        fun setEndTime(endTimeCalendar: Calendar)
        fun setResultCheck(resultCheck: Int)
        fun setResultTime(resultTimeCalendar: Calendar)
        fun setSendSms(sendSms: Boolean)
        fun setResultSms(resultSms: Boolean)
    }

    private var listener: TimingsListener? = null
    /**
     * Set in onViewCreated from the arguments and changed by the student result. Because it is
     * lateinit, nothing may read it before the view exists.
     */
    private lateinit var test: TestBaseModel
    private lateinit var date: Calendar
    private lateinit var time: Calendar
    private var studentCount: Int = 0
    private var firstStudent: String? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? TimingsListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_test_timings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        test = args.getParcelable(ARG_TEST) ?: TestBaseModel()
        val batch = args.getParcelable<BatchBaseModel>(ARG_BATCH)
        // Tomorrow at 10:00 unless the wizard kept a choice.
        date = args.getSerializable(ARG_START_DATE) as? Calendar
                ?: Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        // Only the hour and minute of time are set or shown here; its day stays whatever it was
        // created with.
        time = args.getSerializable(ARG_START_TIME) as? Calendar
                ?: Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 10); set(Calendar.MINUTE, 0) }
        val dateView = view.findViewById<TextView>(R.id.tv_date)
        val timeView = view.findViewById<TextView>(R.id.tv_time)
        showTimes(dateView, timeView)

        dateView.setOnClickListener {
            val picker = DatePickerDialogFragment()
            picker.setDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))
            picker.setMinDate(System.currentTimeMillis() - 1000)
            picker.setOnDateSetListener { y, m, d ->
                date.set(y, m, d)
                showTimes(dateView, timeView)
            }
            picker.show(childFragmentManager, DatePickerDialogFragment.TAG)
        }
        timeView.setOnClickListener {
            val picker = TimePickerDialog()
            picker.setTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), false)
            // Only hour and minute change; seconds and milliseconds stay as they were when time
            // was created.
            picker.setOnTimeSetListener { h, m ->
                time.set(Calendar.HOUR_OF_DAY, h)
                time.set(Calendar.MINUTE, m)
                showTimes(dateView, timeView)
            }
            picker.show(childFragmentManager, TimePickerDialog.TAG)
        }
        showStudents(view)
        view.findViewById<View>(R.id.ll_students).setOnClickListener {
            // The batch's code is preferred over the test's own. The current all-selected flag and
            // any id lists are sent so the picker opens with them.
            val intent = Intent(requireContext(), AssignTestToStudentsActivity::class.java)
                    .putExtra("PARAM_BATCH_CODE", batch?.batchCode ?: test.batchCode)
                    .putExtra("PARAM_IS_ALL_SELECTED", test.isAllSelected)
            test.selectedIds?.let { intent.putIntegerArrayListExtra("PARAM_SELECTED_IDS", it) }
            test.unselectedIds?.let { intent.putIntegerArrayListExtra("PARAM_UNSELECTED_IDS", it) }
            startActivityForResult(intent, REQ_CODE_STUDENTS)
        }
        val sendSms = view.findViewById<CheckBox>(R.id.cb_send_sms)
        // The checkbox starts from the test's sendSMS value and is read only when Assign is
        // pressed.
        sendSms.isChecked = test.sendSMS
        view.findViewById<Button>(R.id.b_assign).setOnClickListener {
            // The setters run before saveTest so the host has the current day, time and SMS
            // choices when it saves. The result-SMS flag is always sent as false from here.
            listener?.setStartDate(date)
            listener?.setStartTime(time)
            listener?.setSendSms(sendSms.isChecked)
            listener?.setResultSms(false)
            listener?.saveTest()
        }
    }

    private fun showTimes(dateView: TextView, timeView: TextView) {
        // Each label reads only its own Calendar; a time of 14:30 shows as 02:30 PM.
        dateView.text = DateUtils.formatDate(date.time, "dd MMM yyyy")
        timeView.text = DateUtils.formatDate(time.time, "hh:mm a")
    }

    private fun showStudents(view: View) {
        view.findViewById<TextView>(R.id.tv_students).text = when {
            // With neither id list set, the label says all students. Otherwise, firstStudent with
            // a studentCount of 5 gives student_and_others with the name and 4. A lone name shows
            // as it is, and with no name only the count is shown.
            test.selectedIds == null && test.unselectedIds == null -> getString(R.string.all_students)
            firstStudent != null && studentCount > 1 -> getString(R.string.student_and_others, firstStudent, studentCount - 1)
            firstStudent != null -> firstStudent
            else -> getString(R.string.n_students, studentCount)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or data-less results leave the test and the label untouched.
        if (requestCode == REQ_CODE_STUDENTS && resultCode == Activity.RESULT_OK && data != null) {
            // A missing flag keeps the old value, while missing id lists come back null and clear
            // the earlier ones.
            test.isAllSelected = data.getIntExtra("PARAM_IS_ALL_SELECTED", test.isAllSelected)
            test.selectedIds = data.getIntegerArrayListExtra("PARAM_SELECTED_IDS")
            test.unselectedIds = data.getIntegerArrayListExtra("PARAM_UNSELECTED_IDS")
            firstStudent = data.getStringExtra("FIRST_SELECTED_STUDENT")
            val total = data.getIntExtra("PARAM_STUDENT_COUNT", 0)
            // With everyone selected, the count is the total minus the exclusions: 30 students
            // with 4 unselected gives 26. Otherwise it is the number of selected ids, or 0 if
            // there are none.
            studentCount = if (test.isAllSelected == 1) total - (test.unselectedIds?.size ?: 0) else test.selectedIds?.size ?: 0
            // The result can arrive while no view exists; then only the fields change.
            view?.let { showStudents(it) }
        }
    }

    companion object {
        const val TAG = "TestTimingsFragment"
        /**
         * Request code that marks the student picker's result in onActivityResult.
         */
        private const val REQ_CODE_STUDENTS = 7311
        private const val ARG_BATCH = "param_batch"
        private const val ARG_TEST = "param_test"
        private const val ARG_START_DATE = "param_start_date"
        private const val ARG_START_TIME = "param_start_time"

        fun newInstance(batch: BatchBaseModel?, test: TestBaseModel?, startDate: Calendar?, startTime: Calendar?,
                        startTimeOnly: Calendar?, endTime: Calendar?, resultTime: Calendar?, isEdit: Boolean): TestTimingsFragment {
            val fragment = TestTimingsFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(ARG_BATCH, batch)
                putParcelable(ARG_TEST, test)
                putSerializable(ARG_START_DATE, startDate)
                putSerializable(ARG_START_TIME, startTime)
                putSerializable("param_start_time_only", startTimeOnly)
                putSerializable("param_end_time", endTime)
                putSerializable("param_result_time", resultTime)
                putBoolean("param_is_edit", isEdit)
            }
            return fragment
        }
    }
}

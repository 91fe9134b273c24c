/*
 * Shows a batch's students for one date as checkable rows, lets the tutor toggle each one, and
 * posts the marks back. setUp wires up the list and the save button, then runs loadData, which
 * fetches that date's attendance into the shared students list. The adapter reads and edits those
 * same objects in place, so saveAttendance sends exactly what the rows show. After a save the list
 * is fetched again so it reflects what the server kept. The batch id comes from the host activity
 * through AttendanceListener and is read again on every request.
 */
package co.valmera.app.ui.tutor.batchdetails.attendance

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.attendance.GetAttendanceModel
import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.BasePresenter
import co.valmera.edut.R
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The batch page's attendance tab: the batch's students on a date, marked present or absent and saved. */
class AttendanceFragment : BaseFragment() {

    /**
     * Implemented by the host activity; onAttach picks it up by casting the context.
     */
    interface AttendanceListener {
        fun getBatch(): BatchList?
    }

    lateinit var presenter: BasePresenter<AttendanceFragment>
    /**
     * Null when the host doesn't implement AttendanceListener; batchId then falls back to 0.
     */
    private var listener: AttendanceListener? = null
    /**
     * Filled by loadData and read by both the adapter and saveAttendance; a tap on a row changes
     * these objects directly.
     */
    private val students = ArrayList<GetAttendanceModel.StudentAttendance>()
    private var list: RecyclerView? = null
    /**
     * Today, as four-digit year, month and day joined by hyphens, formatted with the US locale so
     * the digits stay ASCII whatever the device language. It is public: set it, then call loadData
     * to show another day.
     */
    var date: String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? AttendanceListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_attendance, container, false)

    override fun setUp(view: View) {
        component.inject(this)
        presenter.onAttach(this)
        list = view.findViewById<RecyclerView>(R.id.rv_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = AttendanceAdapter()
        }
        view.findViewById<View>(R.id.btn_save).setOnClickListener { saveAttendance() }
        loadData()
    }

    /**
     * Read on every request; it is 0 when there is no listener or the listener has no batch, and
     * the request then goes out for batch 0.
     */
    private val batchId: Int
        get() = listener?.getBatch()?.batchId ?: 0

    override fun loadData() {
        // The date is shown before the request so the header matches what is being loaded.
        view?.findViewById<TextView>(R.id.tv_date)?.text = date
        val dataManager = presenter.dataManager
        presenter.compositeDisposable.add(dataManager.getAttendanceForBatch(dataManager.accessToken, batchId, date)
            .subscribeOn(presenter.schedulerProvider.io())
            .observeOn(presenter.schedulerProvider.ui())
            .subscribe({ model ->
                isDataLoaded = true
                // isDataLoaded is set only on success, so a failed load is tried again the next
                // time setAttendanceVisible(true) runs. The list is replaced, not appended to, and
                // a missing data or students list leaves it empty.
                students.clear()
                students.addAll(model.data?.students ?: ArrayList())
                list?.adapter?.notifyDataSetChanged()
            }, { onError(it.message) }))
    }

    /** Sends each student's mark of the date, then shows what was saved. */
    fun saveAttendance() {
        // One {studentId, isPresent} object per student, in list order, taken from the current
        // in-memory marks.
        val marks = JsonArray()
        students.forEach { marks.add(JsonObject().apply { addProperty("studentId", it.studentId); addProperty("isPresent", it.isPresent) }) }
        // The body is {"attDate": date, "students": [...]}, so the date sent is whatever date
        // holds at the moment of saving.
        val body = JsonObject().apply { addProperty("attDate", date); add("students", marks) }
        val dataManager = presenter.dataManager
        // On success the server's message is shown and the list is reloaded, which replaces the
        // local marks with the saved ones.
        presenter.compositeDisposable.add(dataManager.markAttendance(dataManager.accessToken, batchId, body)
            .subscribeOn(presenter.schedulerProvider.io())
            .observeOn(presenter.schedulerProvider.ui())
            .subscribe({ showToast(it.message); loadData() }, { onError(it.message) }))
    }

    fun setAttendanceVisible(visible: Boolean) {
        // Loads only the first time the tab becomes visible, or again after a failed load; later
        // visits keep the list.
        if (visible && !isDataLoaded) loadData()
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    private inner class AttendanceAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The row layout is the platform's multiple-choice item, whose root is a
            // CheckedTextView, so this cast holds.
            val row = holder.itemView as CheckedTextView
            val student = students[position]
            row.text = student.name
            // A value of 1 means present; any other value shows the row unchecked.
            row.isChecked = student.isPresent == 1
            row.setOnClickListener {
                // Flips 1 to 0 and 0 to 1, so a present student becomes absent. Binding again
                // replaces the listener, so a recycled row only toggles the student it currently
                // shows.
                student.isPresent = 1 - student.isPresent
                row.isChecked = student.isPresent == 1
            }
        }

        override fun getItemCount() = students.size
    }

    /** The co-owner settings the batch page changed. */
    fun setCoownerSettings(settings: BatchCoownerSettings) {
        // Writes into the fragment's arguments and overwrites the value newInstance stored there.
        requireArguments().putParcelable(KEY_COOWNER_SETTINGS, settings)
    }

    companion object {
        private const val KEY_COOWNER_SETTINGS = "EXTRA_COOWNER_SETTINGS"

        /**
         * The settings go into the arguments bundle, which survives the fragment being recreated.
         */
        fun newInstance(coownerSettings: BatchCoownerSettings) = AttendanceFragment().apply {
            arguments = Bundle().apply { putParcelable(KEY_COOWNER_SETTINGS, coownerSettings) }
        }
    }
}

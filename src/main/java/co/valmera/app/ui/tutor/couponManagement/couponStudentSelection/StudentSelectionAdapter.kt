/*
 * Shows students in a RecyclerView, each row with a selection checkbox and an info button.
 * Selection state lives in selectionMap, keyed by user id rather than row position, so it survives
 * view recycling and paging. selectAll and deselectAll rewrite the map for loaded rows, and the
 * allSelected flag extends selection to rows appended later through addStudents. Checkbox taps
 * update the map and selectedCount and report through InteractionListener. Info taps fill
 * studentName, courseNames and batchNames before invoking callback, which passes only Unit, so the
 * receiver must read those fields from the adapter.
 */
package co.valmera.app.ui.tutor.couponManagement.couponStudentSelection

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.utils.ImageUtils2
import co.valmera.edut.R
import com.github.siyamed.shapeimageview.CircularImageView

class StudentSelectionAdapter(
    private val fragmentInteraction: InteractionListener,
    val callback: (Unit) -> Unit,)
    : RecyclerView.Adapter<StudentSelectionAdapter.StudentViewHolder>() {


    private val students: MutableList<StudentListItem> = mutableListOf()
    // While set, students appended later are selected as well
    private var allSelected = false
    /**
     * Changed by exactly one per checkbox tap. selectAll, deselectAll, addStudents and setStudents
     * leave it unchanged.
     */
    var selectedCount = 0
    /**
     * Read only while binding, so a change shows only after the rows are rebound, for example
     * through notifyDataSetChanged.
     */
    var checkboxVisible = true
    var studentName=""
    val  courseNames=ArrayList<String>()
    val batchNames=ArrayList<String>()
    /**
     * Keyed by user id, which may be null. A missing key binds as unchecked. A false value records
     * an explicit deselection.
     */
    val selectionMap: HashMap<String?, Boolean> = HashMap()

    class StudentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.tv_name)
        val numberView: TextView = itemView.findViewById(R.id.tv_number)
        val photoView: CircularImageView = itemView.findViewById(R.id.iv_photo)
        val checkBox: CheckBox = itemView.findViewById(R.id.chkSelected)
        val aboutView: ImageView = itemView.findViewById(R.id.aboutStudent)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StudentViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.coupon_student_selection_item, parent, false)
        return StudentViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: StudentViewHolder, i: Int) {
        val baseUser = students[i]
        val user = baseUser.user

        viewHolder.nameView.text = user?.name
        viewHolder.numberView.text = user?.number
        ImageUtils2.loadImage(viewHolder.photoView, user?.imageUrl, user?.name)

        if (checkboxVisible) {
            viewHolder.checkBox.visibility = View.VISIBLE
        } else {
            viewHolder.checkBox.visibility = View.GONE
        }

        if (selectionMap.containsKey(user?.id)) {
            viewHolder.checkBox.isChecked = selectionMap[user?.id] ?: false
        } else {
            viewHolder.checkBox.isChecked = false
        }

        // The listener is set again on every bind and captures this row's user, so a recycled view
        // reports the student it currently shows.
        viewHolder.checkBox.setOnClickListener {
            // isChecked is read after the click has already toggled it, so true means the row was
            // just selected.
            val isSelected = viewHolder.checkBox.isChecked
            if (isSelected) {
                selectionMap[user?.id] = true
                selectedCount++
                fragmentInteraction.onStudentSelected(user?.id.toString())
            } else {
                selectionMap[user?.id] = false
                selectedCount--
                fragmentInteraction.onStudentDeselected(user?.id.toString())
            }
            fragmentInteraction.onSelectedCountChanged(selectedCount)
        }

        // Collects the student's course and batch names before notifying the callback
        viewHolder.aboutView.setOnClickListener {
            studentName=user?.name ?:""
            // The lists are cleared and refilled on every tap, so they hold only the most recently
            // tapped student's courses and batches.
            courseNames.clear()
            baseUser.courses?.let { courseList ->
                for (currCourse in courseList) {
                    courseNames.add(currCourse.name)
                }
            }
            Log.d("STUDENTCOURSES", "studentC : $courseNames")
            Log.d("STUDENTCOURSES", "baseuser batches : ${baseUser.batches}")
            Log.d("STUDENTCOURSES", "baseuser courses : ${baseUser.courses}")
            batchNames.clear()
            baseUser.batches?.let { batchList ->
                for (currBatch in batchList) {
                    batchNames.add(currBatch.name)
                }
            }
            // The callback carries no data. Receivers must read studentName, courseNames and
            // batchNames, which are set above.
            callback(Unit)
        }
    }

    override fun getItemCount() = students.size

    /**
     * Replaces the whole list and resets allSelected, but keeps selectionMap. Ids that appear
     * again keep their earlier check state.
     */
    fun setStudents(newList: List<StudentListItem>?) {
        students.clear()
        newList?.let { students.addAll(it) }
        allSelected = false
        notifyDataSetChanged()
    }

    /**
     * Appends a page of students. While selectAll is in effect, the new ids are also marked
     * selected. For example, selectAll over 20 rows followed by addStudents of 10 leaves all 30
     * checked.
     */
    fun addStudents(newList: List<StudentListItem>?) {
        newList?.let { students.addAll(it) }
        if (allSelected) {
            newList?.forEach { baseUser ->
                val user = baseUser.user
                selectionMap[user?.id] = true
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Marks every loaded student and sets allSelected so that later addStudents pages follow. The
     * listener is not called and selectedCount is not changed.
     */
    fun selectAll() {
        students.forEach { baseUser ->
            val user = baseUser.user
            selectionMap[user?.id] = true
        }
        allSelected = true
        notifyDataSetChanged()
    }

    /**
     * Unmarks every loaded student and stops later pages from being selected. No listener call is
     * made.
     */
    fun deselectAll() {
        students.forEach { baseUser ->
            val user = baseUser.user
            selectionMap[user?.id] = false
        }
        allSelected = false
        notifyDataSetChanged()
    }

    /**
     * Ids come from toString on a nullable id, so a missing id arrives as the text "null".
     */
    interface InteractionListener {
        fun onStudentSelected(id: String)
        fun onStudentDeselected(id: String)
        fun onSelectedCountChanged(count: Int)
    }
}

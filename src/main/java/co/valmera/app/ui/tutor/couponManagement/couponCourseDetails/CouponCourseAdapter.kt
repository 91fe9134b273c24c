/*
 * Lists courses for a coupon and tracks which ones are checked in a set of course ids kept apart
 * from the rows. bind redraws each row from that set, so checks survive recycling, setCourses and
 * addCourses. Selection mode only shows or hides the check boxes. selectAll and deselectAll change
 * the set without telling the listener; only taps on a box do.
 */
package co.valmera.app.ui.tutor.couponManagement.couponCourseDetails

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.course.CourseBaseModel
import co.valmera.edut.R

/**
 * The courses of the coupon's course step. In selection mode each row has a check box, and each
 * check or uncheck is told to the listener by the course id; a tap on the row opens the course.
 */
class CouponCourseAdapter(
    val context: Context,
    private var courses: ArrayList<CourseBaseModel>,
    private val listener: CouponCourseAdapterListener
) : RecyclerView.Adapter<CouponCourseAdapter.CourseViewHolder>() {

    interface CouponCourseAdapterListener {
        fun onCourseClicked(course: CourseBaseModel)
        fun onCourseChecked(id: String)
        fun onCourseUnchecked(id: String)
    }

    private var selectionEnabled = false
    /**
     * Holds ids rather than positions, so a check follows its course when the list is replaced or
     * extended.
     */
    private val checkedIds = HashSet<Int>()

    /** The coupon's minimum cart value; the courses shown are already filtered by it. */
    var minCartValue: Float? = null
        private set

    fun setSelectionEnabled(enabled: Boolean) {
        selectionEnabled = enabled
        notifyDataSetChanged()
    }

    fun setMinCartValue(value: Float?) {
        minCartValue = value
    }

    fun setCourses(list: ArrayList<CourseBaseModel>) {
        // The caller's list becomes the adapter's own, so a later addCourses adds to that same
        // list.
        courses = list
        notifyDataSetChanged()
    }

    fun addCourses(list: ArrayList<CourseBaseModel>?) {
        list?.let {
            // A null list is ignored.
            courses.addAll(it)
            notifyDataSetChanged()
        }
    }

    /** Checks every course shown. */
    fun selectAll() {
        courses.forEach { checkedIds.add(it.id) }
        notifyDataSetChanged()
    }

    /** Unchecks the courses from position from on. */
    fun deselectAll(from: Int) {
        // Nothing is redrawn here; refreshList shows the change. With five courses and from 2, the
        // courses at positions 2, 3 and 4 are unchecked.
        courses.drop(from).forEach { checkedIds.remove(it.id) }
    }

    fun refreshList() {
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CourseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.coupon_course_item, parent, false))

    override fun getItemCount() = courses.size

    override fun onBindViewHolder(holder: CourseViewHolder, position: Int) = holder.bind(courses[position])

    inner class CourseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val checkBox = itemView.findViewById<CheckBox>(R.id.checkbox)
        private val name = itemView.findViewById<TextView>(R.id.courseName)

        fun bind(course: CourseBaseModel) {
            name.text = course.name
            checkBox.visibility = if (selectionEnabled) View.VISIBLE else View.GONE
            // The old listener is removed first, so setting the box from checkedIds on a recycled
            // row does not report a check or an uncheck.
            checkBox.setOnCheckedChangeListener(null)
            checkBox.isChecked = checkedIds.contains(course.id)
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    checkedIds.add(course.id)
                    // The Int id is passed as a String.
                    listener.onCourseChecked(course.id.toString())
                } else {
                    checkedIds.remove(course.id)
                    listener.onCourseUnchecked(course.id.toString())
                }
            }
            itemView.setOnClickListener { listener.onCourseClicked(course) }
        }
    }
}

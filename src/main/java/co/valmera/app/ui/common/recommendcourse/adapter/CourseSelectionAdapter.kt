/*
 * Flattens a bundle recommendation into one list of section-title rows and checkbox course rows,
 * leaving out the main course, and keeps the ids of ticked courses in a set. setBundleData
 * rebuilds the rows and keeps only ticks whose course is still listed. Each tick or untick then
 * passes a copy of the set to the listener, and getSelectedCourses returns a copy on demand.
 */
package co.valmera.app.ui.common.recommendcourse.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.bundlerecommendation.BaseBundleModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel.OverViewCourseModel
import co.valmera.edut.R

/**
 * The courses recommended with a course, under their section titles; ticking or unticking one
 * hands the whole picked set to the listener.
 */
class CourseSelectionAdapter(
    private val listener: CourseSelectionListener,
    private val mainCourse: OverViewCourseModel?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface CourseSelectionListener {
        fun onCourseSelectionChanged(selectedCourses: HashSet<Int>)
    }

    /** A row: a section title (course null) or a course of the section. */
    private class Row(val title: String?, val course: BaseBundleModel.BundleCourse?)

    private val rows = ArrayList<Row>()
    private val selected = HashSet<Int>()

    fun setBundleData(model: BaseBundleModel) {
        rows.clear()
        model.data?.forEach { (title, courses) ->
            rows.add(Row(title, null))
            // If mainCourse or its details is null, each id is compared with null, so no course is
            // left out.
            courses.filter { it.id != mainCourse?.details?.id }.forEach { rows.add(Row(null, it)) }
        }
        /**
         * Ticks on courses no longer listed are dropped without calling the listener; for example,
         * selected {3, 5} with new rows for courses 5 and 8 leaves {5}.
         */
        selected.retainAll(rows.mapNotNull { it.course?.id }.toSet())
        notifyDataSetChanged()
    }

    fun clearBundles() {
        rows.clear()
        selected.clear()
        notifyDataSetChanged()
    }

    fun getSelectedCourses(): HashSet<Int> = HashSet(selected)

    override fun getItemViewType(position: Int) = if (rows[position].course == null) TYPE_TITLE else TYPE_COURSE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // A title row uses the platform's one-line layout, whose root is the TextView cast in
        // onBindViewHolder.
        val view = if (viewType == TYPE_TITLE) inflater.inflate(android.R.layout.simple_list_item_1, parent, false)
        else inflater.inflate(R.layout.item_bundle_course, parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        val course = row.course
        if (course == null) {
            (holder.itemView as TextView).text = row.title
            return
        }
        val check = holder.itemView.findViewById<CheckBox>(R.id.cb_course)
        // The price is rounded to a whole number, so 1299.5 becomes "1300".
        holder.itemView.findViewById<TextView>(R.id.tv_course_price).text = String.format("%.0f", course.price)
        // Removing the old listener first stops the isChecked update from firing the listener a
        // recycled row still carries for another course.
        check.setOnCheckedChangeListener(null)
        check.text = course.name
        check.isChecked = selected.contains(course.id)
        check.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) selected.add(course.id) else selected.remove(course.id)
            listener.onCourseSelectionChanged(HashSet(selected))
        }
        // A tap anywhere on the row toggles the box, which runs the checked-change listener above.
        holder.itemView.setOnClickListener { check.toggle() }
        holder.itemView.visibility = View.VISIBLE
    }

    override fun getItemCount() = rows.size

    companion object {
        private const val TYPE_TITLE = 0
        private const val TYPE_COURSE = 1
    }
}

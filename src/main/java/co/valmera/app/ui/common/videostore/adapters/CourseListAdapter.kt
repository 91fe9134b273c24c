/*
 * Shows the courses list it was given and changes that list in place: clearCourses and addCourses
 * modify it and redraw every row. getCourseList hands out the same live list, so the caller and
 * the adapter share it. Each row shows the name, the price after discount and a thumbnail loaded
 * by ImageUtils2 with course_placeholder passed along. A tap passes the bound course to listener.
 */
package co.valmera.app.ui.common.videostore.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.course.CourseBaseModel
import co.valmera.app.utils.ImageUtils2
import co.valmera.edut.R

/** The store's courses, a page after another; a tap opens the course. */
class CourseListAdapter(
    private val context: Context,
    private val courses: ArrayList<CourseBaseModel>,
    private val listener: OnCourseClickListener
) : RecyclerView.Adapter<CourseListAdapter.CourseViewHolder>() {

    interface OnCourseClickListener {
        fun onCourseClicked(course: CourseBaseModel)
    }

    inner class CourseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail: ImageView = view.findViewById(R.id.iv_course_thumbnail)
        val name: TextView = view.findViewById(R.id.tv_course_name)
        val price: TextView = view.findViewById(R.id.tv_course_price)
    }

    fun clearCourses() {
        courses.clear()
        notifyDataSetChanged()
    }

    fun addCourses(list: ArrayList<CourseBaseModel>?) {
        // A null page adds nothing but still redraws.
        list?.let { courses.addAll(it) }
        // notifyDataSetChanged rebinds every row, not only the added ones.
        notifyDataSetChanged()
    }

    fun getCourseList() = courses

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CourseViewHolder(LayoutInflater.from(context).inflate(R.layout.item_store_course, parent, false))

    override fun onBindViewHolder(holder: CourseViewHolder, position: Int) {
        val course = courses[position]
        holder.name.text = course.name
        // Prints price minus discount with no decimals after the rupee symbol, followed by "/-":
        // price 500 and discount 100 show as 400, and a fraction is rounded to whole rupees.
        holder.price.text = String.format("%s %.0f/-", context.getString(R.string.rupee_symbol), course.price - course.discount)
        ImageUtils2.loadImage(holder.thumbnail, course.thumbnail, R.drawable.course_placeholder)
        // The listener gets the course object captured when this row was bound.
        holder.itemView.setOnClickListener { listener.onCourseClicked(course) }
    }

    override fun getItemCount() = courses.size
}

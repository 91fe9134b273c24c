/*
 * Shows course models as rows with a name and a checkbox, and keeps selection in each model's
 * isSelected field, where 1 means selected. The activity feeds pages through updateCourses and
 * reads the choice back through getSelectedCourses and getSelectedCourseIds. The row whose
 * courseId equals entityId is greyed out and its checkbox disabled. Clicks on other rows flip
 * isSelected and tell the listener.
 */
package co.valmera.app.ui.common.liveClasses.courseList

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.liveClasses.courseList.LiveCourseModel
import co.valmera.edut.R

/**
 * The passed list is kept and changed in place by updateCourses.
 */
class CourseListLiveAdapter(private var liveCourseModelList: ArrayList<LiveCourseModel>, private var courseListAdapterListener: CourseListAdapterListener, private val entityId: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface CourseListAdapterListener {
        fun onCourseSelectionChanged(liveCourseModel: LiveCourseModel, position: Int, isSelected:Boolean)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as CourseListViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    /**
     * With 10 items shown and a page of 10 arriving, false leaves 20 items and true leaves 10.
     */
    fun updateCourses(isFirstPage: Boolean, liveCourseModelList: ArrayList<LiveCourseModel>) {
        if (isFirstPage)
            this.liveCourseModelList.clear()
        this.liveCourseModelList.addAll(liveCourseModelList)
        notifyDataSetChanged()
    }

    fun getSelectedCourses(): ArrayList<LiveCourseModel> {
        val selectedCourseList = arrayListOf<LiveCourseModel>()
        liveCourseModelList.forEach {
            if (it.isSelected == 1)
                selectedCourseList.add(it)
        }
        return selectedCourseList
    }

    /**
     * Selected models with a null courseId are skipped, so this list can be shorter than
     * getSelectedCourses.
     */
    fun getSelectedCourseIds(): ArrayList<Int> {
        val selectedCourseIds = arrayListOf<Int>()
        liveCourseModelList.forEach {
            if (it.isSelected == 1 && it.courseId != null)
                selectedCourseIds.add(it.courseId!!)
        }
        return selectedCourseIds
    }

    fun createItemViewHolder(parent: ViewGroup, type: Int): CourseListViewHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.item_course_list_live, parent, false)
        return CourseListViewHolder(v)
    }

    override fun getItemCount(): Int = liveCourseModelList.size

    fun bindItem(holder: CourseListViewHolder, position: Int) {
        val courseItem = liveCourseModelList[position]
        holder.bind(courseItem)
    }

    inner class CourseListViewHolder : RecyclerView.ViewHolder {
        private val nameView: TextView
        private val checkBox: CheckBox
        private val courseLayout: LinearLayout

        constructor(itemView: View) : super(itemView) {
            nameView = itemView.findViewById(R.id.tv_course_name_live)
            checkBox = itemView.findViewById(R.id.cb_course_selection)
            courseLayout = itemView.findViewById(R.id.ll_course_live)
        }

        fun bind(liveCourseModel: LiveCourseModel) {
            nameView.text = liveCourseModel.name
            // Removes any checked-change listener before isChecked is set from the model, so that
            // update cannot trigger one.
            checkBox.setOnCheckedChangeListener(null)
            checkBox.isChecked = liveCourseModel.isSelected == 1
            // Only the row matching entityId gets the grey background and a disabled checkbox; all
            // other rows are reset, since holders are reused.
            if (liveCourseModel.courseId != entityId) {
                courseLayout.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_white))
                checkBox.isEnabled = true
            } else {
                courseLayout.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_ECECEC))
                checkBox.isEnabled = false
            }
            // The default course (the one matching entityId) always stays selected.
            checkBox.setOnClickListener {
                if (liveCourseModel.courseId != entityId) {
                    // Flips the model's flag, then passes the listener the item at adapterPosition
                    // and the checkbox state after the click.
                    liveCourseModel.isSelected = if (liveCourseModel.isSelected == 0) 1 else 0
                    courseListAdapterListener.onCourseSelectionChanged(liveCourseModelList[adapterPosition], adapterPosition, checkBox.isChecked)
                }
                else {
                    liveCourseModel.isSelected = 1
                    Toast.makeText(itemView.context, itemView.context.getString(R.string.cant_remove_default_course),
                        Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}

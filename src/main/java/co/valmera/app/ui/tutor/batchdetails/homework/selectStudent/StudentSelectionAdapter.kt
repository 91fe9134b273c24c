/*
 * Shows students in a RecyclerView, one checkbox each, and tracks which of them are selected.
 * Selection is kept in two forms. With selectAll off, selectedIds lists the chosen ids. With
 * selectAll on, every student counts as chosen except the ids in deselectedIds, so a single choice
 * also covers students not yet loaded. itemMode decides which form selectAllStudents writes. After
 * each change, notifySelectAllState tells the listener whether every loaded row is selected.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.selectStudent

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.data.model.homework.AssignmentStudentInfoModel
import co.valmera.app.utils.ImageUtils2
import co.valmera.edut.R
import com.github.siyamed.shapeimageview.CircularImageView

class StudentSelectionAdapter(
    private val data: ArrayList<StudentBaseModel>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var selectAll = false
    /**
     * When true, selectAllStudents marks each loaded id one by one instead of flipping selectAll.
     */
    private var itemMode = false
    private val selectedIds = hashSetOf<Int>()
    private val deselectedIds = hashSetOf<Int>()
    private var listener: OnSelectionChangeListener? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as StudentViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    fun getItemMode(): Boolean {
        return itemMode
    }

    fun setItemMode(value: Boolean) {
        itemMode = value
    }

    fun getSelectAll() : Boolean {
        return selectAll
    }

    fun setSelectAll(value: Boolean) {
        selectAll = value
    }

    /**
     * Returns the live set, so a caller that changes it changes the adapter's selection directly.
     */
    fun getSelectedIds(): HashSet<Int> {
        return selectedIds
    }

    fun getDeselectedIds(): HashSet<Int> {
        return deselectedIds
    }

    interface  OnSelectionChangeListener {
        fun onAllSelectedChanged(selected: Boolean)
    }

    fun setListener(listener: OnSelectionChangeListener?) {
        this.listener = listener
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): StudentViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.homework_student_selection_item,
            parent, false)
        return StudentViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun bindViewHolder(holder: StudentViewHolder, position: Int) {
        val item = data[position]
        // The old listener is removed before isChecked is set, so rebinding a recycled holder does
        // not report a change for the item it showed before.
        holder.getCheckBox().setOnCheckedChangeListener(null)
        holder.getCheckBox().isChecked = isSelected(item.studentId)
        holder.getCheckBox().setOnCheckedChangeListener { _, isChecked ->
            updateSelection(isChecked, item)
            notifySelectAllState()
        }
        // A row tap flips the checkbox, which in turn runs the change listener above.
        holder.itemView.setOnClickListener {
            holder.getCheckBox().isChecked = holder.getCheckBox().isChecked.not()
        }

        holder.bind(item)
    }

    /**
     * With itemMode off, checking sets selectAll and clears the exceptions, and unchecking clears
     * both sets. With itemMode on, each loaded id moves into selectedIds or deselectedIds, and
     * students not yet loaded are left untouched.
     */
    fun selectAllStudents(isChecked: Boolean) {
        if (itemMode == false) {
            selectAll = isChecked
            if (selectAll) {
                deselectedIds.clear()
            } else {
                selectedIds.clear()
                deselectedIds.clear()
            }
        } else {
            if (isChecked) {
                data.forEach {
                    getSelectedIds().add(it.studentId)
                    getDeselectedIds().remove(it.studentId)
                }
            } else {
                data.forEach {
                    getSelectedIds().remove(it.studentId)
                    getDeselectedIds().add(it.studentId)
                }
            }
        }
        notifyDataSetChanged()
        notifySelectAllState()
    }

    // In select-all mode every student counts as selected unless explicitly deselected
    private fun isSelected(id: Int) = if (selectAll) {
        !deselectedIds.contains(id)
    } else {
        selectedIds.contains(id)
    }

    /**
     * Checking always records the id as selected and drops any exception. Example with selectAll
     * on: unchecking id 7 adds it to deselectedIds, and checking it again removes it from there
     * and adds 7 to selectedIds.
     */
    private fun updateSelection(isChecked: Boolean, item: StudentBaseModel) {
        if (isChecked) {
            selectedIds.add(item.studentId)
            deselectedIds.remove(item.studentId)
        }
        else
            if (selectAll) deselectedIds.add(item.studentId)
            else selectedIds.remove(item.studentId)
    }

    /**
     * Reports true only if every loaded student counts as selected under the current mode. With no
     * loaded students the loop never runs, so true is reported.
     */
    fun notifySelectAllState() {
        var isAllSelected = true
        for (item in data) {
            if (!getSelectAll() && getSelectedIds().contains(item.studentId) ||
                getSelectAll() && !getDeselectedIds().contains(item.studentId)
            ) {
                continue
            }
            isAllSelected = false
        }
        listener?.onAllSelectedChanged(isAllSelected)
    }

    /**
     * Items that are not StudentBaseModel are skipped. The selection state is kept, so new rows
     * show as checked when selectAll is on.
     */
    fun appendStudents(items: ArrayList<out Any>) {
        for (i in items) {
            if (i is StudentBaseModel) {
                data.add(i)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Clears the rows but keeps selectedIds, deselectedIds and selectAll as they were.
     */
    fun replaceStudents(items: ArrayList<out Any>) {
        data.clear()
        for (i in items) {
            if (i is StudentBaseModel) {
                data.add(i)
            }
        }
        notifyDataSetChanged()
    }

    class StudentViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val checkBox = itemView.findViewById<CheckBox>(co.valmera.app.R.id.cb_selection)
        private val nameView = itemView.findViewById<TextView>(co.valmera.app.R.id.tv_name)
        private val photoView = itemView.findViewById<CircularImageView>(co.valmera.app.R.id.iv_photo)
        private val answersView = itemView.findViewById<TextView>(co.valmera.app.R.id.tv_answers)

        fun getCheckBox(): CheckBox {
            return checkBox
        }

        fun bind(item: StudentBaseModel) {
            nameView.text = item.itemName
            ImageUtils2.loadImage(photoView, item.name)
            // The answers line is hidden for other items because a recycled holder may still show
            // it from an earlier row.
            if (item is AssignmentStudentInfoModel) {
                answersView.visibility = View.VISIBLE
                answersView.text = "Answers: " + item.attachments
            } else {
                answersView.visibility = View.GONE
            }
        }
    }
}

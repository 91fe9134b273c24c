/*
 * Shows students as tappable rows and tracks which are selected, in one of two modes. With select
 * mode off, selectedIds holds the chosen students; with it on, every student counts as selected
 * unless its id is in unSelectedIds, so rows added by later pages appear selected. Row taps and
 * toggleAll change these sets, then updateSelectAllState checks every loaded row and reports the
 * result to the SelectionListener. Callers read the choice through getSelectedIds or
 * getUnselectedIds, using isSingleSelect to know which set applies.
 */
package co.valmera.app.ui.tutor.createtest.assignTest

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.utils.ErrorLogger
import co.valmera.edut.R

class StudentSelectAdapter(private val items: ArrayList<StudentBaseModel>,
                           private val listener: SelectionListener):
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * When true, selection works by exclusion through unSelectedIds rather than inclusion through
     * selectedIds.
     */
    private var isSelectMode = false
    /**
     * Set only through setSelectAll; it decides which branch toggleAll takes. updateSelectAllState
     * computes its own local value and never writes this field.
     */
    private var isAllSelected = false
    private var selectedIds = HashSet<Int>()
    private var unSelectedIds = HashSet<Int>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createStudentViewHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindStudent(holder as StudentViewHolder, position)
    }

    fun createStudentViewHolder(parent: ViewGroup, viewType: Int): StudentViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_select_single, parent, false)
        return StudentViewHolder(view)
    }

    fun bindStudent(holder: StudentViewHolder, position: Int) {
        val item = items[position]

        // The name view is nullable, so this throws if the inflated layout has no tv_name.
        holder.getNameView()!!.text = item.name
        // The old listener is removed first, because a recycled holder still carries the click
        // handler of the row it showed before.
        holder.getTopLayout().setOnClickListener(null)

        val isSelected = isItemSelected(item.studentId)
        setSelectionBackground(holder, isSelected)
        // The tag records the state this row was bound with, and the click handler reads it to
        // know which way to toggle.
        holder.getTopLayout().tag = isSelected

        holder.getTopLayout().setOnClickListener {
            val wasSelected = it.tag as? Boolean ?: false
            val nowSelected = !wasSelected

            setSelectionBackground(holder, nowSelected)
            // The rebind this schedules runs after the handler returns, so it reads the sets
            // already updated by handleSelection.
            notifyItemChanged(position)

            handleSelection(nowSelected, item)
            updateSelectAllState()
        }
    }

    private fun setSelectionBackground(viewHolder: StudentViewHolder, isSelected: Boolean) {
        val background = if (isSelected) {
            R.drawable.shape_circle_filled_green
        } else {
            R.drawable.shape_circle_filled_white_gray_outline
        }
        viewHolder.getSelectedView().setBackgroundDrawable(ErrorLogger.getDrawable(background, viewHolder.itemView.context))
    }

    // In select mode every student counts as selected unless it was explicitly unselected.
    private fun isItemSelected(itemId: Int): Boolean {
        return if (isSelectMode) !unSelectedIds.contains(itemId) else selectedIds.contains(itemId)
    }

    /**
     * Entries that are not StudentBaseModel are skipped without notice, and the whole list is
     * redrawn.
     */
    fun addStudents(list: List<*>) {
        list.forEach { student ->
            if (student is StudentBaseModel) items.add(student)
        }
        notifyDataSetChanged()
    }

    fun setStudents(list: List<*>) {
        items.clear()
        addStudents(list)
    }

    /**
     * If the isAllSelected flag is set, only the loaded students' ids are moved between the two
     * sets and the mode stays. Otherwise the mode switches: with mode off and selectedIds {3},
     * toggleAll(true) turns select mode on and clears unSelectedIds, so every row shows as
     * selected; toggleAll(false) then turns the mode off and empties both sets.
     */
    fun toggleAll(isChecked: Boolean) {
        if(isAllSelected) {
            if (isChecked) {
                items.forEach { item ->
                    selectedIds.add(item.studentId)
                    unSelectedIds.remove(item.studentId)
                }
            } else {
                items.forEach { item ->
                    selectedIds.remove(item.studentId)
                    unSelectedIds.add(item.studentId)
                }
            }
        } else {
            isSelectMode = isChecked
            if (isChecked) {
                unSelectedIds.clear()
            } else {
                selectedIds.clear()
                unSelectedIds.clear()
            }
        }

        notifyDataSetChanged()
        updateSelectAllState()
    }

    /**
     * Selecting adds to selectedIds in either mode. Unselecting in select mode adds to
     * unSelectedIds but leaves any entry in selectedIds.
     */
    private fun handleSelection(isSelected: Boolean, item: StudentBaseModel) {
        if (isSelected) {
            selectedIds.add(item.studentId)
            unSelectedIds.remove(item.studentId)
        } else {
            if (isSelectMode) {
                unSelectedIds.add(item.studentId)
            } else {
                selectedIds.remove(item.studentId)
            }
        }
    }

    /**
     * An empty list reports true, because all() on no items is true. The listener is called on
     * every run, even when the result is unchanged.
     */
    fun updateSelectAllState() {
        val isAllSelected = items.all { item ->
            when {
                !isSelectMode && selectedIds.contains(item.studentId) -> true
                isSelectMode && !unSelectedIds.contains(item.studentId) -> true
                else -> false
            }
        }
        listener.onAllSelectionChanged(isAllSelected)
    }

    fun setSelectAll(isSeAll: Boolean) {
        isAllSelected = isSeAll
    }

    fun setSingleSelect(isSingle: Boolean) {
        isSelectMode = isSingle
    }

    fun isSelectAll(): Boolean {
        return isAllSelected
    }

    fun isSingleSelect(): Boolean {
        return isSelectMode
    }

    /**
     * Returns the adapter's own set, so changes the caller makes also change how rows are drawn.
     */
    fun getSelectedIds(): HashSet<Int> {
        return selectedIds
    }

    fun getUnselectedIds(): HashSet<Int> {
        return unSelectedIds
    }

    fun getStudents(): ArrayList<StudentBaseModel> {
        return items
    }

    inner class StudentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var tv_name: TextView? = itemView.findViewById(R.id.tv_name)
        private var rl_selected: RelativeLayout = itemView.findViewById(R.id.rl_selected)
        private var ll_select_item_top: LinearLayout = itemView.findViewById(R.id.ll_select_item_top)

        fun getNameView(): TextView? {
            return tv_name
        }

        fun getSelectedView(): RelativeLayout {
            return rl_selected
        }

        fun getTopLayout(): LinearLayout {
            return ll_select_item_top
        }
    }

    /**
     * Receives the result of updateSelectAllState after each row tap and toggleAll.
     */
    interface SelectionListener {
        fun onAllSelectionChanged(isChecked: Boolean)
    }

}

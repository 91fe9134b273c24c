/*
 * RecyclerView adapter that shows each batch as a row with its name, an optional category label,
 * up to three student avatars, a student count and a divider; tapping a row passes that batch to
 * the optional listener. The framework calls onCreateViewHolder and onBindViewHolder, which hand
 * off to createBatchViewHolder and bindBatch. The adapter owns batchesList. updateBatches either
 * replaces or extends that list and then redraws every row.
 */
package co.valmera.app.ui.tutor.home.batcheslist.allbatches

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.databinding.BatchItemBinding
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.data.model.batchV2.BatchesListingModel.BatchNew
import co.valmera.app.ui.common.utils.setVisibility
import co.valmera.app.utils.ImageUtils2
import java.util.Locale

class AllBatchesAdapter(
    private var batchesList: ArrayList<BatchNew>,
    private val listener: BatchClickListener?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    fun createBatchViewHolder(parent: ViewGroup, viewType: Int): BatchViewHolder {
        val binding =
            BatchItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return BatchViewHolder(binding)
    }

    override fun getItemCount(): Int = batchesList.size

    /**
     * Every view that one batch might hide is set explicitly in both branches, because a recycled
     * holder still carries the visibility left by the batch it showed before.
     */
    fun bindBatch(
        holder: BatchViewHolder,
        position: Int
    ) {
        val batch = batchesList[position]
        holder.binding.run {
            // The data block, the error text and the content text are reset on each bind, so a
            // recycled row never keeps a state from an earlier use.
            rlData.visibility = View.VISIBLE
            tvBatchName.text = batch.name
            if (!TextUtils.isEmpty(batch.labelDesc)) {
                tvCategory.visibility = View.VISIBLE
                tvCategory.text = batch.labelDesc
            } else {
                tvCategory.visibility = View.GONE
            }

            val students = batch.students
            bindStudents(students, holder)

            if (students != null && students.size > 0) {
                // The count comes from currentStudentsCount rather than students.size, so a row
                // can show three avatars next to "25 Students". Locale.ENGLISH keeps the digits in
                // ASCII whatever the device locale is. The count is hidden when the students list
                // is null or empty.
                tvStudentNames.text = String.format(
                    Locale.ENGLISH, "%d Students",
                    batch.currentStudentsCount
                )
                tvStudentNames.visibility = View.VISIBLE
            } else {
                tvStudentNames.visibility = View.GONE
            }

            tvError.visibility = View.GONE
            tvContent.visibility = View.GONE

            // The divider visibility depends on whether this is the last row
            val isLastItem = position == batchesList.size - 1
            viewDivider.root.visibility = isLastItem.setVisibility()
        }

        // The listener is replaced on every bind and captures this batch, so a recycled holder
        // reports the batch it shows now.
        holder.binding.batchContainer.setOnClickListener { onBatchClicked(batch, it) }
    }

    private fun onBatchClicked(batch: BatchNew, view: View) {
        listener?.onBatchClick(batch)
    }

    /**
     * Avatars fill in order and stop at the first missing or null entry. With two students, slots
     * 1 and 2 load and slot 3 is GONE. With none, all three are GONE.
     */
    private fun bindStudents(
        students: ArrayList<StudentBaseModel>?,
        holder: BatchViewHolder
    ) {
        if (students != null && students.size > 0) {
            val firstStudent = students[0]
            ImageUtils2.loadProfileImage(holder.binding.ivStudentProfile1, firstStudent.imageUrl, firstStudent.name)
            holder.binding.ivStudentProfile1.visibility = View.VISIBLE

            // If entry 1 is null, slots 2 and 3 are hidden even when entry 2 is present.
            if (students.size >= 2 && students[1] != null) {
                val secondStudent = students[1]
                ImageUtils2.loadProfileImage(holder.binding.ivStudentProfile2, secondStudent.imageUrl, secondStudent.name)
                holder.binding.ivStudentProfile2.visibility = View.VISIBLE
                if (students.size >= 3 && students[2] != null) {
                    val thirdStudent = students[2]
                    ImageUtils2.loadProfileImage(holder.binding.ivStudentProfile3, thirdStudent.imageUrl, thirdStudent.name)
                    holder.binding.ivStudentProfile3.visibility = View.VISIBLE
                } else {
                    holder.binding.ivStudentProfile3.visibility = View.GONE
                }
            } else {
                holder.binding.ivStudentProfile2.visibility = View.GONE
                holder.binding.ivStudentProfile3.visibility = View.GONE
            }
        } else {
            holder.binding.ivStudentProfile1.visibility = View.GONE
            holder.binding.ivStudentProfile2.visibility = View.GONE
            holder.binding.ivStudentProfile3.visibility = View.GONE
        }
    }

    /**
     * When isNew is true the list is cleared first, so a null batches argument leaves the list
     * empty. When it is false, the new batches are appended to the end. A full redraw also rebinds
     * the row that used to be last, which updates its divider.
     */
    fun updateBatches(batches: ArrayList<BatchNew>?, isNew: Boolean) {
        if (isNew) {
            batchesList.clear()
            batches?.let { batchesList.addAll(it) }
        } else {
            if (batchesList == null) batchesList = ArrayList()
            batches?.let { batchesList.addAll(it) }
        }
        notifyDataSetChanged()
    }

    interface BatchClickListener {
        fun onBatchClick(batch: BatchNew)
    }

    inner class BatchViewHolder(val binding: BatchItemBinding) :
        RecyclerView.ViewHolder(binding.root) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        createBatchViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever builds BatchViewHolder, so this cast always holds.
        bindBatch(holder as BatchViewHolder, position)
    }
}

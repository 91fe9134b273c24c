/*
 * RecyclerView adapter that binds each section's name to an item_test_section row. When showMarks
 * is set, it also binds the section's scored and maximum marks. A null sections list counts as
 * empty.
 */
package co.valmera.app.ui.tutor.testdetails

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.tests.student.StudentTestStats
import co.valmera.edut.R
import java.util.Locale

/** A test's sections, each with the marks scored of its maximum. */
class SectionsAdapter(
    private val context: Context,
    private val sections: ArrayList<StudentTestStats.SectionStats>?,
    private val editable: Boolean,
    private val showMarks: Boolean,
    private val listener: Listener
) : RecyclerView.Adapter<SectionsAdapter.SectionViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SectionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_test_section, parent, false))

    /**
     * With a null list the count is 0, so onBindViewHolder is never called and the !! below always
     * holds.
     */
    override fun getItemCount() = sections?.size ?: 0

    override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
        val section = sections!![position]
        holder.name.text = section.name
        // Scored 7.5 of 10 shows "7.50 /10.00"; Locale.US keeps the decimal point. With marks
        // hidden the text is set to "", because a reused holder would otherwise keep an earlier
        // row's marks.
        holder.marks.text = if (showMarks) String.format(Locale.US, "%.2f /%.2f", section.scoredMarks, section.maxMarks) else ""
    }

    class SectionViewHolder(itemView: android.view.View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.tv_section_title)
        val marks: TextView = itemView.findViewById(R.id.tv_section_marks)
    }

    interface Listener {
        fun onSectionsRefresh()
    }
}

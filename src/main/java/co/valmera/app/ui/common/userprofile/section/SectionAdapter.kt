/*
 * Lays out one section's fields as rows, with an optional add row after them, and forwards clicks
 * to the SectionItemListener together with the section index and footer data it was built with.
 * The kind of row is decided by position alone: positions below the field count are fields, and
 * the one after them is the add row.
 */
package co.valmera.app.ui.common.userprofile.section

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.studentprofile.info.InfoItemModel
import co.valmera.app.data.model.studentprofile.info.SectionFooterData
import co.valmera.edut.R

/**
 * The fields of one profile section (name and value, numbered with showOrderButton), then an add
 * row with showAddButton. In an editable section with footer data (the parents section) a field
 * opens for editing.
 */
class SectionAdapter(
        private val isEditable: Boolean,
        private val showAddButton: Boolean,
        private val showOrderButton: Boolean,
        private val sectionIndex: Int,
        private val sectionPosition: Int,
        private val subSections: ArrayList<InfoItemModel>,
        private val listener: SectionItemListener,
        private val sectionData: SectionFooterData?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Three fields plus the add row give four rows, with the add row at position 3; without it
     * there are three.
     */
    override fun getItemCount(): Int = subSections.size + if (showAddButton) 1 else 0

    override fun getItemViewType(position: Int): Int = if (position < subSections.size) FIELD else ADD

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == FIELD) R.layout.item_profile_field else R.layout.item_profile_add
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        // A position equal to the field count can only be the add row, since getItemCount allows
        // it only when showAddButton is set.
        if (position == subSections.size) {
            view.setOnClickListener { listener.onAddClick(sectionIndex, sectionData) }
            return
        }
        val item = subSections[position]
        val title = item.subSectionName ?: ""
        view.findViewById<TextView>(R.id.tvFieldName).text = if (showOrderButton) "${position + 1}. $title" else title
        view.findViewById<TextView>(R.id.tvFieldValue).text = if (item.value.isNullOrEmpty()) "-" else item.value
        if (isEditable && sectionData != null) {
            view.setOnClickListener { listener.onSubSectionClick(sectionIndex, item, sectionData) }
        } else {
            // setOnClickListener makes a view clickable even when it is given null, so
            // clickability is switched off afterwards to leave the row inert.
            view.setOnClickListener(null)
            view.isClickable = false
        }
    }

    companion object {
        private const val FIELD = 0
        private const val ADD = 1
    }
}

/*
 * Holds the views of one profile section row in a RecyclerView and, on each bind, builds a fresh
 * SectionAdapter for the section's nested list. The header, order, icon and edit-layout views are
 * public so the outer adapter can fill them. The edit and add icons and the edit text are held
 * privately. The nested list has nested scrolling turned off so it scrolls with the outer list
 * instead of on its own.
 */
package co.valmera.app.ui.common.userprofile.section

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.studentprofile.info.InfoItemModel
import co.valmera.app.data.model.studentprofile.info.SectionFooterData
import co.valmera.edut.R

class SectionViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {

    val recyclerView: RecyclerView = rootView.findViewById(R.id.recyclerView)
    private val editIcon: ImageView = rootView.findViewById(R.id.iv_edit)
    private val addIcon: ImageView = rootView.findViewById(R.id.iv_add)
    private val editText: TextView = rootView.findViewById(R.id.tv_edit)


    val editLayout: LinearLayoutCompat = rootView.findViewById(R.id.editLayout)
    val headerLayout: LinearLayoutCompat = rootView.findViewById(R.id.layout_header)
    val sectionNameView: AppCompatTextView = rootView.findViewById(R.id.sectionName)
    val orderView: AppCompatTextView = rootView.findViewById(R.id.order)
    val iconView: AppCompatImageView = rootView.findViewById(R.id.icon)

    init {
        recyclerView.isNestedScrollingEnabled = false
    }

    fun bindSection(
        isEditable: Boolean,
        showAddButton: Boolean,
        showOrderButton: Boolean,
        sectionIndex: Int,
        subSections: ArrayList<InfoItemModel>,
        listener: SectionItemListener,
        sectionData: SectionFooterData?
    ) {
        // A new adapter is created on every bind, so no item state carries over between sections.
        // It captures adapterPosition as it is at bind time, which can go stale if rows later move
        // without a rebind.
        val adapter = SectionAdapter(isEditable, showAddButton, showOrderButton, sectionIndex, adapterPosition, subSections, listener, sectionData)
        recyclerView.adapter = adapter
    }
}

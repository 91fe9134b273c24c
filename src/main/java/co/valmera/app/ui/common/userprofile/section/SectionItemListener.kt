/*
 * Declares the two callbacks a section's rows report to; both carry the section's index and its
 * footer data, which is null for a section without one.
 */
package co.valmera.app.ui.common.userprofile.section

import co.valmera.app.data.model.studentprofile.info.InfoItemModel
import co.valmera.app.data.model.studentprofile.info.SectionFooterData

/** Clicks in a profile section: on one of its fields (a parent, in the parents section), or on its add row. */
interface SectionItemListener {
    fun onSubSectionClick(sectionIndex: Int, item: InfoItemModel, sectionData: SectionFooterData?)

    fun onAddClick(sectionIndex: Int, sectionData: SectionFooterData?)
}

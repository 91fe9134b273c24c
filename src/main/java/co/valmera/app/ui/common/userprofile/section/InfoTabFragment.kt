/*
 * Loads the user's profile sections, draws each as a numbered card holding its fields, and sends
 * edits to other screens. loadData fetches the sections, draws them, and passes the name field's
 * value up to the activity. showSections runs from both onViewCreated and the load callback, and
 * waits until both the data and the view exist. Card and field clicks start an editor for a
 * result, and onActivityResult loads again when the editor reports success, so the list shows the
 * server's state after a change.
 */
package co.valmera.app.ui.common.userprofile.section

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.studentprofile.MetaData
import co.valmera.app.data.model.studentprofile.TabsResponseModel
import co.valmera.app.data.model.studentprofile.info.InfoAdapterModel
import co.valmera.app.data.model.studentprofile.info.InfoItemModel
import co.valmera.app.data.model.studentprofile.info.SectionFooterData
import co.valmera.app.ui.common.edituserprofile.EditUserProfile
import co.valmera.app.ui.common.userprofile.base.ProfileTabFragment
import co.valmera.app.ui.common.userprofile.editparent.AddEditParentActivity
import co.valmera.edut.R

/**
 * The info tab: the profile's sections and their fields. An editable section opens in
 * EditUserProfile; in a student's parents section a parent opens for editing and the add row adds
 * one (AddEditParentActivity). After a change the sections load again.
 */
class InfoTabFragment : ProfileTabFragment(), SectionItemListener {

    /** The host shows the user's name as it is after an edit. */
    interface InfoListener {
        fun setUserName(name: String)
    }

    /** The tutor home's name for it. */
    interface InfoTabListener {
        fun onProfileFieldUpdated(key: String)
    }

    /** The student home's name for it. */
    interface Listener {
        fun setProfileValue(type: String)
    }

    /**
     * Null until the first response arrives; an empty response becomes an empty list, so after a
     * load it is never null.
     */
    private var sections: ArrayList<InfoAdapterModel>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_profile_info, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.rvSections).layoutManager = LinearLayoutManager(requireContext())
        showSections()
    }

    override fun loadData() {
        setDataLoaded(true)
        load(dataManager().getUserInfo(dataManager().accessToken, userId, tabCategoryId)) {
            sections = it.data ?: ArrayList()
            showSections()
            // The first field keyed "name" in any section, if it has a value, goes to each of the
            // three host interfaces the activity implements; an activity implementing none of them
            // is told nothing.
            it.data?.flatMap { section -> section.subSections }?.firstOrNull { field -> field.key == "name" }?.value?.let { name ->
                (activity as? InfoListener)?.setUserName(name)
                (activity as? InfoTabListener)?.onProfileFieldUpdated(name)
                (activity as? Listener)?.setProfileValue(name)
            }
        }
    }

    private fun showSections() {
        val list = sections ?: return
        val recycler = view?.findViewById<RecyclerView>(R.id.rvSections) ?: return
        // The adapter is replaced on every draw rather than updated, so a reload simply swaps in
        // the new sections.
        recycler.adapter = object : RecyclerView.Adapter<SectionViewHolder>() {
            override fun getItemCount(): Int = list.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder =
                    SectionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_profile_section, parent, false))

            override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
                val section = list[position]
                // The server sends the editable flag as an int; only 1 counts as editable.
                val editable = section.isEditable == 1
                holder.sectionNameView.text = section.sectionName
                holder.orderView.text = (position + 1).toString()
                // the parents section is changed a parent at a time, the others as a whole
                holder.editLayout.visibility = if (editable && section.footerData == null) View.VISIBLE else View.GONE
                holder.editLayout.setOnClickListener { openEditor(section) }
                holder.recyclerView.layoutManager = LinearLayoutManager(holder.itemView.context)
                // The add row is asked for only when the section is editable and has footer data,
                // and field numbering is always off here.
                holder.bindSection(editable, editable && section.footerData != null, false, position, section.subSections, this@InfoTabFragment, section.footerData)
            }
        }
    }

    /**
     * Hands the whole section to EditUserProfile: the section is a parcel inside a bundle, that
     * bundle is itself the extra, and both sit under the params key; the user id goes alongside.
     */
    private fun openEditor(section: InfoAdapterModel) {
        val intent = Intent(requireContext(), EditUserProfile::class.java)
                .putExtra(EditUserProfile.getUserIdKey(), userId)
                .putExtra(EditUserProfile.getParamsDataKey(), Bundle().apply { putParcelable(EditUserProfile.getParamsDataKey(), section) })
        startActivityForResult(intent, EditUserProfile.getEditRequestCode())
    }

    /**
     * Opens AddEditParentActivity on an existing parent, passing the field's id, name and value as
     * the parent's id, name and number; without footer data the student id is -1.
     */
    override fun onSubSectionClick(sectionIndex: Int, item: InfoItemModel, sectionData: SectionFooterData?) {
        val intent = Intent(requireContext(), AddEditParentActivity::class.java)
                .putExtra("EXTRA_STUDENT_ID", sectionData?.studentId ?: -1)
                .putExtra("EXTRA_PARENT_ID", item.subSectionId)
                .putExtra("EXTRA_USER_NAME", item.subSectionName)
                .putExtra("EXTRA_USER_NUMBER", item.value)
        startActivityForResult(intent, PARENT_REQUEST_CODE)
    }

    override fun onAddClick(sectionIndex: Int, sectionData: SectionFooterData?) {
        val intent = Intent(requireContext(), AddEditParentActivity::class.java)
                .putExtra("EXTRA_STUDENT_ID", sectionData?.studentId ?: metaData?.studentId ?: -1)
        startActivityForResult(intent, PARENT_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result from one of the two editors reloads; a cancelled edit leaves
        // the shown sections as they are.
        if (resultCode == Activity.RESULT_OK && (requestCode == PARENT_REQUEST_CODE || requestCode == EditUserProfile.getEditRequestCode())) {
            loadData()
        }
    }

    companion object {
        /**
         * Marks parent add and edit results for onActivityResult; results under it and under the
         * profile editor's code lead to the same reload.
         */
        private const val PARENT_REQUEST_CODE = 101

        fun newInstance(metaData: MetaData?, tab: TabsResponseModel.Tab?): InfoTabFragment = withArgs(InfoTabFragment(), metaData, tab)
    }
}

/*
 * Shows a report-abuse bottom sheet that opens fully expanded and lists report options from the
 * given model. It hands the chosen option ids and a free-text description to the caller's
 * listener. The options adapter reports each change of selection through updateSelectedReportIds,
 * which replaces the stored id set and enables submit only while at least one id is selected.
 * Submitting copies the ids into a list, calls the listener and dismisses the sheet. The view
 * binding exists only between onCreateView and onDestroyView.
 */
package co.valmera.app.ui.common.chatV2.report

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.bindings.ReportChatBinding
import co.valmera.app.data.model.chatV2.ReportAbuseType
import co.valmera.app.data.model.chatV2.ReportChatModel
import co.valmera.edut.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ReportChatBottomSheet(private val reportChatModel: ReportChatModel, private val submitListener: ReportSubmitListener) : BottomSheetDialogFragment(), ReportOptionsAdapter.ReportOptionSelectionListener {

    private var binding: ReportChatBinding? = null
    /**
     * Throws a NullPointerException if used before onCreateView or after onDestroyView, so every
     * caller must run while the view exists.
     */
    private val getBinding: ReportChatBinding
        get() = binding!!

    private var reportOptionsAdapter: ReportOptionsAdapter? = null
    /**
     * Holds the adapter's latest selection. It starts empty, so submit stays disabled until the
     * adapter reports a choice.
     */
    private var selectedReportIds = hashSetOf<Int>()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Runs expandBottomSheet each time the dialog is shown.
        dialog.setOnShowListener { dialogInterface: DialogInterface -> expandBottomSheet(dialogInterface) }
        return dialog
    }

    private fun expandBottomSheet(dialogInterface: DialogInterface) {
        val bottomSheetDialog = dialogInterface as BottomSheetDialog
        // If the container is missing or is not a FrameLayout, the sheet is left in its default
        // state.
        val bottomSheet = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet) as? FrameLayout
        bottomSheet?.let {
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ReportChatBinding.inflate(inflater, container, false)
        return getBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getBinding.txtHeader.text = reportChatModel.headerText
        getBinding.txtHeaderDescription.text = reportChatModel.headerDescription
        val context = requireContext()
        val layoutManager = LinearLayoutManager(context)
        getBinding.reportOptionsRecyclerview.layoutManager = layoutManager
        // The cast requires options to be an ArrayList at runtime, and any other List type throws
        // ClassCastException here. The sheet passes itself as the selection listener.
        reportOptionsAdapter = ReportOptionsAdapter(reportChatModel.options as ArrayList<ReportAbuseType>, this)
        getBinding.reportOptionsRecyclerview.adapter = reportOptionsAdapter
        getBinding.closeBtn.setOnClickListener { view1: View -> dismissDialog(view1) }
        // Starts disabled with the grey tint, matching the empty selection.
        updateSubmitButton(false)
        getBinding.btnSubmit.setOnClickListener { view1: View -> submitReport(view1) }
    }

    private fun dismissDialog(view: View) {
        dismiss()
    }

    private fun submitReport(view: View) {
        val selectedOptionIdsList = ArrayList<Int?>()
        // The list follows HashSet iteration order, not the order in which options were picked.
        for (id in selectedReportIds) {
            selectedOptionIdsList.add(id)
        }
        // The description is sent even when empty, and the listener runs before the sheet is
        // dismissed.
        submitListener.onReportSubmitted(selectedOptionIdsList, getBinding.etAbuseDescription.text.toString())
        dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so that getBinding fails at once instead of touching destroyed views.
        binding = null
    }

    override fun updateSelectedReportIds(updatedReportIds: HashSet<Int?>) {
        // Stores the adapter's set object itself rather than a copy, so later changes the adapter
        // makes to that set show up here too.
        selectedReportIds = updatedReportIds as HashSet<Int>
        updateSubmitButton(updatedReportIds.size > 0)
    }

    private fun updateSubmitButton(enable: Boolean) {
        // Enabled state and tint change together, so a disabled button also looks grey.
        getBinding.btnSubmit.isEnabled = enable
        if (enable) {
            getBinding.btnSubmit.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.colorPrimary)
        } else {
            getBinding.btnSubmit.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.gray_light)
        }
    }

    interface ReportSubmitListener {
        /**
         * Both parameters are nullable in the signature, but this sheet always passes a non-null
         * list and string.
         */
        fun onReportSubmitted(selectedOptionIds: ArrayList<Int?>?, description: String?)
    }
}

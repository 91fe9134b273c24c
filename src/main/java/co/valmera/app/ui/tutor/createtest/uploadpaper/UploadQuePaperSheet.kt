/*
 * Shows a bottom sheet with three upload choices and a cancel button, and reports the chosen
 * option to the host. The host creates it with createInstance and assigns listener. Each option
 * click dismisses the sheet first and then calls the matching listener method, while cancel only
 * dismisses.
 */
package co.valmera.app.ui.tutor.createtest.uploadpaper

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import co.valmera.app.bindings.LayoutBottomsheetUploadQuePaperBinding
import co.valmera.edut.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class UploadQuePaperSheet : BottomSheetDialogFragment() {

    private lateinit var binding: LayoutBottomsheetUploadQuePaperBinding
    /**
     * Plain field set by the host. It is not saved with the fragment state, so after system
     * recreation it is null and option clicks only dismiss.
     */
    var listener: UploadQuePaperListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to container, since the dialog fragment adds the returned
        // root itself.
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.layout_bottomsheet_upload_que_paper,
            container,
            false
        )

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Listeners are bound here because binding exists only after onCreateView.
        bindClickListeners()
    }

    private fun bindClickListeners() {
        with(binding) {
            cancelButton.setOnClickListener(::onCancelClicked)
            firstOption.setOnClickListener(::onFirstOptionClicked)
            secondOption.setOnClickListener(::onSecondOptionClicked)
            thirdOption.setOnClickListener(::onThirdOptionClicked)
        }
    }

    private fun onCancelClicked(view: View) {
        dismiss()
    }

    private fun onFirstOptionClicked(view: View) {
        dismiss()
        listener?.onFirstOptionSelected()
    }

    private fun onSecondOptionClicked(view: View) {
        dismiss()
        listener?.onSecondOptionSelected()
    }

    private fun onThirdOptionClicked(view: View) {
        dismiss()
        listener?.onThirdOptionSelected()
    }

    interface UploadQuePaperListener {
        fun onFirstOptionSelected()
        fun onSecondOptionSelected()
        fun onThirdOptionSelected()
    }

    companion object {
        fun createInstance(): UploadQuePaperSheet {
            return UploadQuePaperSheet()
        }
    }

}

/*
 * A bottom sheet that offers download, WhatsApp, Facebook and more-options actions to its host
 * activity. When its view is created, it adopts the host activity as its listener if that activity
 * implements OnClickShareListener. Each action button then dismisses the sheet and calls the
 * matching callback, while the close button only dismisses. If the host does not implement the
 * interface, every action simply closes the sheet.
 */
package co.valmera.app.ui.tutor.grow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.valmera.app.ui.base.BaseBottomSheet
import co.valmera.edut.R

import kotlinx.android.synthetic.main.bottom_sheet_download_and_share.*

class DownloadAndShareBottomSheet : BaseBottomSheet() {

    interface OnClickShareListener {
        fun onDownloadClick()
        fun onWhatsAppClick()
        fun onFacebookClick()
        fun onMoreOptionClick()
    }

    companion object {
        fun newInstance(): DownloadAndShareBottomSheet {
           return DownloadAndShareBottomSheet()
        }
    }

    // Assigned only in onCreateView and stays null when the host lacks the interface, so each
    // callback call below becomes a no-op.
    var listener: OnClickShareListener? = null
        private set

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This check runs on every view creation, so a recreated sheet picks up the current
        // activity instance.
        if (activity is OnClickShareListener) {
            listener = activity as OnClickShareListener
        }
        return inflater.inflate(R.layout.bottom_sheet_download_and_share, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are attached here because the synthetic view properties resolve only after the
        // layout has been inflated.
        setupClickListeners()
    }

    private fun setupClickListeners() {
        close_button.setOnClickListener { onCloseClicked(it) }
        download.setOnClickListener { onDownloadClicked(it) }
        whatsApp.setOnClickListener { onWhatsAppClicked(it) }
        facebook.setOnClickListener { onFacebookClicked(it) }
        more_option.setOnClickListener { onMoreClicked(it) }
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    private fun onDownloadClicked(view: View) {
        // The sheet starts closing before the host is notified, the same order used by every
        // action below.
        dismiss()
        listener?.onDownloadClick()
    }

    private fun onWhatsAppClicked(view: View) {
        dismiss()
        listener?.onWhatsAppClick()
    }

    private fun onFacebookClicked(view: View) {
        dismiss()
        listener?.onFacebookClick()
    }

    private fun onMoreClicked(view: View) {
        dismiss()
        listener?.onMoreOptionClick()
    }
}

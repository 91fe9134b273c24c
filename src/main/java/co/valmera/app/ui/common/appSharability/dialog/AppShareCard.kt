/*
 * Used by both share dialogs on the same layout. The title and subtitle are set once, when bound.
 * A click builds a text/plain ACTION_SEND with the data's shareText, opens it through a chooser
 * titled from resources, and then dismisses the dialog.
 */
package co.valmera.app.ui.common.appSharability.dialog

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import co.valmera.edut.R

/** Fills a share card (title, subtitle) and shares its text through the system's share sheet. */
internal object AppShareCard {

    fun bind(dialog: Dialog, view: View, data: AppSharingData) {
        view.findViewById<TextView>(R.id.tv_share_title).text = data.title
        view.findViewById<TextView>(R.id.tv_share_subtitle).text = data.subTitle
        view.findViewById<View>(R.id.btn_share).setOnClickListener {
            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, data.shareText)
            dialog.context.startActivity(Intent.createChooser(send, dialog.context.getString(R.string.batch2_share)))
            dialog.dismiss()
        }
    }
}

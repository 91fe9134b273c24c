/*
 * A plain Dialog version of the share card. None of the factory methods shows it, so callers call
 * show on the result. instance is the companion object itself, which lets Java call
 * AppSharingDialog.instance.create and its two aliases; all three build the same dialog.
 */
package co.valmera.app.ui.common.appSharability.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import co.valmera.app.ui.common.appSharability.AppSharabilityActivity
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import co.valmera.edut.R

/** A share card (e.g. of a batch resource) shown as a dialog, shared through the system's share sheet. */
class AppSharingDialog private constructor(context: Context, val data: AppSharingData, val host: AppSharabilityActivity) : Dialog(context) {

    init {
        // Inflated with no parent; setContentView attaches it to the dialog.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_app_share, null)
        setContentView(view)
        AppShareCard.bind(this, view, data)
    }

    companion object {
        fun create(context: Context, data: AppSharingData, host: AppSharabilityActivity) = AppSharingDialog(context, data, host)

        /** The same dialog under the names the home screens call. */
        @JvmField
        val instance = this

        fun showSharing(context: Context, data: AppSharingData, host: AppSharabilityActivity) = create(context, data, host)

        fun newInstance(context: Context, data: AppSharingData, host: AppSharabilityActivity) = create(context, data, host)
    }
}

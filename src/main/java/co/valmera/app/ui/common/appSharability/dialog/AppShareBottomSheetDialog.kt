/*
 * Built only through getInstance, which returns the sheet without showing it, so the caller calls
 * show. Its content is the dialog_app_share layout, filled by AppShareCard just as
 * AppSharingDialog fills it.
 */
package co.valmera.app.ui.common.appSharability.dialog

import android.app.Activity
import android.view.LayoutInflater
import co.valmera.app.ui.common.appSharability.AppShareListener
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import co.valmera.edut.R
import com.google.android.material.bottomsheet.BottomSheetDialog

/** A share card (e.g. after a live class ended) shown as a bottom sheet, shared through the system's share sheet. */
class AppShareBottomSheetDialog private constructor(activity: Activity, val data: AppSharingData, val listener: AppShareListener) :
    BottomSheetDialog(activity) {

    init {
        // Inflated with no parent because setContentView attaches it to the sheet.
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_app_share, null)
        setContentView(view)
        AppShareCard.bind(this, view, data)
    }

    companion object {
        fun getInstance(activity: Activity, data: AppSharingData, listener: AppShareListener) = AppShareBottomSheetDialog(activity, data, listener)
    }
}

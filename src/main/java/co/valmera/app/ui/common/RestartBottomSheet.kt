/*
 * Bottom sheet offering to restart the app: its button routes a launch deeplink through
 * DeeplinkRouter. Cancelling the sheet notifies the host, if the host implements CancelListener.
 * The listener is captured when the fragment attaches and is used only on cancel.
 */
package co.valmera.app.ui.common

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import co.valmera.app.AppResources.ViewIds
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.utils.DeeplinkRouter
import co.valmera.edut.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class RestartBottomSheet : BottomSheetDialogFragment() {

    private var cancelListener: CancelListener? = null

    companion object {
        fun newInstance(deeplink: DeeplinkModel): RestartBottomSheet {
            return RestartBottomSheet()
        }
    }

    interface CancelListener {
        fun onRestartCancelled()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The safe cast leaves the listener null when the host context does not implement
        // CancelListener, and cancel notifications are then skipped.
        cancelListener = context as? CancelListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_wait_restart, container, false)
        rootView.findViewById<Button>(ViewIds.bt_restart).setOnClickListener {
            restartApp(rootView, it)
        }
        return rootView
    }

    private fun restartApp(rootView: View, clickedView: View) {
        val deeplinkModel = DeeplinkModel().also { it.screen = "UTIL_APP_LAUNCH" }
        DeeplinkRouter.handleDeeplink(rootView.context, deeplinkModel)
    }

    /**
     * onCancel runs for back presses or taps outside the sheet, not for programmatic dismissal.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        cancelListener?.onRestartCancelled()
    }

}

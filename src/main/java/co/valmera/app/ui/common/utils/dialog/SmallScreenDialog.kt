/*
 * Builds its view in onCreate from dialog_small_screen, with the window title removed, and fills
 * the text from deeplinkModel.paramOne. paramTwo decides what the button does. With a link, the
 * button keeps its layout text and a tap opens the link with ACTION_VIEW. With a null or empty
 * link, it reads the platform's OK and a tap only closes the dialog. Either way the dialog
 * dismisses itself after the tap.
 */
package co.valmera.app.ui.common.utils.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.edut.R

/**
 * A small dialog with a deeplink's text (paramOne); its button opens the link the deeplink gives
 * (paramTwo), or closes the dialog when there is none.
 */
class SmallScreenDialog(context: Context, private val deeplinkModel: DeeplinkModel) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to come before setContentView; the platform throws
        // AndroidRuntimeException once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_small_screen)
        findViewById<TextView>(R.id.tvSmallScreenText).text = deeplinkModel.paramOne
        val link = deeplinkModel.paramTwo
        findViewById<Button>(R.id.btnSmallScreenAction).apply {
            if (link.isNullOrEmpty()) setText(android.R.string.ok)
            setOnClickListener {
                // FLAG_ACTIVITY_NEW_TASK lets the dialog's context start the activity even when
                // that context is not an Activity.
                if (!link.isNullOrEmpty()) context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                dismiss()
            }
        }
    }
}

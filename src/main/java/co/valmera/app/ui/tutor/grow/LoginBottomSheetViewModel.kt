/*
 * Builds the popup in code on every call: a vertical layout with a dark background, holding the
 * hint text and a button whose click dismisses the popup. Showing waits for anchor.post, so the
 * anchor has been laid out first, and is skipped when the activity is already finishing.
 */
package co.valmera.app.ui.tutor.grow

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import co.valmera.app.data.DataManager

/**
 * The coach mark of a home's toolbar button: a small popup under the button with the hint and a
 * button (the call to action) that closes it. The caller counts how often it was shown.
 */
class LoginBottomSheetViewModel {

    fun show(anchor: View, text: String, cta: String, gravity: Int, dataManager: DataManager, visibilityCount: Int, activity: Activity) {
        val content = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(0xFF263238.toInt())
            setPadding(24, 16, 24, 16)
        }
        // The last argument makes the popup focusable. It is created before the button is added so
        // the button's listener can refer to it.
        val popup = PopupWindow(content, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true)
        content.addView(TextView(activity).apply {
            this.text = text
            setTextColor(0xFFFFFFFF.toInt())
        })
        content.addView(Button(activity).apply {
            this.text = cta
            setOnClickListener { popup.dismiss() }
        })
        anchor.post {
            // Gravity.BOTTOM is passed on as START; any other gravity goes through unchanged.
            if (!activity.isFinishing) popup.showAsDropDown(anchor, 0, 0, if (gravity == Gravity.BOTTOM) Gravity.START else gravity)
        }
    }
}

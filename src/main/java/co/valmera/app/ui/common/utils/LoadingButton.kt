/*
 * Builds a horizontal, centred, clickable row in code: an icon slot, a progress spinner of the
 * same size, then a white label. setContent switches between two looks. While loading, the spinner
 * shows and the icon hides; otherwise the spinner hides and the icon shows only when an icon
 * resource is given. setLoading wraps setContent for ending a wait and re-enables the button
 * before it. setButtonEnabled is separate and is the only call that changes alpha.
 */
package co.valmera.app.ui.common.utils

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import co.valmera.edut.R

/**
 * The login forms' action button: an icon and a text, or a spinner with a text while it waits.
 */
class LoadingButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val icon = ImageView(context)
    private val progress = ProgressBar(context)
    private val label = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        isClickable = true
        setBackgroundResource(R.drawable.bg_button_click_color_primary)
        // This is 20 dp in pixels, shared by the icon, the spinner and the label's left padding
        // (half of it); at density 3 that is 60 px, with 30 px of padding.
        val size = (20 * resources.displayMetrics.density).toInt()
        addView(icon, LayoutParams(size, size))
        addView(progress, LayoutParams(size, size))
        label.setTextColor(android.graphics.Color.WHITE)
        label.setPadding(size / 2, 0, 0, 0)
        addView(label)
        // The spinner starts hidden and the icon slot starts visible but empty, until the first
        // setContent call.
        progress.visibility = View.GONE
    }

    /** Shows the spinner (loading) or the icon, with the text. */
    fun setContent(loading: Boolean, text: String, iconRes: Int = 0) {
        label.text = text
        progress.visibility = if (loading) View.VISIBLE else View.GONE
        icon.visibility = if (!loading && iconRes != 0) View.VISIBLE else View.GONE
        // A zero iconRes leaves the last image loaded, only hidden, so a later call without an
        // icon keeps it hidden.
        if (iconRes != 0) icon.setImageResource(iconRes)
        // Loading disables the button, but ending a load here does not re-enable it, because
        // isEnabled keeps its previous value. That is why setLoading(false, ...) sets it to true
        // first.
        isEnabled = !loading && isEnabled
    }

    fun setLoading(loading: Boolean, text: String, iconRes: Int = 0) {
        if (!loading) isEnabled = true
        setContent(loading, text, iconRes)
    }

    /** An enabled button takes taps and shows at full strength; a disabled one is dimmed. */
    fun setButtonEnabled(enabled: Boolean) {
        // setLoading and setContent change isEnabled but never alpha, so a button dimmed here
        // stays dimmed after setLoading(false, ...) enables it again.
        isEnabled = enabled
        alpha = if (enabled) 1f else 0.5f
    }
}

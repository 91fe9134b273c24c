/*
 * Thin Kotlin extensions over ViewUtils, so screens can call checks on the value or view itself.
 * setButtonEnabled works like LoadingButton's version, but on any View. isMobileNumber accepts a
 * null receiver; isValidEmail does not.
 */
package co.valmera.app.ui.common.utils

import android.view.View

/** Login and sign-up form helpers, as the screens call them on their values and views. */
fun CharSequence?.isNotNullAndNotEmpty(): Boolean = !this.isNullOrEmpty()

fun String?.isMobileNumber(): Boolean = ViewUtils.isValidMobile(this)

fun String.isValidEmail(): Boolean = ViewUtils.isValidEmail(this)

/** An enabled button takes taps and shows at full strength; a disabled one is dimmed. */
fun View.setButtonEnabled(enabled: Boolean) {
    isEnabled = enabled
    alpha = if (enabled) 1f else 0.5f
}

fun View.shake() = ViewUtils.shakeView(this)

/*
 * Hides the name error label and asks SignUpActivityV2 to recompute whether submit is enabled
 * after every edit of the name field. The other two TextWatcher callbacks do nothing.
 */
package co.valmera.app.ui.common.signup

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import co.valmera.app.bindings.ActivitySignupV2Binding

class NameTextWatcher(private val binding: ActivitySignupV2Binding, private val activity: SignUpActivityV2) : TextWatcher {

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

    override fun afterTextChanged(editable: Editable?) {
        binding.tvErrorName.visibility = View.GONE
        activity.updateSubmitState()
    }

}

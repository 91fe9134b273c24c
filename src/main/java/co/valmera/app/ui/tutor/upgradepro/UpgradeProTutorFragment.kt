/*
 * Dialog fragment that inflates the upgrade layout and wires only its close button, to dismiss.
 * TAG is the name callers show and find it under.
 */
package co.valmera.app.ui.tutor.upgradepro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import co.valmera.edut.R

/** Shown over the batch page when its feature is not allowed on the tutor's plan. */
class UpgradeProTutorFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_upgrade_pro_tutor, container, false).apply {
            findViewById<View>(R.id.btn_close).setOnClickListener { dismiss() }
        }

    companion object {
        const val TAG = "UpgradeProTutorFragment"
    }
}

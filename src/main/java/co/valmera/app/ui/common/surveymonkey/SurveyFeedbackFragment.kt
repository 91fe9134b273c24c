package co.valmera.app.ui.common.surveymonkey

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import co.valmera.edut.R
import com.surveymonkey.surveymonkeyandroidsdk.SMFeedbackFragment
import com.surveymonkey.surveymonkeyandroidsdk.d
import org.json.JSONObject

/**
 * Dialog whose own layout only provides the host view.
 */
class SurveyFeedbackFragment : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.dialog_fragment_sm, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Demographic values are built here but not passed to the survey
        val demographics = JSONObject()
        demographics.put("Name", "Alex Sample")
        demographics.put("OrgId", "1")
        // activity!! throws if the fragment is detached. The fragment is added with this dialog's
        // child fragment manager, so R.id.fragment_container is resolved in the dialog's views.
        activity!!.apply {
            childFragmentManager.beginTransaction()
            .add(
                R.id.fragment_container,
                d.a("TYHWVJX"),
                SMFeedbackFragment.TAG
            ).commit()

        }

    }
}

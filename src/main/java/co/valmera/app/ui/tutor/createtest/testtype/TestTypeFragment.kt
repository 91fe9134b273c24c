/*
 * The first wizard step. It fills the name, max-marks and type inputs from the test in its
 * arguments and hands any batch list to the host at once. On Next it checks the inputs in a fixed
 * order before writing them into the test. Only after every check passes does the host get the
 * selected batch, the type and finally the updated test.
 */
package co.valmera.app.ui.tutor.createtest.testtype

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.utils.AppConstants
import co.valmera.edut.R

/**
 * The wizard's first step: the test's name, its type (offline, online or practice) and, for an
 * offline test, its maximum marks.
 */
class TestTypeFragment : Fragment() {

    interface TypeListener {
        fun onTestSelected(test: TestBaseModel)
        fun setTestType(testType: Int)
        fun setBatches(batches: java.util.ArrayList<BatchBaseModel>)
        fun setSelectedBatch(selectedBatch: BatchBaseModel)
    }

    private var listener: TypeListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host without TypeListener leaves listener null, so Next then changes the test but
        // reports nothing.
        listener = context as? TypeListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_test_type, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val test = arguments?.getParcelable<TestBaseModel>(ARG_TEST) ?: TestBaseModel()
        val name = view.findViewById<EditText>(R.id.et_test_name)
        val marks = view.findViewById<EditText>(R.id.et_max_marks)
        val types = view.findViewById<RadioGroup>(R.id.rg_test_type)
        name.setText(test.testName)
        // A null maxMarks leaves the field empty; a value of 50.0 shows as "50.0".
        test.maxMarks?.let { marks.setText(it.toString()) }
        // A type matching none of the three leaves no button checked, so Next then asks for a
        // type.
        when (test.testType) {
            AppConstants.TestType.Offline.value -> types.check(R.id.rb_offline)
            AppConstants.TestType.Online.value -> types.check(R.id.rb_online)
            AppConstants.TestType.Practice.value -> types.check(R.id.rb_practice)
        }
        // The batch list is passed on as soon as the view is made, not when Next is pressed.
        arguments?.getParcelableArrayList<BatchBaseModel>(ARG_BATCHES)?.let { listener?.setBatches(it) }
        view.findViewById<Button>(R.id.b_next).setOnClickListener {
            // No checked button maps to 0, which the checks below treat as no type chosen.
            val type = when (types.checkedRadioButtonId) {
                R.id.rb_offline -> AppConstants.TestType.Offline.value
                R.id.rb_online -> AppConstants.TestType.Online.value
                R.id.rb_practice -> AppConstants.TestType.Practice.value
                else -> 0
            }
            // Text that is not a number, including empty text, gives null.
            val maxMarks = marks.text.toString().toDoubleOrNull()
            // Checks run in order and only the first failure is shown. The order is a blank name,
            // then no type, then, for an offline test, missing or non-positive marks such as 0 or
            // -5.
            when {
                name.text.isBlank() -> toast(R.string.enter_test_name)
                type == 0 -> toast(R.string.select_test_type)
                type == AppConstants.TestType.Offline.value && (maxMarks == null || maxMarks <= 0) -> toast(R.string.enter_max_marks)
                else -> {
                    test.testName = name.text.toString().trim()
                    test.testType = type
                    // Marks are stored for every type, so an online or practice test keeps
                    // whatever number was typed, or null.
                    test.maxMarks = maxMarks
                    arguments?.getParcelable<BatchBaseModel>(ARG_SELECTED_BATCH)?.let { listener?.setSelectedBatch(it) }
                    listener?.setTestType(type)
                    // The test goes to the host last, after the batch and the type.
                    listener?.onTestSelected(test)
                }
            }
        }
    }

    private fun toast(message: Int) = Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()

    companion object {
        const val TAG = "TestTypeFragment"
        private const val ARG_TEST = "param_test"
        private const val ARG_BATCHES = "param_batches"
        private const val ARG_SELECTED_BATCH = "param_selected_batch"

        fun newInstance(test: TestBaseModel?, batches: ArrayList<BatchBaseModel>?, selectedBatch: BatchBaseModel?,
                        isEdit: Boolean, position: Int): TestTypeFragment {
            val fragment = TestTypeFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(ARG_TEST, test)
                putParcelableArrayList(ARG_BATCHES, batches)
                putParcelable(ARG_SELECTED_BATCH, selectedBatch)
                putBoolean("param_is_edit", isEdit)
                putInt("param_position", position)
            }
            return fragment
        }
    }
}

/*
 * Lets the user edit six grade bands, A to F at array indexes 0 to 5, as integer min/max ranges
 * and sends them to a presenter. onCreate attaches the presenter, which fetches the saved grades
 * and hands them back through showGrades; only after that are the text watchers and the done
 * button wired. Users type only the minimums: each grade's max is copied from the min of the grade
 * above. A typed min flows through onGradeValueChanged, propagateToNextGrade and the
 * enable/disable helpers, which all share minInputs and maxInputs. A zero min makes that grade the
 * lowest one used, and submitGrades walks F up to A, checking each enabled band and building the
 * JSON payload that is sent once A is added.
 */
package co.valmera.app.ui.common.customgrading

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.MenuItem
import android.widget.EditText
import co.valmera.app.data.model.gradingSetting.GradingSetting
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.utils.ErrorLogger
import co.valmera.edut.R
import com.google.gson.JsonObject
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_custom_grading.*
import kotlinx.android.synthetic.main.activity_custom_grading.view.*

class CustomGradingActivity : BaseActivity(), CustomGradingView {

    // Injected in setupPresenter, which must run before bindGradeViews calls fetchGrades.
    @Inject
    lateinit var presenter: CustomGradingMvpPresenter<CustomGradingView>

    // Indexes 0 to 5 hold grades A to F; the arrays are set in bindGradeViews, and every index
    // lookup assumes all six entries are present.
    var minInputs: Array<EditText>? = null
    var maxInputs: Array<EditText>? = null
    // Rebuilt on each submit and filled by addGradeToJson, starting from F.
    private var gradesJson: JsonObject? = null

    // The screen is driven by the presenter, so no view model is supplied to the base class.
    override fun getViewModel(): BaseViewModel? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_grading)
        // Runs first because bindGradeViews ends by calling presenter.fetchGrades.
        setupPresenter()
        bindGradeViews()
        setupToolbar()
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setTitle(R.string.custom_grading_text)
            it.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun bindGradeViews() {
        layout_grade_a.tv_grade.text = getString(R.string.label_custom_gradingA)
        layout_grade_b.tv_grade.text = getString(R.string.label_custom_gradingB)
        layout_grade_c.tv_grade.text = getString(R.string.label_custom_gradingC)
        layout_grade_d.tv_grade.text = getString(R.string.label_custom_gradingD)
        layout_grade_e.tv_grade.text = getString(R.string.label_custom_gradingE)
        layout_grade_f.tv_grade.text = getString(R.string.label_custom_gradingF)
        layout_grade_a.tv_max_left.text = ""
        layout_grade_f.tv_min_left.text = "<="
        // A's max is fixed at 100 and cannot be edited; showGrades never overwrites it, so the top
        // band always ends at 100.
        layout_grade_a.et_max.filters = arrayOf(InputFilter.LengthFilter(3))
        layout_grade_a.et_max.setText("100")
        layout_grade_a.et_max.isEnabled = false
        minInputs = arrayOf(
                layout_grade_a.et_min,
                layout_grade_b.et_min,
                layout_grade_c.et_min,
                layout_grade_d.et_min,
                layout_grade_e.et_min,
                layout_grade_f.et_min
        )
        maxInputs = arrayOf(
                layout_grade_a.et_max,
                layout_grade_b.et_max,
                layout_grade_c.et_max,
                layout_grade_d.et_max,
                layout_grade_e.et_max,
                layout_grade_f.et_max
        )
        // Leaves every max except A's empty and disabled; those fields only get values from
        // propagateToNextGrade or showGrades.
        resetMaxFields(0, 5)

        presenter.fetchGrades()
    }

    private fun setupPresenter() {
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    // Called from showGrades after the fields are filled, so its setText calls do not fire these
    // watchers; the done button also works only after the grades have arrived.
    private fun addTextWatchers() {
        layout_grade_a.et_min.addTextChangedListener(createMinWatcher(0))
        layout_grade_b.et_min.addTextChangedListener(createMinWatcher(1))
        layout_grade_c.et_min.addTextChangedListener(createMinWatcher(2))
        layout_grade_d.et_min.addTextChangedListener(createMinWatcher(3))
        layout_grade_e.et_min.addTextChangedListener(createMinWatcher(4))
        // F's min may only be 0; a positive entry is reset to "0", which fires this watcher again
        // with "0" and stops there.
        layout_grade_f.et_min.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().isEmpty()){
                    showToast("Value cant be empty")
                } else if (s.toString().toInt() > 0) {
                    layout_grade_f.et_min.setText("0")
                    showToast("Value must be 0")
                }
            }

        })

        btn_done.setOnClickListener {
            submitGrades()
        }

    }


    // Grades A to E share this watcher, and the index tells onGradeValueChanged which row changed.
    private fun createMinWatcher(gradeIndex: Int): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                onGradeValueChanged(s.toString(), gradeIndex)
            }
        }
    }

    // An empty value only warns, and zero makes this grade the lowest. Any other min must be below
    // this grade's max before it is passed down as the next grade's max. Example: B max is 80 and
    // 60 is typed, so C max becomes 60 and the lower grades are re-enabled; if 85 is typed
    // instead, B's min is cleared with an error.
    private fun onGradeValueChanged(value: String, gradeIndex: Int) {
        when {
            value.isEmpty() -> {
                showToast("Value cant be empty")
            }
            value.toInt() == 0 -> {
                // a zero minimum clears and disables all lower grades
                disableGradesFrom(gradeIndex, 5)
                resetMaxFields(gradeIndex, 5)
                propagateToNextGrade("", gradeIndex)
            }
            // For A the max is always "100"; for B to E the max is empty until a value has been
            // propagated, and then the else branch runs.
            maxInputs?.get(gradeIndex)?.text.toString().isNotEmpty() && minInputs?.get(gradeIndex)?.text.toString().isNotEmpty() -> {
                val currentMin = minInputs?.get(gradeIndex)?.text.toString().toInt()
                val currentMax = maxInputs?.get(gradeIndex)?.text.toString().toInt()
                if (currentMin < currentMax) {
                    enableGradesUpTo(gradeIndex, 5)
                    propagateToNextGrade(value, gradeIndex)
                } else {
                        minInputs?.get(gradeIndex)?.let {
                            it.text.clear()
                            it.setError("Value cant be greater than max value", ErrorLogger.errorIcon(R.drawable.ic_error_red,this))
                        }
                }
            }
            else -> {
                // With no max to compare against, the value is accepted as typed.
                enableGradesUpTo(gradeIndex, 5)
                propagateToNextGrade(value, gradeIndex)
            }

        }
    }

    // gradeIndex is at most 4 because F has its own watcher, so gradeIndex + 1 stays inside the
    // arrays. If the next grade's existing min now exceeds its new max, both mins are cleared.
    // Example: C min is 50 and B min is changed to 40, so C max becomes 40; since 50 > 40, the B
    // and C mins are cleared.
    private fun propagateToNextGrade(value: String, gradeIndex: Int) {
        maxInputs?.get(gradeIndex + 1)?.setText(value)

        if (minInputs?.get(gradeIndex + 1)?.text.toString().isNotEmpty()) {
            val currentMin = minInputs?.get(gradeIndex + 1)?.text.toString().toInt()
            val currentMax = maxInputs?.get(gradeIndex + 1)?.text.toString().toInt()
            if (currentMin > currentMax) {
                minInputs?.get(gradeIndex)?.setError("Value cant be greater than max value", ErrorLogger.errorIcon(R.drawable.ic_error_red,this))
                minInputs?.get(gradeIndex)?.text?.clear()
                minInputs?.get(gradeIndex + 1)?.text?.clear()
                showToast("Value cant be greater than max")
            }
        }
    }

    // Only indexes after start, up to end, are touched; the grade at start keeps its value and
    // state.
    private fun disableGradesFrom(start: Int, end: Int) {
        minInputs?.forEachIndexed { i, e ->
            if (i in start + 1..end) {
                e.text?.clear()
                e.isEnabled = false
            }
        }
    }

    // Uses the same range rule as disableGradesFrom, but for the max fields.
    private fun resetMaxFields(start: Int, end: Int) {
        maxInputs?.forEachIndexed { i, e ->
            if (i in start + 1..end) {
                e.setText("")
                e.isEnabled = false
            }
        }
    }

    // The return leaves the whole method because forEachIndexed is inline, and the grade whose min
    // is zero is not re-enabled by this call.
    private fun enableGradesUpTo(start: Int, end: Int) {
        minInputs?.forEachIndexed { i, e ->
            if (i in start + 1..end) {
                // Stops at the first lower minimum already 0, and clears and disables every
                // minimum below that grade.
                if (e.text.toString().isNotEmpty() && e.text.toString().toInt() == 0) {
                    disableGradesFrom(i, 5)
                    return
                }
                e.isEnabled = true

            }
        }
    }

    // Stops at the first failed check with a toast. Disabled grades are skipped, so when a grade
    // above F has a zero min, only that grade and the ones above it are sent.
    private fun submitGrades() {
        gradesJson = JsonObject()
        var currentGrade = 5
        // validates each enabled grade from F up to A and adds it to the payload
        while (true) {
            if (minInputs?.get(currentGrade)?.isEnabled!!) {
                when {
                    minInputs?.get(currentGrade)?.text.toString().isEmpty() -> {
                        showToast("Value cant be empty")
                        return
                    }
                    maxInputs?.get(currentGrade)?.text.toString().isEmpty() -> {
                        showToast("Value cant be empty")
                        return
                    }
                }

                println(currentGrade)
                val min = minInputs?.get(currentGrade)?.text.toString().toInt()
                val max = maxInputs?.get(currentGrade)?.text.toString().toInt()

                if (min >= max) {
                    showToast("Min value can't be greater than Max")
                    return
                }

                // This grade's max must equal the min of the grade above (index minus one), which
                // keeps the bands contiguous. Example: B is 60..80 and A's min is 80, so it
                // passes; if A's min were 85, it would fail.
                if (currentGrade != 0) {
                    if (minInputs?.get(currentGrade - 1)?.text.toString().isNotEmpty()) {
                        val lowerMax = minInputs?.get(currentGrade - 1)?.text.toString().toInt()
                        if (max != lowerMax) {
                            showToast("Values should be Continous")
                            return
                        }
                        addGradeToJson(currentGrade, min, max)
                    } else {
                        // This case shows a toast but does not return, so the loop continues
                        // without adding this grade.
                        showToast("Min value cant be empty")
                    }
                } else {
                    addGradeToJson(currentGrade, min, max)
                }
            }

            if (currentGrade - 1 < 0) {
                break
            }

            currentGrade--
        }
    }

    // Only grade 0 triggers the send. A is added last, so the payload wraps every grade collected
    // so far under "grades", e.g. {"grades":{"F":{...},...,"A":{"min":80,"max":100}}}.
    private fun addGradeToJson(currentGrade: Int, min: Int, max: Int) {
        val gradeObj = JsonObject()
        gradeObj.addProperty("min", min)
        gradeObj.addProperty("max", max)
        when (currentGrade) {
            0 -> {
                gradesJson?.add("A", gradeObj)
                val payLoad = JsonObject()
                payLoad.add("grades", gradesJson)
                presenter.updateGrades(payLoad)
            }
            1 -> {
                gradesJson?.add("B", gradeObj)
            }
            2 -> {
                gradesJson?.add("C", gradeObj)
            }
            3 -> {
                gradesJson?.add("D", gradeObj)
            }
            4 -> {
                gradesJson?.add("E", gradeObj)
            }
            5 -> {
                gradesJson?.add("F", gradeObj)
            }
        }
    }

    // Fills the grades from F up to A; F's min is always set to "0", and A only gets a min.
    // Because disableIfZero clears the mins below a zero, this order lets a higher zero clear
    // lower mins that were just filled, while their max fields keep the loaded values.
    override fun showGrades(grades: GradingSetting) {

        grades.gradeF?.let {
            minInputs?.get(5)?.setText("0")
            maxInputs?.get(5)?.setText(it.max.toString())
        }

        grades.gradeE?.let {
            minInputs?.get(4)?.setText(it.min.toString())
            maxInputs?.get(4)?.setText(it.max.toString())
            disableIfZero(it.min, 4)
        }

        grades.gradeD?.let {
            minInputs?.get(3)?.setText(it.min.toString())
            maxInputs?.get(3)?.setText(it.max.toString())
            disableIfZero(it.min, 3)
        }

        grades.gradeC?.let {
            minInputs?.get(2)?.setText(it.min.toString())
            maxInputs?.get(2)?.setText(it.max.toString())
            disableIfZero(it.min, 2)
        }

        grades.gradeB?.let {
            minInputs?.get(1)?.setText(it.min.toString())
            maxInputs?.get(1)?.setText(it.max.toString())
            disableIfZero(it.min, 1)
        }
        grades.gradeA?.let {
            minInputs?.get(0)?.setText(it.min.toString())
            disableIfZero(it.min, 0)
        }

        addTextWatchers()

    }

    // A null min leaves the fields untouched.
    private fun disableIfZero(min: Int?, currentGrade: Int) {
        if (min != null && min == 0) {
            disableGradesFrom(currentGrade, 5)
        }
    }

    // Closes the screen once the presenter reports that the update was saved.
    override fun showUpdateSuccess() {
        onBackPressed()
    }


}

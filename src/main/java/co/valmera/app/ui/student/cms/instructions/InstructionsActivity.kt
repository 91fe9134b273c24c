/*
 * Loads a test's instructions once in onCreate and shows the test name with a bulleted list of
 * instructions. The single request is held in a CompositeDisposable and disposed in onDestroy.
 */
package co.valmera.app.ui.student.cms.instructions

import android.os.Bundle
import android.widget.TextView
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.base.BaseActivity
import co.valmera.edut.R
import io.reactivex.disposables.CompositeDisposable

/**
 * A CMS test's instructions (PARAM_TEST_ID), loaded with the CMS access token the test link gave
 * (PARAM_CMS_ACT).
 */
class InstructionsActivity : BaseActivity() {
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_instructions)
        val component = (application as ValmeraApplication).appComponent
        val dataManager = component.dataManager()
        val title = findViewById<TextView>(R.id.tv_test_name)
        val text = findViewById<TextView>(R.id.tv_instructions)
        // The access token extra is passed on as it is, and the test id is sent as a string; a
        // missing id becomes "0".
        disposables.add(dataManager.getTestInstructions(intent.getStringExtra("PARAM_CMS_ACT"),
            intent.getIntExtra("PARAM_TEST_ID", 0).toString())
            .subscribeOn(component.schedulerProvider().io()).observeOn(component.schedulerProvider().ui())
            .subscribe({ response ->
                title.text = response.data?.testName
                // Prefixes each instruction with a bullet and puts one per line: ["A", "B"]
                // becomes "• A\n• B". Null data leaves both texts empty.
                text.text = response.data?.instructions?.joinToString("\n") { "• $it" }
            }, { showMessage(getString(R.string.instructions_error)) }))
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }
}

/*
 * Saving checks the trimmed name, builds a JSON body from it and the optional subject, and sends
 * it through the presenter's dataManager on the io scheduler. On the ui scheduler, success shows
 * the server's message, sets RESULT_OK and closes the screen; failure passes its message to
 * onError. A batch passed as param_batch_details only supplies its batchCode, and without one an
 * empty code is sent.
 */
package co.valmera.app.ui.tutor.createbatch

import android.app.Activity
import android.os.Bundle
import android.widget.EditText
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BasePresenter
import co.valmera.edut.R
import com.google.gson.JsonObject

/**
 * Creates a batch, with a name and a subject it teaches: from the batch page's batch
 * (param_batch_details), whose owner and subjects it takes over, or from the form alone when no
 * batch is handed in (the home's add, the router's CREATE_BATCH).
 */
class CreateBatchActivity : BaseActivity() {

    lateinit var presenter: BasePresenter<CreateBatchActivity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_batch)
        component.inject(this)
        presenter.onAttach(this)
        // as? gives null for a missing extra or a different type, and the save then sends an empty
        // batch code.
        val from = intent.getSerializableExtra("param_batch_details") as? BatchList
        findViewById<android.view.View>(R.id.b_save).setOnClickListener {
            val name = findViewById<EditText>(R.id.et_batch_name).text.toString().trim()
            val subject = findViewById<EditText>(R.id.et_subject).text.toString().trim()
            // The name is checked after trimming, so a name of only spaces is refused; an empty
            // subject is simply left out of the body.
            if (name.isEmpty()) {
                showToastRes(R.string.enter_batch_name)
                return@setOnClickListener
            }
            val body = JsonObject().apply {
                addProperty("name", name)
                if (subject.isNotEmpty()) addProperty("subjectName", subject)
            }
            val dataManager = presenter.dataManager
            // The request joins the presenter's compositeDisposable, so its lifetime follows the
            // presenter's disposables. Only the ui-scheduler callbacks touch the views.
            presenter.compositeDisposable.add(dataManager.createBatch(dataManager.accessToken, body, from?.batchCode ?: "")
                .subscribeOn(presenter.schedulerProvider.io())
                .observeOn(presenter.schedulerProvider.ui())
                .subscribe({
                    showToast(it.message)
                    // The result is set before finish so that the calling screen receives
                    // RESULT_OK.
                    setResult(Activity.RESULT_OK)
                    finish()
                }, { onError(it.message) }))
        }
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }
}

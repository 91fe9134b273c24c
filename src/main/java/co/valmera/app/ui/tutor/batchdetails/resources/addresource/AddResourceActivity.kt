/*
 * Saves a link resource from a title and a URL. On save it checks both fields, builds a JSON body
 * from them plus the intent's folder and batch, and posts it. On success it returns RESULT_OK with
 * the server's share card data and finishes; on failure the screen stays open with the entered
 * text.
 */
package co.valmera.app.ui.tutor.batchdetails.resources.addresource

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.widget.EditText
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BasePresenter
import co.valmera.edut.R
import com.google.gson.JsonObject

/**
 * Adds a link or video resource (title and URL) to the batch param_batch_details, or to the shared
 * resources (PARAM_FREE_RESOURCE), in the folder PARENT_FOLDER_ID; the share card offered comes back.
 */
class AddResourceActivity : BaseActivity() {

    lateinit var presenter: BasePresenter<AddResourceActivity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_resource)
        component.inject(this)
        presenter.onAttach(this)
        // Read once at creation; it can be null, and the batch code sent is then null.
        val batch = intent.getParcelableExtra<BatchBaseModel>("param_batch_details")
        findViewById<android.view.View>(R.id.btn_save).setOnClickListener {
            val title = findViewById<EditText>(R.id.et_title).text.toString().trim()
            val url = findViewById<EditText>(R.id.et_url).text.toString().trim()
            // Both fields are trimmed first. An empty title or a URL that Patterns.WEB_URL
            // rejects, such as a blank one, shows a toast and sends nothing.
            if (title.isEmpty() || !Patterns.WEB_URL.matcher(url).matches()) {
                showToastRes(R.string.batch2_title_and_link)
                return@setOnClickListener
            }
            val body = JsonObject().apply {
                addProperty("title", title)
                addProperty("url", url)
                // 0 when no folder id was passed.
                addProperty("parentId", intent.getIntExtra("PARENT_FOLDER_ID", 0))
                // Shared resources carry no batchCode; batch resources carry the batch's code, or
                // a JSON null when there is no batch.
                if (!intent.getBooleanExtra("PARAM_FREE_RESOURCE", false)) addProperty("batchCode", batch?.batchCode)
            }
            val dataManager = presenter.dataManager
            presenter.compositeDisposable.add(dataManager.addVideo(dataManager.accessToken, body)
                .subscribeOn(presenter.schedulerProvider.io())
                .observeOn(presenter.schedulerProvider.ui())
                .subscribe({
                    // The extra can be null when the response has no data.
                    setResult(Activity.RESULT_OK, Intent().putExtra("SHAREABILITY_DIALOG_DATA", it.data?.shareabilityDialogData))
                    finish()
                }, { onError(it.message) }))
        }
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }
}

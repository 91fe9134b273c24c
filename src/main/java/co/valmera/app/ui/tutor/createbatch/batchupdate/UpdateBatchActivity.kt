/*
 * The screen takes its batch from param_batch_details, a Parcelable BatchBaseModel or a
 * Serializable BatchList, and fills the form from it. Saving sends the trimmed name and any
 * subject through updateBatch, then copies the sent values into the batch and returns it as the
 * same type it came in, so the caller can read back its own kind. A failure only shows a generic
 * toast. The single request is held in call and disposed in onDestroy.
 */
package co.valmera.app.ui.tutor.createbatch.batchupdate

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity
import co.valmera.edut.R
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Edits a batch's details (param_batch_details): its name and a subject it teaches. Saving
 * returns the batch, of the type handed in, with result code BatchDetailsActivity.BATCH_UPDATE_CODE.
 */
class UpdateBatchActivity : BaseActivity() {

    private var call: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_batch)
        // the batch page hands its BatchList, the create-test screen a BatchBaseModel
        val batchList = intent.getSerializableExtra("param_batch_details") as? BatchList
        // The Parcelable extra is tried first. Otherwise the BatchList is copied into a new
        // BatchBaseModel with only its id, code and name, and with neither extra the screen
        // finishes at once.
        val batch = intent.getParcelableExtra<BatchBaseModel>("param_batch_details") ?: batchList
                ?.let { BatchBaseModel().apply { batchId = it.batchId; batchCode = it.batchCode; name = it.name } } ?: return finish()
        val name = findViewById<EditText>(R.id.et_batch_name)
        val subject = findViewById<EditText>(R.id.et_subject)
        name.setText(batch.name)
        subject.setText(batch.subjectName)
        findViewById<Button>(R.id.b_save).setOnClickListener {
            // isBlank refuses a name of only spaces, and the name is trimmed when sent, so "
            // Maths " goes out as "Maths".
            if (name.text.isBlank()) {
                Toast.makeText(this, R.string.enter_batch_name, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val body = JsonObject()
            body.addProperty("name", name.text.toString().trim())
            // A blank subject is left out of the body, so the success handler's body.has check
            // fails and the batch keeps its old subject.
            if (subject.text.isNotBlank()) body.addProperty("subjectName", subject.text.toString().trim())
            // The data manager comes straight from the application's component, because this
            // screen has no presenter.
            val dataManager = (application as co.valmera.app.ValmeraApplication).appComponent.dataManager()
            showLoading()
            // The Disposable is kept so that onDestroy can cancel a request that is still running
            // when the screen closes.
            call = dataManager.updateBatch(dataManager.accessToken, batch.batchCode, body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        hideLoading()
                        // The values are read back from the body that was sent, so the returned
                        // batch matches what the server received.
                        batch.name = body.get("name").asString
                        if (body.has("subjectName")) batch.subjectName = body.get("subjectName").asString
                        // the batch as it was handed: the batch page reads its BatchList back
                        setResult(BatchDetailsActivity.BATCH_UPDATE_CODE, if (batchList == null) Intent().putExtra("param_batch_details", batch)
                                else Intent().putExtra("param_batch_details", batchList.also { it.name = batch.name ?: it.name; it.subjectName = batch.subjectName ?: it.subjectName }))
                        finish()
                    }, {
                        // Every failure shows the same message, and the form stays filled so the
                        // tutor can try again.
                        hideLoading()
                        showToastRes(R.string.api_default_error)
                    })
        }
    }

    override fun onDestroy() {
        // Disposing before super stops the success or error callback from running against a
        // destroyed screen.
        call?.dispose()
        super.onDestroy()
    }
}

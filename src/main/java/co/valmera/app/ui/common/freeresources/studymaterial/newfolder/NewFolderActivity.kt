package co.valmera.app.ui.common.freeresources.studymaterial.newfolder

import android.app.Activity
import android.os.Bundle
import android.widget.EditText
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BasePresenter
import co.valmera.edut.R
import com.google.gson.JsonObject

/**
 * Creates a folder under PARAM_PARENT_FOLDER (PARAM_TYPE 2 shared resources, 3 the batch
 * PARAM_BATCH_RESOURCE) or renames the folder PARAM_ID (5 shared, 6 the batch's).
 */
class NewFolderActivity : BaseActivity() {

    lateinit var presenter: BasePresenter<NewFolderActivity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_folder)
        component.inject(this)
        presenter.onAttach(this)
        val type = intent.getIntExtra("PARAM_TYPE", 2)
        val name = findViewById<EditText>(R.id.et_folder_name)
        name.setText(intent.getStringExtra("PARAM_NAME"))
        findViewById<android.view.View>(R.id.btn_save).setOnClickListener {
            if (name.text.isBlank()) {
                showToastRes(R.string.batch2_folder_name)
                return@setOnClickListener
            }
            val body = JsonObject().apply {
                addProperty("name", name.text.toString().trim())
                addProperty("parentId", intent.getIntExtra("PARAM_PARENT_FOLDER", 0))
            }
            val batchCode = if (type == 3 || type == 6) intent.getStringExtra("PARAM_BATCH_RESOURCE") else null
            val dataManager = presenter.dataManager
            val call = if (type == 5 || type == 6) dataManager.renameFolder(dataManager.accessToken, batchCode, intent.getIntExtra("PARAM_ID", 0), body)
            else dataManager.createFolder(dataManager.accessToken, batchCode, body)
            presenter.compositeDisposable.add(call.subscribeOn(presenter.schedulerProvider.io())
                .observeOn(presenter.schedulerProvider.ui())
                .subscribe({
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

/*
 * Shows one homework and lets the student submit it through a chain of steps. The button opens the
 * file picker for a single file. onActivityResult hands the picked paths to an upload dialog, and
 * the dialog's finished uploads yield URLs. complete sends those URLs with the student id, and on
 * success calls load again so the screen redraws. load fills the header, hides the button once the
 * status is 1, and lists the attachments' file names. Every request shares one
 * CompositeDisposable, which is disposed in onDestroy.
 */
package co.valmera.app.ui.student.batchdetails.homework

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.ui.common.attachment.CustomUploadDialog
import co.valmera.edut.R
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.FilePickerConst
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * One homework of a batch (PARAM_HOMEWORK_ID, PARAM_BATCH_ID) as the student sees it. The student
 * submits it with a file: picked, uploaded (CustomUploadDialog) and sent with completeHomework.
 */
class StudentHomeworkDetailActivity : AppCompatActivity() {

    private val dataManager by lazy { (application as ValmeraApplication).appComponent.dataManager() }
    private val disposable = CompositeDisposable()
    /**
     * Read on first use; a missing extra gives 0, which is then sent as the homework id.
     */
    private val homeworkId by lazy { intent.getIntExtra("PARAM_HOMEWORK_ID", 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_router_list)
        setTitle(R.string.router_homework)
        val submit = findViewById<Button>(R.id.btnRouterAction)
        submit.setText(R.string.router_submit_homework)
        // setMaxCount(1) limits a submission to one file; the picker's answer comes back through
        // onActivityResult.
        submit.setOnClickListener { FilePickerBuilder.instance.setMaxCount(1).pickFile(this) }
        load()
    }

    private fun load() {
        // The signed-in user's id is sent as the student whose copy of the homework is loaded.
        disposable.add(dataManager.getStudentHomeworkDetailById(dataManager.accessToken, homeworkId, dataManager.userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ model ->
                    val hw = model.data ?: return@subscribe
                    val status = getString(if (hw.status == 1) R.string.router_submitted else R.string.router_pending)
                    // Three lines: the title, then the description or an empty line if it is null,
                    // then the status text.
                    findViewById<TextView>(R.id.tvRouterHeader).text = "${hw.title}\n${hw.description ?: ""}\n$status"
                    // A status of 1 hides the submit button; any other value shows it, so the
                    // reload after submitting removes the button.
                    findViewById<Button>(R.id.btnRouterAction).visibility = if (hw.status == 1) View.GONE else View.VISIBLE
                    // Lists each attachment by the part after its last slash: "a/b/report.pdf"
                    // becomes "report.pdf", and a string with no slash stays whole.
                    findViewById<ListView>(R.id.lvRouterItems).adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
                            hw.attachments.map { it.substringAfterLast('/') })
                }, { error(it) }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picked list is read before the checks below; a null Intent gives null, which the
        // checks then reject.
        val picked = data?.getParcelableArrayListExtra<Uri>(FilePickerConst.KEY_SELECTED_DOCS)
        // Ignores other request codes, a cancelled picker and an empty selection.
        if (requestCode != FilePickerConst.REQUEST_CODE_DOC || resultCode != RESULT_OK || picked.isNullOrEmpty()) return
        // URIs that have no path are dropped, so every path given to the upload dialog is
        // non-null.
        val paths = ArrayList(picked.mapNotNull { it.path })
        CustomUploadDialog(this, paths, dataManager, object : CustomUploadDialog.UploadListener {
            override fun onDismiss() {}

            override fun onUploadsFinished(attachments: ArrayList<Attachment>) {
                // Attachments with an empty URL are dropped; if none remain, nothing is submitted.
                val urls = attachments.map { it.url }.filter { it.isNotEmpty() }
                if (urls.isNotEmpty()) complete(urls)
            }
        }).show()
    }

    private fun complete(urls: List<String>) {
        // Builds the body {"studentId": userId, "attachments": [url, ...]} with the URLs in upload
        // order.
        val body = JsonObject()
        body.addProperty("studentId", dataManager.userId)
        body.add("attachments", JsonArray().apply { urls.forEach { add(it) } })
        disposable.add(dataManager.completeHomework(dataManager.accessToken, homeworkId, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ load() }, { error(it) }))
    }

    private fun error(e: Throwable) = Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()

    override fun onDestroy() {
        disposable.dispose()
        super.onDestroy()
    }
}

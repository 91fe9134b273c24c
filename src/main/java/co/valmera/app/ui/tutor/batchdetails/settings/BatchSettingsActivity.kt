package co.valmera.app.ui.tutor.batchdetails.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.batch.list.BatchCoownerSettingsModel
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.common.utils.ConfirmDialog2
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity
import co.valmera.edut.R
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * A batch's settings: what its co-owners may do, one switch a setting (BatchCoownerSettingsAdapter),
 * each change saved. Back hands the settings to the batch page; its buttons send the page on to edit
 * the batch, its timings or a new batch made from it, or close (archive) the batch.
 */
class BatchSettingsActivity : BaseActivity(), BatchCoownerSettingsAdapter.BatchCoownerSettingsListener {

    lateinit var presenter: BasePresenter<BatchSettingsActivity>
    private val settings = ArrayList<BatchCoownerSettingsModel>()
    private var batch: BatchList? = null
    private var saving = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_batch_settings)
        component.inject(this)
        presenter.onAttach(this)
        batch = intent.getSerializableExtra("param_batch_details") as? BatchList
        findViewById<RecyclerView>(R.id.rv_settings).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = BatchCoownerSettingsAdapter(this@BatchSettingsActivity, settings, this@BatchSettingsActivity)
        }
        findViewById<View>(R.id.btn_settings_edit).setOnClickListener { finishWith(BatchDetailsActivity.BATCH_UPDATE_CODE) }
        findViewById<View>(R.id.btn_settings_timings).setOnClickListener { finishWith(BatchDetailsActivity.BATCH_DATE_TIME_UPDATE) }
        findViewById<View>(R.id.btn_settings_new_batch).setOnClickListener { finishWith(RESULT_CREATE_BATCH) }
        findViewById<View>(R.id.btn_settings_close).setOnClickListener { confirmClose() }
        val dataManager = presenter.dataManager
        presenter.compositeDisposable.add(dataManager.getBatchSettings(dataManager.accessToken, batch?.batchCode)
            .subscribeOn(presenter.schedulerProvider.io())
            .observeOn(presenter.schedulerProvider.ui())
            .subscribe({ model ->
                settings.clear()
                model.data?.batchCoownerSettings?.forEach { settings.add(BatchCoownerSettingsModel(it.type, it.name ?: it.type, it.value)) }
                findViewById<RecyclerView>(R.id.rv_settings).adapter?.notifyDataSetChanged()
            }, { onError(it.message) }))
    }

    /** A switch moves only while no change is being saved. */
    fun canChangeSettings() = !saving

    override fun onSettingChanged(item: BatchCoownerSettingsModel) {
        saving = true
        val body = JsonObject().apply { addProperty("type", item.type); addProperty("value", item.value) }
        val dataManager = presenter.dataManager
        presenter.compositeDisposable.add(dataManager.updateBatchDetails(dataManager.accessToken, batch?.batchCode, body)
            .subscribeOn(presenter.schedulerProvider.io())
            .observeOn(presenter.schedulerProvider.ui())
            .subscribe({ saving = false }, {
                saving = false
                item.value = 1 - item.value
                findViewById<RecyclerView>(R.id.rv_settings).adapter?.notifyDataSetChanged()
                onError(it.message)
            }))
    }

    override fun onBackPressed() {
        setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra("param_coowner_settings", settings))
        super.onBackPressed()
    }

    /** The batch page goes on with what was picked (edit, timings, a new batch, closed), taking the settings too. */
    private fun finishWith(resultCode: Int) {
        setResult(resultCode, Intent().putParcelableArrayListExtra("param_coowner_settings", settings))
        finish()
    }

    /** Closes (archives) the batch once confirmed; the batch page closes too. */
    private fun confirmClose() {
        ConfirmDialog2(this, 1, R.drawable.ic_alert_dialog, getString(R.string.batch2_close_batch), batch?.name ?: "",
            getString(R.string.batch2_close_batch), object : ConfirmDialog2.ConfirmDialogListener {
                override fun onAcceptConfirmed(dialogType: Int) {
                    val body = JsonObject().apply {
                        add("batchIds", JsonArray().apply { add(batch?.batchId ?: 0) })
                        addProperty("isArchive", 1)
                    }
                    val dataManager = presenter.dataManager
                    presenter.compositeDisposable.add(dataManager.archiveBatches(dataManager.accessToken, body)
                        .subscribeOn(presenter.schedulerProvider.io())
                        .observeOn(presenter.schedulerProvider.ui())
                        .subscribe({ finishWith(BatchDetailsActivity.BATCH_CLOSED_CODE) }, { onError(it.message) }))
                }
            }, false, "", true).show()
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    companion object {
        /** The batch page's code for a new batch made from this one. */
        private const val RESULT_CREATE_BATCH = 12326
    }
}

package co.valmera.app.ui.tutor.batchdetails.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.batch.list.BatchCoownerSettingsModel
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BasePresenter
import co.valmera.edut.R
import com.google.gson.JsonObject

/**
 * A batch's settings: what its co-owners may do, one switch a setting (BatchCoownerSettingsAdapter),
 * each change saved. Back hands the settings to the batch page.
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

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }
}

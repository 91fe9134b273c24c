package co.valmera.app.ui.common.freeresources.multilevelFolderDetails

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.freeresources.FolderModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.common.utils.adapter.TextRowAdapter
import co.valmera.edut.R

/**
 * A folder's contents (PARAM_ID, named PARAM_FOLDER_NAME) of the batch param_batch_details, or of
 * the shared resources (PARAM_FREE_RESOURCE): its folders, each opening the same way, then its videos.
 */
class MultilevelFolderDetailsActivity : BaseActivity() {

    lateinit var presenter: BasePresenter<MultilevelFolderDetailsActivity>
    private val folders = ArrayList<FolderModel>()
    private val rows = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_folder_details)
        component.inject(this)
        presenter.onAttach(this)
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("PARAM_FOLDER_NAME")
        findViewById<RecyclerView>(R.id.rv_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = TextRowAdapter(rows) { if (it < folders.size) openFolder(folders[it]) }
        }
        val batch = intent.getParcelableExtra<BatchBaseModel>("param_batch_details")
        val folderId = intent.getIntExtra("PARAM_ID", 0)
        val dataManager = presenter.dataManager
        val call = if (intent.getBooleanExtra("PARAM_FREE_RESOURCE", false) || batch == null)
            dataManager.getSharedFreeResourcesV2(dataManager.accessToken, folderId, null, null, null, PAGE_SIZE, 0)
        else dataManager.getFreeResourcesAllV2(dataManager.accessToken, batch.batchCode, folderId, null, null, null, PAGE_SIZE, 0)
        presenter.compositeDisposable.add(call.subscribeOn(presenter.schedulerProvider.io())
            .observeOn(presenter.schedulerProvider.ui())
            .subscribe({ model ->
                folders.clear()
                folders.addAll(model.data?.folders ?: ArrayList())
                rows.clear()
                folders.forEach { rows.add(it.name ?: "") }
                model.data?.videos?.forEach { rows.add(it.title ?: "") }
                findViewById<RecyclerView>(R.id.rv_list).adapter?.notifyDataSetChanged()
            }, { onError(it.message) }))
    }

    private fun openFolder(folder: FolderModel) {
        startActivity(Intent(this, MultilevelFolderDetailsActivity::class.java).putExtras(intent)
            .putExtra("PARAM_FOLDER_NAME", folder.name).putExtra("PARAM_ID", folder.id))
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    companion object {
        private const val PAGE_SIZE = 50
    }
}

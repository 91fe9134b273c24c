package co.valmera.app.ui.common.freeresources.studymaterial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.common.utils.adapter.TextRowAdapter
import co.valmera.edut.R

/** The batch page's study material tab: the folders and files of the batch's free resources. */
class StudyMaterialFragment : BaseFragment() {

    interface StudyMaterialListener

    lateinit var presenter: BasePresenter<StudyMaterialFragment>
    private val rows = ArrayList<String>()
    private var list: RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_batch_list, container, false)

    override fun setUp(view: View) {
        component.inject(this)
        presenter.onAttach(this)
        list = view.findViewById<RecyclerView>(R.id.rv_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = TextRowAdapter(rows)
        }
        loadData()
    }

    override fun loadData() {
        val args = requireArguments()
        val dataManager = presenter.dataManager
        presenter.compositeDisposable.add(dataManager.getFreeResourcesAllV2(dataManager.accessToken, args.getString(KEY_BATCH_CODE),
            args.getInt(KEY_FOLDER_ID), null, null, null, PAGE_SIZE, 0)
            .subscribeOn(presenter.schedulerProvider.io())
            .observeOn(presenter.schedulerProvider.ui())
            .subscribe({ model ->
                isDataLoaded = true
                rows.clear()
                model.data?.folders?.forEach { rows.add(it.name ?: "") }
                model.data?.videos?.forEach { rows.add(it.title ?: "") }
                list?.adapter?.notifyDataSetChanged()
            }, { onError(it.message) }))
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    /** The co-owner settings the batch page changed. */
    fun setCoownerSettings(settings: BatchCoownerSettings?) {
        requireArguments().putParcelable(KEY_COOWNER_SETTINGS, settings)
    }

    companion object {
        private const val PAGE_SIZE = 20
        private const val KEY_BATCH_CODE = "EXTRA_BATCH_CODE"
        private const val KEY_IS_SHARED = "EXTRA_IS_SHARED"
        private const val KEY_FOLDER_ID = "EXTRA_FOLDER_ID"
        private const val KEY_COOWNER_SETTINGS = "EXTRA_COOWNER_SETTINGS"

        fun newInstance(batch: BatchList?, coownerSettings: BatchCoownerSettings?, isShared: Boolean, folderId: Int) = StudyMaterialFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_BATCH_CODE, batch?.batchCode)
                putBoolean(KEY_IS_SHARED, isShared)
                putInt(KEY_FOLDER_ID, folderId)
                putParcelable(KEY_COOWNER_SETTINGS, coownerSettings)
            }
        }
    }
}

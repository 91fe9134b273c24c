package co.valmera.app.ui.common.live

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.common.utils.adapter.TextRowAdapter
import co.valmera.edut.R

/** The live classes of a batch or a course (AppConstants.GroupType), as the batch page's live tab. */
class LiveFragment : BaseFragment() {

    lateinit var presenter: BasePresenter<LiveFragment>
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
        presenter.compositeDisposable.add(dataManager.getLiveClassListing(dataManager.accessToken, args.getInt(KEY_TYPE), args.getInt(KEY_ENTITY_ID), PAGE_SIZE, 0)
            .subscribeOn(presenter.schedulerProvider.io())
            .observeOn(presenter.schedulerProvider.ui())
            .subscribe({ model ->
                isDataLoaded = true
                rows.clear()
                model.data?.liveClasses?.forEach { rows.add("${it.title} · ${it.startTime}") }
                list?.adapter?.notifyDataSetChanged()
            }, { onError(it.message) }))
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    companion object {
        private const val PAGE_SIZE = 20
        private const val KEY_ENTITY_ID = "EXTRA_ENTITY_ID"
        private const val KEY_TYPE = "EXTRA_TYPE"

        fun newInstance(entityId: Int, type: Int) = LiveFragment().apply {
            arguments = Bundle().apply {
                putInt(KEY_ENTITY_ID, entityId)
                putInt(KEY_TYPE, type)
            }
        }
    }
}

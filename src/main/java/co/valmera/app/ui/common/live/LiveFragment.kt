package co.valmera.app.ui.common.live

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.liveClasses.LiveClassListingResponseModel
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.common.liveClasses.AgoraLiveClassesActivity
import co.valmera.app.ui.common.utils.adapter.TextRowAdapter
import co.valmera.edut.R

/**
 * The live classes of a batch or a course (AppConstants.GroupType), as the batch page's and the
 * course page's live tab. A tutor reschedules or deletes a class from its row and adds one with
 * the add button.
 */
class LiveFragment : BaseFragment() {

    lateinit var presenter: BasePresenter<LiveFragment>
    private val rows = ArrayList<String>()
    private val classes = ArrayList<LiveClassListingResponseModel.LiveClass>()
    private var list: RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_live, container, false)

    override fun setUp(view: View) {
        component.inject(this)
        presenter.onAttach(this)
        list = view.findViewById<RecyclerView>(R.id.rv_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = TextRowAdapter(rows) { openClass(it) }
        }
        view.findViewById<View>(R.id.fab_add_live).apply {
            visibility = if (presenter.isTutor) View.VISIBLE else View.GONE
            setOnClickListener { addClass() }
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
                classes.clear()
                model.data?.liveClasses?.let { classes.addAll(it) }
                classes.forEach { rows.add("${it.title} · ${it.startTime}") }
                list?.adapter?.notifyDataSetChanged()
            }, { onError(it.message) }))
    }

    /** A saved class, to reschedule or delete. */
    private fun openClass(position: Int) {
        val liveClass = classes.getOrNull(position) ?: return
        if (!presenter.isTutor) return
        startActivityForResult(AgoraLiveClassesActivity.createSessionIntent(requireContext(), liveClass.id.toString(), liveClass.isAgora), REQUEST_LIVE)
    }

    /** A new class for the batch or course. */
    private fun addClass() {
        val args = requireArguments()
        startActivityForResult(AgoraLiveClassesActivity.createEntityIntent(requireContext(), args.getInt(KEY_TYPE).toString(),
            args.getInt(KEY_ENTITY_ID).toString(), true), REQUEST_LIVE)
    }

    /** Back from scheduling, rescheduling or deleting: the list again. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_LIVE) loadData()
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    companion object {
        private const val PAGE_SIZE = 20
        private const val REQUEST_LIVE = 71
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

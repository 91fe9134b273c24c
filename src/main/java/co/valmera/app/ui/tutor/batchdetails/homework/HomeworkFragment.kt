/*
 * Lists a batch's homework as text rows and opens a homework's detail screen when a row is tapped.
 * The batch id comes from the arguments that newInstance builds. loadData fetches the first page
 * into homeworks and builds the parallel rows list that TextRowAdapter shows, so a row's position
 * is also its homework's index. Adding a homework starts in onAddHomeworkClicked, which asks for a
 * title in a dialog, posts it and reloads the list on success. While resumed, the tab asks the
 * host to show its add button.
 */
package co.valmera.app.ui.tutor.batchdetails.homework

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.data.model.homework.HomeworkListModel
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.common.utils.InputDialogFragment
import co.valmera.app.ui.common.utils.InputListener
import co.valmera.app.ui.common.utils.adapter.TextRowAdapter
import co.valmera.app.ui.tutor.batchdetails.announcements.history.AnnouncementHistoryFragment
import co.valmera.app.ui.tutor.batchdetails.homework.detail.HomeworkDetailActivity
import co.valmera.edut.R
import com.google.gson.JsonObject

/** The batch page's homework tab: the batch's homework; one opens its submissions. */
class HomeworkFragment : BaseFragment() {

    /**
     * Both methods have defaults, so a host can implement neither; isJoinTabSelected returns
     * whatever isAnnouncementsEnabled gives, which is false by default.
     */
    interface HomeworkListener {
        fun isJoinTabSelected(): Boolean = isAnnouncementsEnabled()

        /** Whether the host's homework page is the one shown (the course page's name for it). */
        fun isAnnouncementsEnabled(): Boolean = false
    }

    lateinit var presenter: BasePresenter<HomeworkFragment>
    /**
     * homeworks and rows are kept in step: rows[i] is the label of homeworks[i], and the click
     * handler relies on that.
     */
    private val homeworks = ArrayList<HomeworkListModel.Homework>()
    private val rows = ArrayList<String>()
    private var list: RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_batch_list, container, false)

    override fun setUp(view: View) {
        component.inject(this)
        presenter.onAttach(this)
        list = view.findViewById<RecyclerView>(R.id.rv_list).apply {
            layoutManager = LinearLayoutManager(context)
            // The callback gets the tapped row's position and uses it to index homeworks.
            adapter = TextRowAdapter(rows) { openHomework(homeworks[it]) }
        }
        loadData()
    }

    override fun loadData() {
        val dataManager = presenter.dataManager
        // Always requests the first page, up to PAGE_SIZE (20) items from offset 0, so a batch
        // with more homework shows only its first 20.
        presenter.compositeDisposable.add(dataManager.getHomeworks(dataManager.accessToken, requireArguments().getInt(KEY_BATCH_ID), PAGE_SIZE, 0, null)
            .subscribeOn(presenter.schedulerProvider.io())
            .observeOn(presenter.schedulerProvider.ui())
            .subscribe({ model ->
                isDataLoaded = true
                // Both lists are cleared and refilled together so their positions keep matching.
                homeworks.clear()
                homeworks.addAll(model.data)
                rows.clear()
                // For example, a homework titled "Essay" with 3 submissions shows as "Essay (3
                // submitted)".
                homeworks.forEach { rows.add("${it.title} (${it.submissionCount} submitted)") }
                list?.adapter?.notifyDataSetChanged()
            }, { onError(it.message) }))
    }

    /** The shown tab offers the batch page's add button, which the page hides on each page change. */
    override fun onResume() {
        // Posting runs the call after the messages already queued on the main thread. If the host
        // doesn't implement AnnouncementHistoryListener, nothing happens.
        super.onResume()
        // the batch page's button, which it offers as its announcements tab's listener
        view?.post { (activity as? AnnouncementHistoryFragment.AnnouncementHistoryListener)?.setFabVisibility(true) }
    }

    /**
     * Entry point for the host; it reloads the first page.
     */
    fun refreshHomework() = loadData()

    /** The batch page's add button: asks for the new homework's title and adds it to the batch. */
    fun onAddHomeworkClicked() {
        val dialog = InputDialogFragment.newInstance(getString(R.string.small_add_homework), getString(R.string.cancel),
            getString(R.string.add), getString(R.string.small_homework_title), false, null)
        // The listener is set before show, and its callbacks use the dialog reference to dismiss
        // it.
        dialog.setListener(object : InputListener {
            override fun onPositiveClicked(inputText: String) {
                // A blank title keeps the dialog open and sends nothing; otherwise the trimmed
                // text is posted, so "  Essay " becomes "Essay".
                if (inputText.isBlank()) return
                dialog.dismiss()
                createHomework(inputText.trim())
            }

            // Cancel only closes the dialog; the typed text is dropped.
            override fun onNegativeClicked(inputText: String) = dialog.dismiss()
        })
        // Shown through the child fragment manager, which ties the dialog to this fragment.
        dialog.show(childFragmentManager, InputDialogFragment.TAG)
    }

    private fun createHomework(title: String) {
        val dataManager = presenter.dataManager
        // The body is just {"title": title}. On success the whole list is reloaded rather than the
        // new item inserted.
        presenter.compositeDisposable.add(dataManager.createHomework(dataManager.accessToken, requireArguments().getInt(KEY_BATCH_ID),
            JsonObject().apply { addProperty("title", title) })
            .subscribeOn(presenter.schedulerProvider.io())
            .observeOn(presenter.schedulerProvider.ui())
            .subscribe({ refreshHomework() }, { onError(it.message) }))
    }

    private fun openHomework(homework: HomeworkListModel.Homework) {
        // The detail screen gets only the id and the title; it fetches the rest itself.
        startActivity(Intent(context, HomeworkDetailActivity::class.java)
            .putExtra(HomeworkDetailActivity.EXTRA_HOMEWORK_ID, homework.id)
            .putExtra(HomeworkDetailActivity.EXTRA_TITLE, homework.title))
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    /** The co-owner settings the batch page changed. */
    fun setCoownerSettings(settings: BatchCoownerSettings?) {
        // Overwrites the value newInstance stored in the arguments.
        requireArguments().putParcelable(KEY_COOWNER_SETTINGS, settings)
    }

    companion object {
        private const val PAGE_SIZE = 20
        private const val KEY_BATCH_CODE = "EXTRA_BATCH_CODE"
        private const val KEY_BATCH_ID = "EXTRA_BATCH_ID"
        private const val KEY_OWNER_ID = "EXTRA_BATCH_OWNER_ID"
        private const val KEY_COOWNER_SETTINGS = "EXTRA_COOWNER_SETTINGS"

        /**
         * Everything goes into the arguments so it survives recreation; this class reads only the
         * batch id back.
         */
        fun newInstance(batchCode: String?, batchId: Int, ownerId: Int, coownerSettings: BatchCoownerSettings?) = HomeworkFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_BATCH_CODE, batchCode)
                putInt(KEY_BATCH_ID, batchId)
                putInt(KEY_OWNER_ID, ownerId)
                putParcelable(KEY_COOWNER_SETTINGS, coownerSettings)
            }
        }
    }
}

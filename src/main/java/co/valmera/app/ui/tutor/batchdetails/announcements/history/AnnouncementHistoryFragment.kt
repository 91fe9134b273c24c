/*
 * Lists a batch's announcements as text rows. loadData fetches the first PAGE_SIZE of them for the
 * batch code in the arguments. After that, addNotice, updateNotice and removeNotice edit notices
 * in place and rebuild the parallel rows list that the adapter reads. notices and rows always have
 * the same length and order, so a clicked row's position indexes notices directly. Clicks, scrolls
 * and add-button visibility go to the host only if it implements AnnouncementHistoryListener.
 */
package co.valmera.app.ui.tutor.batchdetails.announcements.history

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.data.model.notices.history.NoticeHistoryItem
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.common.utils.adapter.TextRowAdapter
import co.valmera.app.ui.tutor.composemessage.CreateMessageActivity
import co.valmera.edut.R

/** The batch page's announcements tab: what was sent to the batch, newest first; one opens its preview. */
class AnnouncementHistoryFragment : BaseFragment() {

    /**
     * Every method has a default, so a host implements only what it needs. By default a click
     * calls openAnnouncementPreview, which itself does nothing unless overridden.
     */
    interface AnnouncementHistoryListener {
        fun onAnnouncementsTabScroll() {}
        fun onAnnouncementClick(noticeHistoryItem: NoticeHistoryItem) = openAnnouncementPreview(noticeHistoryItem)
        fun setFabVisibility(visible: Boolean) {}

        /** An announcement opened (the course page's name for onAnnouncementClick). */
        fun openAnnouncementPreview(item: NoticeHistoryItem?) {}
    }

    /**
     * Set by component.inject in setUp. Reading it earlier throws, so refreshList checks
     * isInitialized first.
     */
    lateinit var presenter: BasePresenter<AnnouncementHistoryFragment>
    private var listener: AnnouncementHistoryListener? = null
    private val notices = ArrayList<NoticeHistoryItem>()
    private val rows = ArrayList<String>()
    private var list: RecyclerView? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the listener leaves it null, and clicks, scrolls and
        // add-button requests are dropped.
        listener = context as? AnnouncementHistoryListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_batch_list, container, false)

    override fun setUp(view: View) {
        // Injection has to come first, because the presenter is lateinit until then.
        component.inject(this)
        presenter.onAttach(this)
        list = view.findViewById<RecyclerView>(R.id.rv_list).apply {
            layoutManager = LinearLayoutManager(context)
            // The clicked position indexes notices, which lines up with rows because showNotices
            // builds rows from notices in order.
            adapter = TextRowAdapter(rows) { listener?.onAnnouncementClick(notices[it]) }
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    listener?.onAnnouncementsTabScroll()
                }
            })
        }
        loadData()
    }

    override fun loadData() {
        val dataManager = presenter.dataManager
        // Always the first page, offset 0, with up to PAGE_SIZE (20) announcements, for the batch
        // code currently in the arguments.
        presenter.compositeDisposable.add(dataManager.getBatchAnnouncements(dataManager.accessToken, requireArguments().getString(KEY_BATCH_CODE), PAGE_SIZE, 0, null)
            .subscribeOn(presenter.schedulerProvider.io())
            .observeOn(presenter.schedulerProvider.ui())
            .subscribe({ model ->
                isDataLoaded = true
                notices.clear()
                // A missing list gives an empty tab rather than keeping the old notices.
                notices.addAll(model.data?.announcements ?: ArrayList())
                showNotices()
            }, { onError(it.message) }))
    }

    /** The shown tab offers the batch page's add button (compose), which the page hides on each page change. */
    override fun onResume() {
        super.onResume()
        // Posted to the view's queue rather than called at once, so it runs after work already
        // queued there.
        view?.post { listener?.setFabVisibility(true) }
    }

    private fun showNotices() {
        rows.clear()
        // A notice with no message shows an empty row.
        notices.forEach { rows.add(it.message ?: "") }
        // Redraws every row, since rows was rebuilt from scratch.
        list?.adapter?.notifyDataSetChanged()
    }

    /** A notice just sent goes on top. */
    fun addNotice(item: NoticeHistoryItem?) {
        item ?: return
        // Index 0 is the top of the list.
        notices.add(0, item)
        showNotices()
    }

    /** An edited notice takes its old place. */
    fun updateNotice(item: NoticeHistoryItem) {
        // Matches by id. An unknown id changes nothing, but the rows are still rebuilt.
        val index = notices.indexOfFirst { it.id == item.id }
        if (index >= 0) notices[index] = item
        showNotices()
    }

    /** An announcement sent while the page is open (a broadcast) goes on top. */
    fun onNewAnnouncement(item: NoticeHistoryItem?) = addNotice(item)

    fun removeNotice(item: NoticeHistoryItem) {
        // Removes every notice with that id, not just the first.
        notices.removeAll { it.id == item.id }
        showNotices()
    }

    /** Composes an announcement, to this batch first. */
    fun onAddNoticeClicked() {
        // The batch code goes in PARAM_TWO; AnnouncementPreviewActivity reads that extra to decide
        // which batch's copy to broadcast back.
        startActivity(Intent(context, CreateMessageActivity::class.java)
            .putExtra("param_message_type", "announcement").putExtra("PARAM_TWO", requireArguments().getString(KEY_BATCH_CODE)))
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    /** The co-owner settings the batch page changed. */
    fun setCoownerSettings(settings: BatchCoownerSettings?) {
        // Only stored in the arguments; the shown list does not change.
        requireArguments().putParcelable(KEY_COOWNER_SETTINGS, settings)
    }

    /** The batch's notices again, after the batch (code, owner) was updated. */
    fun refreshList(batchCode: String?, ownerId: Int) {
        requireArguments().putString(KEY_BATCH_CODE, batchCode)
        requireArguments().putInt(KEY_OWNER_ID, ownerId)
        // Before setUp the presenter is not injected, so only the arguments change, and setUp's
        // first load then uses the new code.
        if (::presenter.isInitialized) loadData()
    }

    companion object {
        const val TAG = "AnnouncementHistoryFragment"
        private const val PAGE_SIZE = 20
        private const val KEY_BATCH_CODE = "EXTRA_BATCH_CODE"
        private const val KEY_OWNER_ID = "EXTRA_BATCH_OWNER_ID"
        private const val KEY_NAME = "EXTRA_BATCH_NAME"
        private const val KEY_COOWNER_SETTINGS = "EXTRA_COOWNER_SETTINGS"

        /**
         * Missing extras come back empty from the Bundle reads; an ownerId of -1 is what
         * StudentBatchDetailsActivity passes.
         */
        fun newInstance(batchCode: String?, ownerId: Int, coownerSettings: BatchCoownerSettings?, name: String?) = AnnouncementHistoryFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_BATCH_CODE, batchCode)
                putInt(KEY_OWNER_ID, ownerId)
                putString(KEY_NAME, name)
                putParcelable(KEY_COOWNER_SETTINGS, coownerSettings)
            }
        }

        /** A store course's announcements (the course page's tab), under the course's id. */
        fun newInstance(isOnlineCourse: Boolean, courseId: Int) = newInstance(courseId.toString(), -1, null, null)
    }
}

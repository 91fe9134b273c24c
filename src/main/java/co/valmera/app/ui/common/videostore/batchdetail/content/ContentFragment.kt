/*
 * Shows either a course folder or a single content item in one RecyclerView of text rows, chosen
 * by the arguments. A serialized item goes straight to showContent. Otherwise loadData fetches one
 * page of the folder and showFolder rebuilds the rows. The rows list is shared with the adapter,
 * so each refresh clears and refills it in place before notifying. Folder rows come first and item
 * rows follow, and onRowClicked relies on that order to map a position back to its model. Buying,
 * opening folders and opening items are handed to the attached host.
 */
package co.valmera.app.ui.common.videostore.batchdetail.content

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.data.model.videostore.content.GetBatchContentModel
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.jwplayer.JWPlayerActivity
import co.valmera.app.ui.common.offline.player.OnlineExoPlayerActivity
import co.valmera.app.ui.common.utils.adapter.TextRowAdapter
import co.valmera.edut.R
import com.google.gson.Gson

/**
 * A course's content: one folder's sub-folders and items (a folder opens through the host), or
 * one item's details, which plays the item's video. A course not bought yet offers the purchase,
 * which the host carries out.
 */
class ContentFragment : BaseFragment() {

    /**
     * The host of the content. Each step stands under the name either host gives it; one name
     * hands on to the other.
     */
    interface ContentFragmentListener {
        fun closeActivity()

        fun getAmount(): Long

        /**
         * getAmountValue falls through to getAmountObject and then to getAmount unless the host
         * overrides one of them, so getAmount is the only step a host must supply.
         */
        fun getAmountValue(): Long? = getAmountObject()

        fun getAmountObject(): Long? = getAmount()

        /**
         * The default openContentActivity does nothing, so a host that overrides neither name
         * ignores folder taps.
         */
        fun onTitleUpdated(folderId: Int, amount: Long, courseId: Int, title: String) =
            openContentActivity(folderId, amount, courseId, title)

        fun openContentActivity(folderId: Int, amount: Long, courseId: Int, title: String) {}

        /**
         * Same pairing as above: a host overrides either onContentLoaded or openContentDetail, or
         * item taps are ignored.
         */
        fun onContentLoaded(id: Int, contentModel: ContentBaseModel?, amount: Long, title: String) =
            openContentDetail(id, contentModel, amount, title)

        fun openContentDetail(courseId: Int, contentModel: ContentBaseModel?, amount: Long, title: String) {}

        /**
         * isReverseAttribute arrives in trackEvent as its couponApplied argument.
         */
        fun onAnalyticsEvent(eventName: String, isReverseAttribute: Boolean) = trackEvent(eventName, isReverseAttribute)

        fun trackEvent(eventName: String, couponApplied: Boolean) {}

        /**
         * The buy button calls startPayment, which reaches createCart; that is a no-op unless the
         * host overrides one of the two.
         */
        fun startPayment() = createCart()

        fun createCart() {}

        fun createDelegate(): BaseViewModel? = null
    }

    /**
     * Set by injection in setUp; loadData and onDestroy check isInitialized, so calls made before
     * setUp do nothing instead of throwing.
     */
    lateinit var presenter: BasePresenter<ContentFragment>
    private var listener: ContentFragmentListener? = null
    /**
     * Row i maps to folders[i] while i < folders.size, and to contents[i - folders.size] after
     * that.
     */
    private val folders = ArrayList<GetBatchContentModel.Folder>()
    private val contents = ArrayList<ContentBaseModel>()
    /**
     * This is the same list instance handed to TextRowAdapter, so it is only ever mutated in
     * place.
     */
    private val rows = ArrayList<String>()
    private var list: RecyclerView? = null
    private var buyButton: Button? = null
    private var emptyView: TextView? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not a ContentFragmentListener leaves this null, and every listener call
        // is null-safe, so the buttons and rows then do nothing.
        listener = context as? ContentFragmentListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_course_content, container, false)

    override fun setUp(view: View) {
        component.inject(this)
        presenter.onAttach(this)
        list = view.findViewById<RecyclerView>(R.id.rv_content).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = TextRowAdapter(rows) { onRowClicked(it) }
        }
        emptyView = view.findViewById(R.id.tv_no_content)
        buyButton = view.findViewById<Button>(R.id.btn_buy_course).apply {
            setOnClickListener { listener?.startPayment() }
        }
        // A content argument takes priority. Without one, only newFolderInstance's load-now flag
        // loads at once; a tab built by newInstance waits for onTabSelected.
        val content = arguments?.getSerializable(KEY_CONTENT) as ContentBaseModel?
        if (content != null) showContent(content) else if (arguments?.getBoolean(KEY_LOAD_NOW) == true) loadData()
    }

    /** Loads the folder's page (a course's top folder is -1). */
    override fun loadData() {
        val args = arguments ?: return
        // An item page never fetches a folder, and a call made before injection returns without
        // touching the lateinit presenter.
        if (args.containsKey(KEY_CONTENT) || !this::presenter.isInitialized) return
        // -1 marks the course's top folder and is sent as a null id; a missing or -1 free-content
        // flag is also sent as null. Example: newInstance(-1, 7) requests folder null of course 7.
        val folderId = args.getInt(KEY_FOLDER_ID, -1)
        val freeContent = args.getInt(KEY_FREE_CONTENT, -1)
        val dataManager = presenter.dataManager
        // Only PAGE_SIZE (50) entries from offset 0 are requested, so later pages are never
        // fetched here.
        presenter.compositeDisposable.add(dataManager.getBatchContent(dataManager.accessToken, if (folderId == -1) null else folderId,
            PAGE_SIZE, 0, args.getInt(KEY_COURSE_ID), if (freeContent == -1) null else freeContent)
            .subscribeOn(presenter.schedulerProvider.io())
            .observeOn(presenter.schedulerProvider.ui())
            .subscribe({ model ->
                isDataLoaded = true
                // isDataLoaded is set only on success, so a failed load is tried again the next
                // time the tab is selected.
                showFolder(model.contentData)
            }, { onError(it.message) }))
    }

    fun refresh() = loadData()

    /** The tab came into view: a folder not loaded yet loads now. */
    fun onTabSelected() {
        if (!isDataLoaded) loadData()
    }

    private fun showFolder(data: GetBatchContentModel.ContentData?) {
        // All three lists are cleared together so that stale folders cannot shift the position
        // mapping in onRowClicked.
        folders.clear()
        contents.clear()
        rows.clear()
        data?.folders?.let { folders.addAll(it) }
        data?.contents?.let { contents.addAll(it) }
        // Folder rows carry their item count, for example "Maths (12)".
        folders.forEach { rows.add("${it.name} (${it.itemCount})") }
        // An item without a name still gets a blank row, which keeps positions lined up with
        // contents.
        contents.forEach { rows.add(it.name ?: "") }
        list?.adapter?.notifyDataSetChanged()
        emptyView?.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
        // The buy button shows only when isPurchased is 0 and the host's amount is above 0.
        // Example: unpurchased with amount 499 shows it; amount 0, null data or no host hides it.
        buyButton?.visibility = if (data?.isPurchased == 0 && (listener?.getAmount() ?: 0) > 0) View.VISIBLE else View.GONE
    }

    private fun showContent(content: ContentBaseModel) {
        // Marks the page as loaded so onTabSelected never fetches a folder over the item's
        // details.
        isDataLoaded = true
        rows.clear()
        rows.add(content.name ?: "")
        content.description?.let { rows.add(it) }
        list?.adapter?.notifyDataSetChanged()
        emptyView?.visibility = View.GONE
        // The play button is found here rather than in setUp, and is hidden when the item has
        // neither a video key nor a url.
        view?.findViewById<Button>(R.id.btn_play_content)?.apply {
            visibility = if (content.vidKey.isNullOrEmpty() && content.url.isNullOrEmpty()) View.GONE else View.VISIBLE
            setOnClickListener { play(content) }
        }
        // Unlike the folder page, this check uses only the host's amount and no purchase flag.
        buyButton?.visibility = if ((listener?.getAmount() ?: 0) > 0) View.VISIBLE else View.GONE
    }

    /**
     * Plays the item as its player reads a course video: by its key in the JW player (the item as
     * PARAM_CONTINUE_LEARNING_DETAIL), else its url in the ExoPlayer, with the item's sampling.
     */
    private fun play(content: ContentBaseModel) {
        // A non-empty vidKey wins: an item with both a key and a url opens in the JW player.
        startActivity(if (!content.vidKey.isNullOrEmpty()) {
            Intent(context, JWPlayerActivity::class.java).putExtra("PARAM_KEY", content.vidKey)
                .putExtra("PARAM_CONTINUE_LEARNING_DETAIL", Gson().toJson(content))
        } else {
            // Sampling is on only when isSamplingEnabled is 1, and a null duration is sent as 0.
            OnlineExoPlayerActivity.buildIntent(requireContext(), content).putExtra("PARAM_SAMPLING_ENABLED", content.isSamplingEnabled == 1)
                .putExtra("PARAM_SAMPLING_DURATION", content.samplingDuration ?: 0L)
        })
    }

    private fun onRowClicked(position: Int) {
        val args = arguments ?: return
        // Rows on an item page do nothing when tapped, and negative positions are ignored.
        if (args.containsKey(KEY_CONTENT) || position < 0) return
        val courseId = args.getInt(KEY_COURSE_ID)
        val amount = listener?.getAmount() ?: 0L
        // Example: with 2 folders and 3 items, position 1 opens folders[1], position 3 opens
        // contents[1], and position 5 does nothing.
        if (position < folders.size) {
            val folder = folders[position]
            listener?.onTitleUpdated(folder.id, amount, courseId, folder.name ?: "")
        } else if (position - folders.size < contents.size) {
            val content = contents[position - folders.size]
            listener?.onContentLoaded(courseId, content, amount, content.name ?: "")
        }
    }

    override fun onDestroy() {
        // Detaches only if injection happened; otherwise the lateinit access would throw.
        if (this::presenter.isInitialized) presenter.onDetach()
        super.onDestroy()
    }

    companion object {
        private const val PAGE_SIZE = 50
        private const val KEY_FOLDER_ID = "PARAM_FOLDER_ID"
        private const val KEY_COURSE_ID = "PARAM_COURSE_ID"
        private const val KEY_FREE_CONTENT = "PARAM_IS_FREE_CONTENT"
        private const val KEY_CONTENT = "PARAM_CONTENT_MODEL"
        private const val KEY_LOAD_NOW = "PARAM_LOAD_NOW"

        /** A course's folder as a tab of the course page, loaded when the tab is first shown. */
        fun newInstance(folderId: Int, courseId: Int) = ContentFragment().apply {
            arguments = Bundle().apply {
                putInt(KEY_FOLDER_ID, folderId)
                putInt(KEY_COURSE_ID, courseId)
            }
        }

        /** A folder shown on its own, loaded at once. */
        fun newFolderInstance(folderId: Int, courseId: Int, isFreeContent: Int) = newInstance(folderId, courseId).apply {
            arguments?.putInt(KEY_FREE_CONTENT, isFreeContent)
            arguments?.putBoolean(KEY_LOAD_NOW, true)
        }

        /** One content item's details. */
        fun newInstance(courseId: Int, contentModel: ContentBaseModel) = ContentFragment().apply {
            arguments = Bundle().apply {
                putInt(KEY_COURSE_ID, courseId)
                putSerializable(KEY_CONTENT, contentModel)
            }
        }
    }
}

/*
 * Shows a paged, pull-to-refresh leaderboard for a test and lets the host activity share its top
 * rows as an image plus text. The fragment reads its type, test and limit from its arguments and
 * forwards each load request to the injected presenter. The presenter calls back through
 * showLeaderboard, showBatches and the refresh methods. For the "INSTITUTE" type, a bottom sheet
 * of batches edits selectedBatchIds, and every later fetch passes that set. A host activity that
 * implements ShareListener learns after each page whether share text is available.
 */
package co.valmera.app.ui.common.leaderboard

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.leaderboard.Leaderboard
import co.valmera.app.data.model.leaderboard.WhatsAppSharingContent
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.common.utils.decoration.DividerItemDecoration2
import co.valmera.edut.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.android.synthetic.main.fragment_leader_board.*
import javax.inject.Inject

class LeaderboardFragment : BaseFragment(), LeaderboardView {
    companion object

    /**
     * Stores the view type and both ids in the arguments, which setUp reads back. No limit is
     * stored, so setUp falls back to -1.
     */
    fun newInstance(type: String, testId: Int, batchTestId: Int): LeaderboardFragment {
        return LeaderboardFragment().apply {
            arguments = Bundle().apply {
                putString("PARAM_TYPE_VIEW", type)
                putInt("PARAM_TEST_ID", testId)
                putInt("PARAM_BATCH_TEST_ID", batchTestId)
            }
        }
    }

    /**
     * Same as newInstance, but also stores PARAM_LIMIT, which every loadLeaderboard call then
     * passes on.
     */
    fun newInstanceWithLimit(limit: Int, type: String, testId: Int, batchTestId: Int): LeaderboardFragment {
        return LeaderboardFragment().apply {
            arguments = Bundle().apply {
                putString("PARAM_TYPE_VIEW", type)
                putInt("PARAM_TEST_ID", testId)
                putInt("PARAM_LIMIT", limit)
                putInt("PARAM_BATCH_TEST_ID", batchTestId)
            }
        }
    }

    /**
     * Stores no batch test id, so setUp reads it back as -1.
     */
    fun newInstanceForTest(type: String, testId: Int): LeaderboardFragment {
        return LeaderboardFragment().apply {
            arguments = Bundle().apply {
                putString("PARAM_TYPE_VIEW", type)
                putInt("PARAM_TEST_ID", testId)
            }
        }
    }

    @Inject
    lateinit var presenter: LeaderboardPresenter<LeaderboardView>

    var type: String? = null
    /**
     * -1 is the value setUp uses when an argument is absent.
     */
    var testId = -1
    var batchTestId = -1
    private var batchId = -1
    var limit = -1
    private var leaderboardAdapter: LeaderboardAdapter? = null
    private val batches = ArrayList<NameId>()
    private val leaderboardItems = ArrayList<Leaderboard>()
    private var filterBottomSheet: BottomSheetDialog? = null
    private var filterAdapter: BatchFilterAdapter? = null
    /**
     * Holds the batch filter that is sent with every fetch. Only the Apply button in the filter
     * sheet replaces it.
     */
    val selectedBatchIds = HashSet<Int>()
    var filterCount: Int = 0
    /**
     * Mirrors the state of the sheet's select-all toggle. It is changed by the toggle and by
     * LeaderboardFilterCallback.
     */
    var selectAll = false
    private var shareListener: ShareListener? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.fragment_leader_board, container, false)
        setupPresenter(view)
        return view
    }

    /**
     * Must run before any presenter call. If activityComponent is null, the lateinit presenter is
     * never set and attachView throws.
     */
    private fun setupPresenter(view: View) {
        val component: ActivityComponent? = activityComponent
        component?.inject(this)
        presenter.attachView(this)
    }

    /**
     * Reads back the arguments written by the newInstance methods. A missing int becomes -1, and
     * only the "INSTITUTE" type shows the filter row.
     */
    override fun setUp(view: View) {
        arguments?.let {
            type = it.getString("PARAM_TYPE_VIEW")
            testId = it.getInt("PARAM_TEST_ID", -1)
            batchTestId = it.getInt("PARAM_BATCH_TEST_ID", -1)
            limit = it.getInt("PARAM_LIMIT", -1)

            if (type == "INSTITUTE") {
                ll_filters.visibility = View.VISIBLE
                tv_filters.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter_outline, 0)
            } else {
                ll_filters.visibility = View.GONE
            }
        }

        tv_filters.setOnClickListener {
            // filterBottomSheet stays null until showBatches receives a non-empty batch list, so
            // taps before then do nothing.
            filterBottomSheet?.show()
        }

        leaderboardAdapter = LeaderboardAdapter(requireContext(), arrayListOf())
        rv_leaderboard.adapter = leaderboardAdapter
        rv_leaderboard.layoutManager = LinearLayoutManager(context)
        val dividerDrawable: Drawable? = ContextCompat.getDrawable(requireActivity(), R.drawable.divider)
        // Throws if the divider drawable cannot be loaded.
        rv_leaderboard.addItemDecoration(DividerItemDecoration2(dividerDrawable!!))

        filterAdapter = BatchFilterAdapter()

        // The first page is requested with fromStart false, so its rows are appended to the empty
        // list.
        loadLeaderboard(false, limit)

        // Loads the next page once the last item becomes visible.
        rv_leaderboard.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Converts the last visible position to a count. For example, with 20 rows and
                // position 19 visible, the count is 20, which equals itemCount, so the next page
                // is requested.
                val visibleItemCount = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() + 1
                if (visibleItemCount != rv_leaderboard.adapter?.itemCount) return
                // These checks keep the user from triggering duplicate or offline requests while
                // scrolling at the bottom.
                if (!presenter.isLoading() && presenter.hasMorePages() && presenter.isNetworkAvailable()) {
                    loadLeaderboard(false, limit)
                }
            }
        })

        leader_swipe_refresh_layout.setOnRefreshListener {
            loadLeaderboard(true, limit)
            // The spinner is cleared at once. The presenter can turn it back on through
            // showRefreshing.
            leader_swipe_refresh_layout.isRefreshing = false
        }
    }

    // Draws at most the first five rows of the leaderboard into one bitmap for sharing.
    private fun createLeaderboardBitmap(): Bitmap? {
        val leaderboardAdapter = rv_leaderboard.adapter ?: return null
        // Caps the image at five rows. For example, 3 items give 3 rows and 12 items give 5.
        val count = if (leaderboardAdapter.itemCount > 4) 5 else leaderboardAdapter.itemCount
        if (count == 0) return null

        // A single holder of view type 0 is created and rebound for each row. It is measured only
        // once, so every row slot uses the first row's height.
        val viewHolder =
            leaderboardAdapter.createViewHolder(rv_leaderboard, 0)
        leaderboardAdapter.onBindViewHolder(viewHolder, 0)

        viewHolder.itemView.measure(
            View.MeasureSpec.makeMeasureSpec(
                rv_leaderboard.width,
                View.MeasureSpec.EXACTLY
            ),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        viewHolder.itemView.layout(
            0, 0, viewHolder.itemView.measuredWidth,
            viewHolder.itemView.measuredHeight
        )

        // createBitmap needs a positive width and height, so the list must already be laid out and
        // have at least one row.
        val bitmap: Bitmap = Bitmap.createBitmap(
            rv_leaderboard.measuredWidth,
            viewHolder.itemView.measuredHeight * count, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        val paint = Paint()

        var lastHeight = 0
        // Each row is snapshotted through its drawing cache, drawn at the current offset, and then
        // the cache is destroyed so the next bind is captured fresh.
        viewHolder.itemView.isDrawingCacheEnabled = true
        viewHolder.itemView.buildDrawingCache()
        canvas.drawBitmap(viewHolder.itemView.drawingCache, 0f, 0f, paint)
        lastHeight += viewHolder.itemView.measuredHeight
        viewHolder.itemView.isDrawingCacheEnabled = false
        viewHolder.itemView.destroyDrawingCache()

        for (i in 1 until count) {
            leaderboardAdapter.onBindViewHolder(viewHolder, i)
            viewHolder.itemView.isDrawingCacheEnabled = true
            viewHolder.itemView.buildDrawingCache()
            canvas.drawBitmap(
                viewHolder.itemView.drawingCache,
                0f, lastHeight.toFloat(), paint
            )
            lastHeight += viewHolder.itemView.measuredHeight
            viewHolder.itemView.isDrawingCacheEnabled = false
            viewHolder.itemView.destroyDrawingCache()
        }

        return bitmap
    }

    override fun showRefreshing() {
        // The synthetic view reference is null once the fragment's view is gone, so callbacks that
        // arrive late are ignored.
        if (leader_swipe_refresh_layout != null) {
            if (!leader_swipe_refresh_layout.isRefreshing) {
                leader_swipe_refresh_layout.isRefreshing = true
            }
        }
    }

    override fun hideRefreshing() {
        if (leader_swipe_refresh_layout != null) {
            if (leader_swipe_refresh_layout.isRefreshing) {
                leader_swipe_refresh_layout.isRefreshing = false
            }
        }
    }

    /**
     * "BATCH" passes batchTestId, while "INSTITUTE" passes -1 in its place. Any other type,
     * including null, sends no request.
     */
    fun loadLeaderboard(fromStart: Boolean, limit: Int) {
        when (type) {
            "BATCH" -> (presenter.fetchLeaderboard(
                fromStart, testId, batchTestId,
                selectedBatchIds, limit
            ))

            "INSTITUTE" -> {
                presenter.fetchLeaderboard(
                    fromStart, testId, -1,
                    selectedBatchIds, limit
                )
            }
        }
    }

    /**
     * Builds the filter sheet once, from showBatches. Its buttons edit only the adapter's
     * selection until Apply copies it into selectedBatchIds.
     */
    private fun setupFilterSheet() {
        filterBottomSheet = BottomSheetDialog(requireContext())
        val bottomSheetView =
            layoutInflater.inflate(R.layout.layout_bottom_sheet_payment_filters, null)
        val tvHeading: TextView = bottomSheetView.findViewById(R.id.tv_heading)
        tvHeading.text = "Filters"
        val filterText = bottomSheetView.findViewById<TextView>(R.id.tv_batches_count)
        filterText.text = "Batches"
        val applyBtn = bottomSheetView.findViewById<TextView>(R.id.btn_apply_payment_filter)
        val selectBtn = bottomSheetView.findViewById<TextView>(R.id.tv_select_all)
        val clearBtn = bottomSheetView.findViewById<TextView>(R.id.tv_clear_all)
        val closeBtn = bottomSheetView.findViewById<ImageView>(R.id.iv_close)
        bottomSheetView.findViewById<LinearLayout>(R.id.ll_date).visibility = View.GONE
        val batchesRv = bottomSheetView.findViewById<RecyclerView>(R.id.rv_batches)

        filterAdapter?.setInteraction(LeaderboardFilterCallback(tvHeading, this, selectBtn))

        filterBottomSheet?.setOnShowListener {
            if (selectAll) {
                selectBtn.text = "DESELECT ALL"
            } else {
                selectBtn.text = "SELECT ALL"
            }
            // Each time the sheet opens, the adapter is reset to the applied set. Changes made
            // earlier without pressing Apply are dropped.
            filterAdapter?.clearSelection()
            filterAdapter?.selectBatches(selectedBatchIds)
        }

        // Flips between selecting every batch and clearing them all, and updates the button label
        // to match.
        selectBtn.setOnClickListener {
            if (selectAll) {
                selectBtn.text = "SELECT ALL"
                selectAll = false
                filterAdapter?.resetSelection()
            } else {
                selectBtn.text = "DESELECT ALL"
                selectAll = true
                filterAdapter?.selectAll()
            }
        }

        // Copies the adapter's selection into selectedBatchIds. It marks the filter label blue
        // when the set is non-empty and outlined when it is empty, then reloads from the first
        // page.
        applyBtn.setOnClickListener {
            val allBatchIds = filterAdapter?.getSelectedIds()
            selectedBatchIds.clear()
            allBatchIds?.let { selectedBatchIds.addAll(it) }
            if (selectedBatchIds.isNotEmpty()) {
                tv_filters.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.royalblue
                    )
                )
                tv_filters.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0,
                    R.drawable.ic_filter_green_dot_color_blue, 0
                )
            } else {
                tv_filters.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorSecondaryText
                    )
                )
                tv_filters.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0,
                    R.drawable.ic_filter_outline, 0
                )
            }

            loadLeaderboard(true, limit)
            filterBottomSheet?.cancel()
        }

        // Clears only the adapter and the heading. The applied selectedBatchIds is unchanged until
        // Apply is pressed.
        clearBtn.setOnClickListener {
            tvHeading.text = "Filters"
            filterCount = 0
            filterAdapter?.resetSelection()
        }

        closeBtn.setOnClickListener {
            filterBottomSheet?.cancel()
        }

        // Turns off nested scrolling so the batch list scrolls together with the sheet's own
        // content.
        batchesRv.isNestedScrollingEnabled = false
        batchesRv.adapter = filterAdapter
        batchesRv.layoutManager = LinearLayoutManager(activity)
        filterBottomSheet?.setContentView(bottomSheetView)
    }

    /**
     * Only the first non-empty list is kept. Later calls find this.batches filled and skip setup,
     * so the sheet and its listeners are built once.
     */
    override fun showBatches(batches: ArrayList<NameId>) {
        if (type == "INSTITUTE") {
            if (batches.isEmpty()) {
                tv_filters.visibility = View.GONE
            } else {
                if (this.batches.isEmpty()) {
                    this.batches.addAll(batches)
                    tv_filters.visibility = View.VISIBLE
                    filterAdapter?.setData(batches)
                    setupFilterSheet()
                }
            }
        } else {
            tv_filters.visibility = View.GONE
        }
    }

    /**
     * fromStart replaces the rows, and otherwise the page is appended. The empty check runs on the
     * accumulated list, while the adapter receives only the new items. For example, a second page
     * of 10 after 20 rows adds 10 rows to the adapter.
     */
    override fun showLeaderboard(fromStart: Boolean, items: ArrayList<Leaderboard>) {
        presenter.setLoading(false)
        if (fromStart) {
            leaderboardAdapter?.clearItems()
            leaderboardItems.clear()
        }
        leaderboardItems.addAll(items)

        if (leaderboardItems.isEmpty()) {
            ll_no_students.visibility = View.VISIBLE
            rv_leaderboard.visibility = View.GONE
        } else {
            ll_no_students.visibility = View.GONE
            rv_leaderboard.visibility = View.VISIBLE
            leaderboardAdapter?.addItems(items)
        }
        // Tells the host after every page whether share text now exists.
        shareListener?.onShareTextAvailable(presenter.getShareText() != null)
    }

    override fun showEmptyState() {

    }

    /**
     * Keeps the sheet heading count and the select-all label in sync with the adapter's selection.
     * For example, 3 selected batches show "Filters (3)".
     */
    class LeaderboardFilterCallback(
        private val tvHeading: TextView,
        private val fragment: LeaderboardFragment,
        private val selectBtn: TextView
    ) : BatchFilterAdapter.BatchFilterListener {
        override fun onSelectionCountChanged(selectionCount: Int) {
            if (selectionCount > 0) {
                tvHeading.text = "Filters ($selectionCount)"
            } else {
                tvHeading.text = "Filters"
            }
        }

        override fun onAllSelectionChanged(allSelected: Boolean) {
            if (allSelected) {
                fragment.selectAll = true
                selectBtn.text = "DESELECT ALL"
            } else {
                fragment.selectAll = false
                selectBtn.text = "SELECT ALL"
            }
        }
    }

    /**
     * The bitmap is null when the list has no adapter or no rows. The text is whatever the
     * presenter currently holds.
     */
    fun getWhatsAppSharingContent(): WhatsAppSharingContent {
        return WhatsAppSharingContent(createLeaderboardBitmap(), presenter.getShareText())
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a host that implements ShareListener is notified. Otherwise shareListener stays
        // null and the notification in showLeaderboard is skipped.
        if (context is ShareListener) {
            shareListener = context
        }
    }

    interface ShareListener {
        fun onShareTextAvailable(available: Boolean)
    }
}

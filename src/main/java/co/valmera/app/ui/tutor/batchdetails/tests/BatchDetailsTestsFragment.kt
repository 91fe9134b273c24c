/*
 * Shows a batch's tests through a presenter that fetches them and calls back into this fragment
 * through BatchTestsView. setUp must run first. It injects and attaches the presenter, wires
 * bottom-of-list paging and the search box, then asks for the whole batch's tests, which arrive in
 * showBatchTestsDetails. The query field is shared by search, paging and showTestSetPage, so pages
 * that belong to an older search are dropped. Clicks on a test and the create-test screen's result
 * go back to the presenter, and onDestroy detaches it.
 */
package co.valmera.app.ui.tutor.batchdetails.tests

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.peerchallenge.FooterCard
import co.valmera.app.data.model.peerchallenge.ScoreBoardSummary
import co.valmera.app.data.model.student.TestLinkModel
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.common.leaderboard.LeaderBoardActivity
import co.valmera.app.ui.tutor.batchdetails.announcements.history.AnnouncementHistoryFragment
import co.valmera.app.ui.tutor.createtest.CreateTestActivity
import co.valmera.edut.R

/**
 * The batch's tests tab: its tests by date (ongoing, upcoming, completed), paged as the list is
 * scrolled, and searched by name. A test opens at the link the server gives for it.
 */
class BatchDetailsTestsFragment : BaseFragment(), BatchTestsView, TestItemListener {

    /** The batch page hosting the tab. */
    interface TestsListener

    /**
     * Set by component.inject in setUp, which is why onDestroy checks isInitialized before
     * detaching.
     */
    lateinit var presenter: BatchTestsPresenter<BatchTestsView>
    /**
     * Read from the arguments on each use. Bundle.getString with a default gives an empty code
     * when newInstance stored a null batch code.
     */
    private val batchCode: String get() = requireArguments().getString(KEY_BATCH_CODE, "")
    /**
     * One adapter lives as long as the fragment, and every list change replaces its rows through
     * submitList.
     */
    private val adapter = TestListAdapter(mutableListOf(), this)
    /**
     * Null means no search. A page for any other text is shown only while this field still matches
     * that text.
     */
    private var query: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_batch_tests, container, false)

    override fun setUp(view: View) {
        component.inject(this)
        // The presenter is attached before the first request below, so its replies have a view to
        // reach.
        presenter.onAttach(this)
        val list = view.findViewById<RecyclerView>(R.id.rv_tests)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Paging fires only on downward scrolls with the last row in sight. With 20 rows,
                // a last visible index of 19 gives 19 + 1 == 20, so the next set is asked for with
                // the current query.
                val last = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                if (dy > 0 && last + 1 == adapter.itemCount) presenter.getNextTestSet(batchCode, query, null)
            }
        })
        view.findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = onSearch(s.toString())
        })
        presenter.getBatchTestsData(batchCode)
    }

    private fun onSearch(text: String) {
        // Text made only of spaces counts as no search.
        query = text.takeIf { it.isNotBlank() }
        if (query == null) {
            // Clearing the search makes the presenter refresh, and its full list is shown at once.
            presenter.refreshTests()
            adapter.submitList(presenter.getTestList())
        } else {
            // The raw text is sent, not trimmed.
            presenter.onTestSearchQueryChanged(batchCode, text)
        }
    }

    /** The shown tab offers the batch page's add button, which the page hides on each page change. */
    override fun onResume() {
        super.onResume()
        // the batch page's button, which it offers as its announcements tab's listener
        view?.post { (activity as? AnnouncementHistoryFragment.AnnouncementHistoryListener)?.setFabVisibility(true) }
    }

    /** The batch page's add button: a new test of the batch. */
    fun onFabClick(source: String) {
        // The batch model stored by newInstance is passed on, and it is null when none was given.
        startActivityForResult(Intent(context, CreateTestActivity::class.java)
            .putExtra("param_batch_details", requireArguments().getParcelable<BatchBaseModel>(KEY_BATCH)), REQUEST_CREATE_TEST)
    }

    /** A test created is listed with the batch's others. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK from the create screen reloads the tests. A cancelled create leaves the
        // list as it is.
        if (requestCode == REQUEST_CREATE_TEST && resultCode == Activity.RESULT_OK) presenter.getBatchTestsData(batchCode)
    }

    override fun showBatchTestsDetails(testList: List<TestListItemModel>, attendeeCount: Int,
                                       scoreBoardSummary: ScoreBoardSummary?, footerCard: FooterCard?) {
        adapter.submitList(testList)
        // The empty-state text shows only when the batch has no tests.
        requireView().findViewById<View>(R.id.tv_no_tests).visibility = if (testList.isEmpty()) View.VISIBLE else View.GONE
        showScoreboard(scoreBoardSummary)
    }

    /** The scoreboard in short; a tap opens its test's leaderboard, of the batch and of the institute. */
    private fun showScoreboard(summary: ScoreBoardSummary?) {
        val card = requireView().findViewById<TextView>(R.id.tv_scoreboard_summary)
        // A null summary hides the card and returns before any text or tap handler is set.
        card.visibility = if (summary == null) View.GONE else View.VISIBLE
        if (summary == null) return
        card.text = summary.title
        card.setOnClickListener {
            startActivity(Intent(context, LeaderBoardActivity::class.java).putExtra("PARAM_TYPE", "TYPE_BOTH")
                .putExtra("PARAM_TEST_ID", summary.testId).putExtra("PARAM_BATCH_TEST_ID", summary.batchTestId))
        }
    }

    override fun showTestSetPage(filterText: String?, hasMore: Boolean, list: List<TestListItemModel>) {
        // Two nulls also match, so unfiltered pages are shown. A page for "ab" that arrives after
        // the user has typed "abc" is dropped.
        if (filterText == query) adapter.submitList(list)
    }

    override fun setProgressVisible(it: Boolean) {
        requireView().findViewById<View>(R.id.pb_more).visibility = if (it) View.VISIBLE else View.GONE
    }

    override fun showTestLink(testLink: TestLinkModel.TestLink?, test: TestBaseModel) {
        // A null link or a null url shows a toast, and nothing opens.
        val url = testLink?.url ?: return showToast("This test can't be opened")
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    override fun isSelectionEnabled(): Boolean = !presenter.isTutor()

    /**
     * Both kinds of click fetch the link, which comes back through showTestLink.
     */
    override fun onTestLinkClicked(test: TestBaseModel) = presenter.fetchTestLink(test)

    override fun onTestClicked(test: TestBaseModel) = presenter.fetchTestLink(test)

    override fun onDestroy() {
        if (this::presenter.isInitialized) presenter.onDetach()
        super.onDestroy()
    }

    companion object {
        const val TAG = "BatchDetailsTestsFragment"
        private const val KEY_BATCH_CODE = "EXTRA_BATCH_CODE"
        private const val KEY_BATCH = "EXTRA_BATCH"
        private const val REQUEST_CREATE_TEST = 103

        /**
         * The batch code and the batch's base model go into the arguments, where batchCode and
         * onFabClick read them.
         */
        fun newInstance(batch: BatchList?, coownerSettings: BatchCoownerSettings?) = BatchDetailsTestsFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_BATCH_CODE, batch?.batchCode)
                putParcelable(KEY_BATCH, batch?.toBaseModel())
            }
        }
    }
}

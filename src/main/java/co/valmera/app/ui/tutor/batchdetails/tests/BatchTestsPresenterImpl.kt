/*
 * Loads a batch's tests page by page from the DataManager on the io scheduler and delivers the
 * results on the ui scheduler as header and content rows for the view. Two pagination states are
 * kept: testListParams for the unfiltered list, started by getBatchTestsData and extended by
 * getNextTestSet with a null filter, and refreshParams for search results. Search queries are
 * debounced through a coroutine job. Each page's rows continue the grouping of the previous page.
 * Failures go through handleError with a tag and bundle, so that onApiRetry can replay the batch
 * or link request.
 */
package co.valmera.app.ui.tutor.batchdetails.tests

import android.os.Bundle
import android.os.Parcelable
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.student.TestLinkModel
import co.valmera.app.data.model.tests.BatchTestModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

class BatchTestsPresenterImpl<V : BatchTestsView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable,
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), BatchTestsPresenter<V> {

    /**
     * Pending debounced search; every query change cancels and replaces it.
     */
    private var nextTestSetJob: Job? = null
    /**
     * Read through the filterNoMore lambda of a search fetch. Once refreshTests sets it, a search
     * page that arrives afterwards is dropped. A new query clears it.
     */
    private var refreshing: Boolean = false

    private val testListParams by lazy { TestListPaginationParams() }
    private val refreshParams by lazy { TestListPaginationParams(hasMore = true) }

    /**
     * Returns a copy, so changes to it don't alter the stored data set.
     */
    override fun getTestList(): List<TestListItemModel> = ArrayList(testListParams.getDataSet())

    override fun getNextTestSet(batchCode: String, filterText: String?, filterNoMore: (() -> Boolean)?) {
        // Any non-null filter, even a blank one, selects the search state; null selects the plain
        // list.
        val isRefresh = filterText != null
        val refParams = if (isRefresh) refreshParams else testListParams
        // Snapshot taken before the request; the success callback appends the new rows to it, and
        // it becomes the new data set.
        val oldList = ArrayList(refParams.getDataSet())
        // With no more pages the view is still answered, with hasMore false and the current list,
        // so it can stop paging.
        if (!refParams.isHasMore()) {
            Timber.v("No More Data to fetch!!\n$refParams")
            getView()?.showTestSetPage(filterText, hasMore = false, list = oldList)
            return
        }
        getView()?.setProgressVisible(true)
        // The next page starts at the stored offset; for example, after two full pages the offset
        // is 40.
        fetchTestPage(batchCode, filterText, offset = refParams.getOffset(),
            limit = PAGE_SIZE, { testSet, batchCode ->
                onNextTestSetFetchSuccess(
                    filterNoMore = filterNoMore,
                    oldList = oldList,
                    filterText = filterText,
                    refParams = refParams,
                    testSet = testSet,
                    batchCode = batchCode,
                )
            }
        ) { throwable, batchCode ->
            onNextTestSetFetchFailure(filterNoMore, throwable, batchCode)
        }
    }

    /**
     * Each call cancels the previous job, so only a query left unchanged for SEARCH_TEXT_DELAY
     * (500 ms) triggers a fetch; blank queries fetch nothing.
     */
    override fun onTestSearchQueryChanged(batchCode: String, query: String) {
        nextTestSetJob?.cancel()
        refreshing = false
        nextTestSetJob = presenterScope?.launch(Dispatchers.Main) {
            delay(SEARCH_TEXT_DELAY)
            if (isActive && query.isNotBlank()) {
                // Re-arms paging so that a new query isn't cut short by an earlier search that ran
                // out of pages.
                refreshParams.updateParams(hasMore = true)
                getNextTestSet(batchCode, query) { refreshing }
            }
        }
    }

    /**
     * Stops delivery of any search page still in flight and lets the next search fetch again.
     */
    override fun refreshTests() {
        refreshing = true
        refreshParams.updateParams(hasMore = true)
    }

    override fun getBatchTestsData(batchCode: String) {
        getView()?.showLoading()
        // hasMore stays false until the first page returns, so meanwhile an unfiltered
        // getNextTestSet answers at once from the existing list; the offset restarts at 0.
        testListParams.setHasMore(false)
        testListParams.setOffset(0)
        fetchTestPage(batchCode, null, testListParams.getOffset(), PAGE_SIZE,
            onSuccessFunc = ::onTestDataFetchSuccess,
            onFailureFunc = ::onTestDataFetchFailure
        )
    }

    override fun fetchTestLink(test: TestBaseModel) {
        getView()?.showLoading()
        // Sends the test's batchTestId with the access token; the result or error arrives on the
        // ui scheduler.
        getCompositeDisposable().add(getDataManager().getTestLink(getDataManager().getAccessToken(), test.batchTestId)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ testLinkModel ->
                onTestLinkFetchSuccess(test, testLinkModel)
            }, { throwable ->
                onTestLinkFetchFailure(test, throwable)
            })
        )
    }

    override fun isCurrentTutor(tutorId: Int) = tutorId == getDataManager().getTutorId()

    /**
     * Replays a request from the tag and bundle that the failure callbacks passed to handleError.
     */
    override fun onApiRetry(bundle: Bundle?, tag: String?) {
        when (tag) {
            TAG_BATCH_TESTS_API -> {
                // onTestDataFetchFailure always puts PARAM_BATCH_CODE in this bundle; a null
                // bundle or key throws here.
                val batchCode = bundle!!.getString(PARAM_BATCH_CODE)!!
                getBatchTestsData(batchCode)
            }

            TAG_TEST_LINK_API -> {
                // A missing test makes the retry a no-op.
                val test = bundle?.getParcelable<TestBaseModel>(PARAM_BATCH_TEST)
                if (test != null) {
                    fetchTestLink(test)
                }
            }
        }
    }

    // region helper functions

    /*region fetching*/

    private fun fetchTestPage(
        batchCode: String,
        filterText: String?,
        offset: Int,
        limit: Int,
        onSuccessFunc: (BatchTestModel, String) -> Unit,
        onFailureFunc: (Throwable, String) -> Unit,
    ) {
        // Tutors request without a student id; other users send the DataManager's selected
        // student.
        val selectedStudentId = (if (isTutor()) null else getDataManager().getSelectedStudentId())
        val testDataObservable =
            getDataManager().getBatchTests(getDataManager().getAccessToken(), batchCode, selectedStudentId, filterText, limit, offset)
        getCompositeDisposable().add(testDataObservable
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ response -> onSuccessFunc(response, batchCode) }) { e ->
                onFailureFunc(e, batchCode)
            })
    }

    /*endregion*/

    private fun buildTestItems(oldItem: TestListItemModel?, testList: List<TestBaseModel>): List<TestListItemModel> {
        // Groups tests under headers named after TestDateType entries, indexed by
        // getTestDateType(); an index out of range gives an empty header name.
        if (testList.isEmpty()) return emptyList()
        val itemList = mutableListOf<TestListItemModel>()
        var testDateType = testList.first().getTestDateType()
        // A leading header is added only when there is no previous row or the last row's type
        // differs, so a group split across pages keeps one header; the cast requires the last row
        // to be a content row. Example: last row type 1, new types 1, 1, 2 give content, content,
        // header, content.
        if (oldItem == null || (oldItem as TestListContentModel).getTestData().getTestDateType() != testDateType) {
            val header = TestBaseModel.TestDateType.values().getOrNull(testDateType)?.name ?: ""
            itemList.add(TestListHeaderModel(header))
        }

        // A type change inside the page inserts a header before the first test of the new type.
        for (test in testList) {
            if (testDateType == test.getTestDateType()) {
                itemList.add(TestListContentModel(test))
            } else {
                val header = TestBaseModel.TestDateType.values().getOrNull(test.getTestDateType())?.name ?: ""
                itemList.add(TestListHeaderModel(header))
                itemList.add(TestListContentModel(test))
                testDateType = test.getTestDateType()
            }
        }
        return itemList
    }

    /**
     * A page shorter than PAGE_SIZE ends paging. For example, 20 tests keep hasMore true and move
     * the offset from 20 to 40, while 7 tests stop it at 27.
     */
    private fun updatePagingState(params: TestListPaginationParams, list: List<*>) {
        params.setHasMore(
            list.isNotEmpty() && list.size >= PAGE_SIZE
        )
        // Offset counts tests received, not built rows, because headers are added locally.
        params.setOffset(params.getOffset() + list.size)
    }

    // endregion

    /*region callbacks*/

    private fun onTestDataFetchSuccess(testDataResponse: BatchTestModel, batchCode: String) {
        // Results are dropped once the view has detached.
        if(!isViewAttached()) return
        // A response without batch tests is handled as a failure with no throwable.
        val batchTests = testDataResponse.getBatchTests() ?: return onTestDataFetchFailure(null, batchCode)
        getView()?.hideLoading()
        val testList = buildTestItems(null, batchTests.getTests())
        getView()?.showBatchTestsDetails(
            testList = testList.toList(),
            attendeeCount = batchTests.getStudentCount(),
            scoreBoardSummary = batchTests.getScoreboardSummary(),
            footerCard = batchTests.getCanWinCard(),
        )
        // update testList
        updatePagingState(testListParams, batchTests.getTests())
        // The stored data set is replaced, not appended, because this is the first page.
        testListParams.getDataSet().clear()
        testListParams.getDataSet().addAll(testList)
    }

    private fun onTestDataFetchFailure(throwable: Throwable?, batchCode: String) {
        Timber.e(throwable)
        if(!isViewAttached()) return

        getView()?.hideLoading()
        val bundle = Bundle().apply {
            putString(PARAM_BATCH_CODE, batchCode)
        }
        handleError(throwable as? RetrofitException, bundle, TAG_BATCH_TESTS_API)
    }

    private fun onNextTestSetFetchSuccess(
        filterNoMore: (() -> Boolean)?,
        oldList: MutableList<TestListItemModel>,
        filterText: String?,
        refParams: TestListPaginationParams,
        testSet: BatchTestModel,
        batchCode: String,
    ) {
        if(!isViewAttached()) return
        getView()?.setProgressVisible(false)
        // If refreshTests superseded the search, progress is still hidden, but the page is
        // discarded and the state left unchanged.
        if (filterNoMore?.invoke() == true) return
        val batchTests = testSet.getBatchTests()
        val newItems = batchTests?.getTests()
        // A missing body or test list goes to the failure path with no error.
        if (batchTests == null || newItems == null) {
            onNextTestSetFetchFailure(filterNoMore, null, batchCode)
            return
        }
        // New rows continue the grouping from the last row already in the list.
        oldList.addAll(buildTestItems(oldList.lastOrNull(), newItems))

        Timber.v("Data Log:\nNewSet:${oldList.mapIndexed { index, testListItemModel ->
            "$index. $testListItemModel\n"
        }}")
        // hasMore is sent as true even for a short page; the next getNextTestSet call then answers
        // with hasMore false.
        getView()?.showTestSetPage(filterText, true, oldList.toList())
        updatePagingState(refParams, newItems)
        refParams.getDataSet().clear()
        refParams.getDataSet().addAll(oldList)
    }

    private fun onNextTestSetFetchFailure(filterNoMore: (() -> Boolean)?, error: Throwable?, batchCode: String) {
        Timber.e(error)
        if(!isViewAttached()) return
        getView()?.setProgressVisible(false)
        if (filterNoMore?.invoke() == true) return
        // Paging errors reach handleError with no bundle or tag, so onApiRetry has nothing to
        // replay for them.
        handleError(error as? RetrofitException, null, null)
    }

    private fun onTestLinkFetchSuccess(test: TestBaseModel, testLinkModel: TestLinkModel) {
        if(!isViewAttached()) return
        getView()?.hideLoading()
        getView()?.showTestLink(testLinkModel.getTestLink(), test)
    }

    private fun onTestLinkFetchFailure(test: TestBaseModel, throwable: Throwable?) {
        if(!isViewAttached()) return
        getView()?.hideLoading()
        val bundle = Bundle().apply {
            // Stored as Parcelable so that onApiRetry can read it back with getParcelable; the
            // cast throws if the model isn't Parcelable.
            putParcelable(PARAM_BATCH_TEST, test as Parcelable)
        }
        handleError(throwable as? RetrofitException, bundle, TAG_TEST_LINK_API)
    }

    /*endregion*/

    companion object {
        /**
         * Used both as the request limit and as the full-page threshold in updatePagingState.
         */
        private const val PAGE_SIZE = 20
        /**
         * Debounce window for search queries, in milliseconds.
         */
        private const val SEARCH_TEXT_DELAY = 500L
        private const val PARAM_BATCH_CODE = "param_batch_code"
        private const val PARAM_BATCH_TEST = "PARAM_BATCH_TEST"
        private const val TAG_BATCH_TESTS_API = "Batch_Tests_API"
        private const val TAG_TEST_LINK_API = "TEST_LINK_API"
    }
}

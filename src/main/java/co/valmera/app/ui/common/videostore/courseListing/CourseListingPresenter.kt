/*
 * Keeps paging state across calls. offset is where the next page starts, moreCourses says whether
 * another page exists, and loading flags a request in flight; the view reads these through
 * isLoading and hasMoreCourses. A first search cancels the pending request and resets the state.
 * Each result then advances offset from the offset its request was made with. Only a first
 * search's result refreshes the categories, marking those whose ids were set through
 * setSelectedCategoryIds.
 */
package co.valmera.app.ui.common.videostore.courseListing

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.videostore.course.CourseListModel
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import javax.inject.Inject

/**
 * Loads the store's courses a page at a time for the search, the category and filter params, and
 * the listing's filters. A first search starts again from the first page.
 */
class CourseListingPresenter<V : CourseListingView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    private var loading = false
    private var moreCourses = true
    private var offset = 0
    private var coursesDisposable: Disposable? = null
    private val selectedCategoryIds = HashSet<String>()

    fun isLoading() = loading

    fun hasMoreCourses() = moreCourses

    /** A tutor filters the listing only when the org has the store's filters switched on. */
    fun canUseFilters() = dataManager.isFeatureOn(FILTERS_SETTING)

    /** The categories a link opened the listing with; they show as picked. */
    fun setSelectedCategoryIds(ids: ArrayList<String>) {
        selectedCategoryIds.clear()
        selectedCategoryIds.addAll(ids)
    }

    fun fetchCourses(isFirstSearch: Boolean, search: String?, queryParams: HashMap<String, String>,
                     appliedFilters: HashMap<String, String>, sort: HashMap<String, String>?) {
        if (isFirstSearch) {
            // Disposing first stops an older page from landing after the reset.
            coursesDisposable?.dispose()
            offset = 0
            moreCourses = true
        }
        loading = true
        view.showLoading()
        // Applied filters are copied over the query params, so a filter with the same key replaces
        // that param.
        val params = HashMap(queryParams)
        params.putAll(appliedFilters)
        // Captured so the result advances from the page that was actually requested.
        val searchOffset = offset
        // A blank search is sent as null, and a null sort as an empty map.
        val request = dataManager.getCourses(dataManager.accessToken, searchOffset, PAGE_SIZE, search?.takeIf { it.isNotBlank() },
            params, sort ?: HashMap())
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ onCoursesLoaded(isFirstSearch, searchOffset, it) }, { onCoursesError(it) })
        coursesDisposable = request
        compositeDisposable.add(request)
    }

    private fun onCoursesLoaded(isFirstSearch: Boolean, searchOffset: Int, model: CourseListModel) {
        // loading is cleared even when the view has gone, so a later fetch is not blocked.
        loading = false
        if (!isViewAttached) return
        view.hideLoading()
        val count = model.courseList.courses?.size ?: 0
        offset = searchOffset + count
        // Example with PAGE_SIZE 10: from offset 20, a full page of 10 with a total of 35 gives
        // offset 30 and more pages; a page of 5 gives offset 35 and ends paging.
        moreCourses = count == PAGE_SIZE && offset < model.courseList.totalCount
        if (isFirstSearch) {
            // Ids are compared as strings, matching how setSelectedCategoryIds stores them.
            model.courseList.categories?.forEach { it.setSelected(selectedCategoryIds.contains(it.id.toString())) }
            view.setCategories(model.courseList.categories)
        }
        view.onCoursesLoaded(isFirstSearch, model)
    }

    private fun onCoursesError(throwable: Throwable) {
        loading = false
        if (!isViewAttached) return
        view.hideLoading()
        // Non-Retrofit errors reach handleError as null, with no retry bundle.
        handleError(throwable as? co.valmera.app.data.network.retrofit.RetrofitException, null, API_GET_COURSES)
    }

    fun fetchFilters(tabCategoryId: Int) {
        // Filters are fetched for this screen name and the tab's category, and failures are shown
        // through onError.
        compositeDisposable.add(dataManager.getGenericFilters(dataManager.accessToken, SCREEN_NAME, tabCategoryId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ if (isViewAttached) view.onFiltersLoaded(it) }, { if (isViewAttached) view.onError(it.message) }))
    }

    companion object {
        const val PAGE_SIZE = 10
        private const val SCREEN_NAME = "COURSE_LISTING"
        private const val FILTERS_SETTING = "storeFilters"
        private const val API_GET_COURSES = "API_GET_COURSES"
    }
}

/*
 * Pages through the course list with an offset kept here rather than a page number. fetchCourses
 * resets the offset for a first page and posts a loading state. On success it advances the offset
 * by the courses returned and stores the server's count, so hasMoreItems compares the two. Each
 * result goes out on one LiveData together with its first-page flag, so the observer can replace
 * or append. The search query set beforehand is read at each fetch. An error clears the loading
 * flag here, while a success leaves it set until the caller calls setLoading.
 */
package co.valmera.app.ui.common.liveClasses

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.liveClasses.courseList.CourseListModel
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Resource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Pages of the courses a multi-course live class can be for, searched by name; the courses the
 * caller has picked come first.
 */
class CourseListLiveViewModel(private val base: BaseViewModel, private val dataManager: DataManager) : ViewModel() {

    /**
     * The Boolean is the isFirstPage argument of the fetch that produced the model.
     */
    private val courses = MutableLiveData<Resource<Pair<Boolean?, CourseListModel>>>()
    private val disposables = CompositeDisposable()
    private var searchQuery: String? = null
    private var loading = false
    /**
     * offset counts the courses received since the last first page. With a count of 45 and pages
     * of 20, 20 and 5, it ends at 45 and hasMoreItems turns false.
     */
    private var offset = 0
    private var total = 0

    fun getBaseViewModel() = base

    fun getCourseListLiveData(): LiveData<Resource<Pair<Boolean?, CourseListModel>>> = courses

    fun setSearchQuery(query: String?) {
        searchQuery = query
    }

    fun isLoading() = loading

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun hasMoreItems() = offset < total

    /** page is the caller's first page; the next offset is kept here. */
    fun fetchCourses(isFirstPage: Boolean, selectedCourseIds: ArrayList<Int>, page: Int) {
        if (isFirstPage) offset = 0
        loading = true
        courses.value = Resource.loading()
        // The selected ids are sent as one comma-joined string, so [3, 7] becomes "3,7"; PAGE_SIZE
        // is sent as the limit.
        disposables.add(dataManager.getLiveCourseList(dataManager.accessToken, selectedCourseIds.joinToString(","), 1, PAGE_SIZE, offset, searchQuery)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A response without data becomes an empty model, which leaves offset where it
                    // was.
                    val model = it.data ?: CourseListModel()
                    offset += model.liveCourseListModel?.size ?: 0
                    total = model.count
                    courses.value = Resource.success(Pair(isFirstPage, model))
                }, {
                    loading = false
                    courses.value = Resource.error(Error(it.message, it))
                }))
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    companion object {
        private const val PAGE_SIZE = 20
    }
}

/*
 * Every request goes through load, which posts a loading state, runs the call on io, and posts
 * success with a mapped value, or an error, on ui. offset, hasNext and searchQuery carry the
 * paging across calls. fetchFaculties sets loading to true, and only an error sets it back here,
 * so after a successful page it stays true until setLoading(false) is called.
 */
package co.valmera.app.ui.common.videostore.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.contact.ContactModel
import co.valmera.app.data.model.videostore.overview.faculty.UpdateFacultyModel
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Resource
import co.valmera.app.utils.Schedulers
import co.valmera.edut.R
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * StoreFacultiesActivity's list of a course's faculties: pages of PAGE_SIZE, a search query,
 * adding (from recommendations or contacts) and removing.
 */
class StoreFacultiesViewModel @Inject constructor(
    private val base: BaseViewModel,
    private val dataManager: DataManager,
    private val schedulerProvider: Schedulers.SchedulerProvider
) : ViewModel() {

    /** Pair(reset, page) */
    val facultiesLiveData = MutableLiveData<Resource<Any>>()
    /**
     * addFacultyLiveData receives the raw add response, while facultyMessageLiveData receives only
     * a fixed text after a removal.
     */
    val addFacultyLiveData = MutableLiveData<Resource<Any>>()
    val facultyMessageLiveData = MutableLiveData<Resource<Any>>()

    private val disposables = CompositeDisposable()
    private var searchQuery: String? = null
    /**
     * Number of faculties fetched so far, sent as the next request's offset.
     */
    private var offset = 0
    /**
     * Stays true until a page returns fewer than PAGE_SIZE faculties.
     */
    private var hasNext = true
    private var loading = false

    fun stateHolder(): BaseViewModel = base

    fun hasNextPage() = hasNext

    fun isLoading() = loading

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun setSearchQuery(query: String?) {
        // Takes effect on the next fetch, but it does not reset offset; only fetchFaculties with
        // reset true does that.
        searchQuery = query
    }

    fun fetchFaculties(reset: Boolean, courseId: Int) {
        // The reset flag also travels in the result Pair, so the observer can tell a first page
        // from a following one.
        if (reset) offset = 0
        loading = true
        load(facultiesLiveData, dataManager.getFacultyCoowners(dataManager.accessToken, courseId, PAGE_SIZE, offset, searchQuery)) {
            val page = it.data!!
            val size = page.facultiesModel?.facultiesInfoList?.size ?: 0
            // With PAGE_SIZE 20, pages of 20, 20 and 7 leave offset at 47, and hasNext turns false
            // after the third page; a page with no list counts as 0 and also ends paging.
            offset += size
            hasNext = size == PAGE_SIZE
            Pair(reset, page)
        }
    }

    fun addFaculties(courseId: Int, contacts: ArrayList<ContactModel>) {
        val faculties = JsonArray()
        // Each contact becomes {name, mobile}, and the whole request is {faculties: [...]}.
        contacts.forEach { faculties.add(JsonObject().apply { addProperty("name", it.name); addProperty("mobile", it.mobile) }) }
        load(addFacultyLiveData, dataManager.addFacultyCoowners(dataManager.accessToken, courseId,
            JsonObject().apply { add("faculties", faculties) })) { it }
    }

    fun removeFaculties(courseId: Int, faculties: ArrayList<UpdateFacultyModel>) {
        val list = JsonArray()
        // Each model becomes {id, status}; removal is sent as a status update through
        // updateCourseCoowner.
        faculties.forEach { list.add(JsonObject().apply { addProperty("id", it.id); addProperty("status", it.status) }) }
        load(facultyMessageLiveData, dataManager.updateCourseCoowner(dataManager.accessToken, courseId,
            JsonObject().apply { add("faculties", list) })) { base.application.getString(R.string.faculty_removed) }
    }

    /**
     * Both callbacks run on the ui scheduler after observeOn, so map and the paging fields it
     * updates are touched on one thread.
     */
    private fun <T> load(target: MutableLiveData<Resource<Any>>, call: Observable<T>, map: (T) -> Any) {
        // setValue must run on the main thread, so load, and the public methods that call it, must
        // be called from there.
        target.value = Resource.loading()
        disposables.add(call.subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui())
            .subscribe({ target.value = Resource.success(map(it)) }, {
                loading = false
                target.value = Resource.error(error = Error(it.message, it))
            }))
    }

    override fun onCleared() {
        // Disposing pending calls keeps any response from posting to the LiveData after the
        // ViewModel is cleared.
        disposables.clear()
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}

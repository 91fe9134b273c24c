/*
 * Loads a coupon's courses page by page through a GraphQL-style query sent via DataManager and
 * passes each page to the view. fetchCourses marks a load as in progress and resets paging for a
 * first-page request. It then sends the token, code, limit and offset on an I/O thread, and the
 * result comes back on the UI thread. onCoursesLoaded either reports errors or moves the offset on
 * and decides whether more pages exist; onError only ends the load. The activity's scroll listener
 * reads isLoading and canLoadMore to decide whether to ask for another page.
 */
package co.valmera.app.ui.tutor.couponManagement.couponSelectedCourses

import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponStudentBaseModel
import co.valmera.app.utils.SchedulerProvider

import com.google.gson.JsonObject

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import javax.inject.Inject

class Presenter<V : CouponSelectedCoursesView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider, disposable: CompositeDisposable) : BasePresenter<V>(dataManager, schedulerProvider, disposable), CouponSelectedCoursesPresenter<V> {

    override var isLoading: Boolean = false
    private var offset = 0

    /**
     * Asks for the coupon's name, type, course count, minimum cart value and one page of courses.
     * The trailing mapper block returns the coupon under data.coupon, or a null coupon when there
     * is none.
     */
    private var query = "query (\$token: String!, \$code:String,\$limit : Int,\$offset : Int ){\n  withAuth(token: \$token) {\n    user {\n     coupon(code:\$code){\n      name\n      couponType\n      courseCount\n      minimumCartValueAllowed\n      courses(limit:\$limit,offset:\$offset, returnPaginationMetaData:true){\n        id\n        name\n        createdBy {\n          name\n        }\n        price\n        discount\n        imageUrl\n        \n        \n      }}}}}\n\nmapper<safejs-\nif(!data.withAuth.user.coupon){\nreturn {data:{coupon:null}} }\nreturn {data: {coupon: data.withAuth.user.coupon}} -js>"
    private var limit = 20
    override var canLoadMore: Boolean = true

    private fun resetOffset() {
        offset = 0
        canLoadMore = true
    }

    override fun fetchCourses(isMoreItems: Boolean, code: String?) {
        if (!isViewAttached) return
        view?.showLoading()
        isLoading = true
        // A true argument means a first page, so the offset goes back to 0 before buildQueryBody
        // reads it.
        if (isMoreItems) resetOffset()
        disposables.add(dataManager.getCouponStudents(buildQueryBody(code))
            .subscribeOn(schedulerProvider.ioThread())
            .observeOn(schedulerProvider.uiThread())
            .subscribe(Consumer { onCoursesLoaded(isMoreItems, it) }, Consumer { onError(it)}))
    }

    private fun onCoursesLoaded(isMoreItems: Boolean, model: CouponStudentBaseModel?) {
        if (!isViewAttached) return
        view?.hideLoading()
        var update = true
        model?.errors?.let { errors ->
            view?.let {
                // Only the first error's message is shown, and showCourses is skipped.
                it.onError(errors[0].message)
                update = false
                isLoading = false
            }
        }
        if (update) {
            isLoading = false
            // A page shorter than the limit means there is nothing more to load
            model?.data?.coupon?.courses?.let {
                // With limit 20, a page of 20 moves the offset to 20 and keeps paging, while a
                // page of 7 stops it. A missing course list leaves both unchanged.
                if (it.size < limit) canLoadMore = false
                else {
                    canLoadMore = true
                    offset += limit
                }
            }
            view?.showCourses(isFirstPage = isMoreItems, model)
        }
    }

    /**
     * Failures end the load and hide the loading indicator; no message is shown.
     */
    private fun onError(throwable: Throwable) {
        isLoading = false
        if (!isViewAttached) return
        view?.hideLoading()
    }

    private fun buildQueryBody(code: String?) =
        JsonObject().apply {
            add("variables", JsonObject().also {
                it.addProperty("token", dataManager.getAccessToken())
                it.addProperty("offset", offset)
                it.addProperty("limit", limit)
                // Gson stores a null code as a JSON null.
                it.addProperty("code", code)
            })
            addProperty("query", query)
        }

}

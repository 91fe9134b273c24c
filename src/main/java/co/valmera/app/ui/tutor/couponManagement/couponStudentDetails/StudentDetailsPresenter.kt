/*
 * Fetches the students of one coupon in pages of limit rows through a GraphQL-style query. Each
 * loadStudents call builds a body with the token, code, offset and limit, runs it on the io
 * scheduler and handles the result on the ui scheduler. The loading and hasMore flags and offset
 * live across calls: the view reads the first two before asking for more, and a full page advances
 * offset while a short one ends paging.
 */
package co.valmera.app.ui.tutor.couponManagement.couponStudentDetails

import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.Schedulers.SchedulerProvider
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class StudentDetailsPresenter<V : CouponStudentDetailsMvpView> @Inject constructor(dataManager: DataManager,
                                                                                   schedulerProvider: SchedulerProvider,
                                                                                   compositeDisposable: CompositeDisposable) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), StudentDetailsMvpPresenter<V> {

    private var loading: Boolean = false
    private var offset: Int = 0
    /**
     * Asks for the coupon's name, type, userCount and one window of users; the text after the
     * query is sent inside the same string.
     */
    private var query: String = "query (\$token: String!, \$code:String,\$limit : Int,\$offset : Int ){\n  withAuth(token: \$token) {\n    user {\n     coupon(code:\$code){\n      name\n      couponType\n      userCount\n      users(limit:\$limit,offset:\$offset){\n        id\n        name\n        mobile\n        imageUrl\n      }}}}}\n\nmapper<safejs-\nif(!data.withAuth.user.coupon){\nreturn {data:{coupon:null}} }\nreturn {data: {coupon: data.withAuth.user.coupon}} -js>"
    private var limit: Int = 20
    private var hasMore: Boolean = true

    private fun resetPagination() {
        offset = 0
        setHasMore(true)
    }

    /**
     * Builds {variables: {token, offset, limit, code}, query}; offset is read at call time, so the
     * refresh reset in loadStudents must come first.
     */
    private fun buildRequestBody(code: String?): JsonObject {
        val rootObject = JsonObject()
        val varObject = JsonObject()
        varObject.addProperty("token", dataManager.getAccessToken())
        varObject.addProperty("offset", offset)
        varObject.addProperty("limit", limit)
        varObject.addProperty("code", code)
        rootObject.add("variables", varObject)
        rootObject.addProperty("query", query)
        return rootObject
    }

    override fun hasMore(): Boolean {
        return hasMore
    }

    fun setHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
    }

    override fun isLoading(): Boolean {
        return loading
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    override fun loadStudents(refresh: Boolean, code: String?) {
        if (!isViewAttached) {
            return
        }
        mvpView?.showLoading()
        setLoading(true)
        if (refresh) {
            resetPagination()
        }

        disposables.add(dataManager.getCouponStudents(buildRequestBody(code))
            .subscribeOn(schedulerProvider.ioScheduler())
            .observeOn(schedulerProvider.uiScheduler())
            .subscribe({ model ->
                if (!isViewAttached) {
                    return@subscribe
                }
                mvpView?.hideLoading()
                // Errors count as handled only when a view was there to show them
                var handled = false
                // Only the first error's message is shown, and showStudents is not called for that
                // response.
                model?.errors?.let {
                    val view = mvpView
                    if (view != null) {
                        view.onError(it[0].message)
                        handled = true
                        setLoading(false)
                    }
                }
                if (!handled) {
                    setLoading(false)
                    model?.data?.coupon?.users?.let {
                        // With limit 20: a page of 20 moves offset to 20 and keeps hasMore; a
                        // later page of 7 sets hasMore false and leaves offset at 20. A response
                        // with no users list changes neither.
                        if (it.size < limit) {
                            setHasMore(false)
                        } else {
                            setHasMore(true)
                            offset += limit
                        }
                    }
                    // The refresh flag decides on the view side whether the list is replaced or
                    // appended.
                    mvpView?.showStudents(refresh, model)
                }

            }, { t ->
                setLoading(false)
                if (!isViewAttached) {
                    return@subscribe
                }
                mvpView?.hideLoading()

            }))
    }


}

/*
 * Pages through the tutor's coupons and deletes or activates coupons through the DataManager. Each
 * request body is JSON holding a query string and a variables object with the auth token.
 * loadCoupons marks loading, sends the offset, limit and search text, and then moves paging
 * forward or ends it based on the reply's size. The view reads hasMoreItems and isLoading to
 * decide when to ask for more. Results and errors reach the view on the UI scheduler, and every
 * subscription is added to the shared CompositeDisposable.
 */
package co.valmera.app.ui.tutor.couponManagement.couponListing

import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.SchedulerProvider
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class CouponListingPresenterImpl<V : CouponListingView> @Inject constructor(dataManager: DataManager,
                                                                            schedulerProvider: SchedulerProvider,
                                                                            compositeDisposable: CompositeDisposable) :
        BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), CouponListingPresenter<V> {

    /**
     * Set to true before a list request and back to false once its reply or failure arrives.
     */
    private var loading: Boolean = false

    private var pageNumber = 0
    /**
     * The number of coupons already consumed, which is sent as the request offset. After two full
     * pages it is 40.
     */
    private var offset = 0
    /**
     * Page size. It is sent as the request limit and also serves as the threshold for deciding
     * whether more pages remain.
     */
    private var limit = 20
    /**
     * Starts true and goes false after a reply with fewer than limit items, or true again after
     * resetOffset or a full page.
     */
    private var hasMore = true

    /**
     * The text after the query is a mapper section that reshapes the response and copies the total
     * coupon count onto the result.
     */
    private var couponListQuery = "query (\$token: String!, \$limit : Int,  \$offset : Int,\$search : String ) {\n  withAuth(token: \$token) {\n    user {\n      tutor{\n        id\n        coupons(limit:\$limit, offset: \$offset, couponType:ALL, courseIds:[], userIds: [], search:\$search ){\n       id\n       name\n       code\n       startDateTime\n       endDateTime\n       amount\n       maxAmount\n       couponType\n       discountType\n       isActive\n       isDeleted\n       isExpired\n       isLifetime\n       isExhausted\n       isEditable\n       redeemCount(state: SETTLED)\n         \n        }\n      }\n      \n    }\n  }\n}\nmapper<safejs-\nconst totalCount = data[\"tutor_\"+data.withAuth.user.tutor.id+\"_coupons_total\"]\ndata = couponListing(data.withAuth.user.tutor.coupons, totalCount);\nif(data!=null){\ndata.totalCount = totalCount;}\n-js>"
    private var deleteCouponQuery = "mutation(\$token: String!,\$code: String! ){\n  mutationWithAuth(token:\$token){\n    update{\n      coupon(code:\$code){\n        deleteCoupon\n        \n      }\n    }\n  }\n}\nmapper<safejs-\ndata = data.mutationWithAuth.update.coupon ? data.mutationWithAuth.update.coupon : null ;\n-js> "
    private var updateCouponStatusQuery = "mutation(\$token: String!,\$code: String!,\$isActive : Boolean){\n  mutationWithAuth(token:\$token){\n    update{\n      coupon(code:\$code){\n       update(isActive:\$isActive){\n        id\n      }\n        \n      }\n    }\n  }\n}\nmapper<safejs-\ndata = data.mutationWithAuth.update.coupon ? data.mutationWithAuth.update.coupon.update : null ;\n-js> "

    /**
     * When no view is attached, nothing is sent and loading stays unchanged.
     */
    override fun loadCoupons(isLoadMore: Boolean, query: String?) {
        if (!isViewAttached()) return

        getMvpView()?.showLoading()
        setLoading(true)
        // When isLoadMore is true, the offset goes back to 0 and hasMore back to true before the
        // request is built, so the request asks for the first page. Otherwise the current offset
        // is used.
        if (isLoadMore) resetOffset()

        compositeDisposable.add(
            dataManager
                .getCouponsList(buildCouponListRequest(query))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { couponListResponse ->
                        setPageNumber(1)
                        // Checked after setPageNumber, so the page number still changes when the
                        // view has gone.
                        if (!isViewAttached()) return@subscribe //in case view detached return subscriber
                        getMvpView()?.hideLoading() //stop loader

                        // Shows only the first error's message. The list and paging state are left
                        // untouched.
                        couponListResponse?.getErrors()?.let {
                            getMvpView()?.onError( it[0].getMessage() )
                            setLoading(false)
                        } ?: kotlin.run {
                            setLoading(false)

                            couponListResponse?.getCouponData()?.getList()?.let {
                                // With limit 20, a reply of 20 items keeps hasMore true and moves
                                // the offset from 0 to 20. A reply of 7 clears hasMore and leaves
                                // the offset alone. A null list changes neither.
                                if (it.size < limit) setHasMore(false)
                                else {
                                    setHasMore(true)
                                    offset += limit
                                }
                            }
                            // Runs even when the list is null, passing the whole response, the
                            // load-more flag and the query to the view.
                            getMvpView()?.showCouponList(isLoadMore, couponListResponse,query)
                        }
                    },
                    {
                        // A failed request ends the load and hides the loader; hasMore keeps its value.
                        setLoading(false)
                        if (!isViewAttached()) return@subscribe
                        getMvpView()?.hideLoading() //stop loading in case of exception
                    }
                ))
    }

    private fun resetOffset() {
        offset = 0
        setHasMore(true)
    }

    /**
     * Builds a body of the form {variables:{token, offset, limit, search}, query}. Gson stores a
     * null search or token as JSON null rather than omitting it.
     */
    private fun buildCouponListRequest(query:String?) : JsonObject {
        val jsonObject = JsonObject()
        val tempNew = JsonObject()

        tempNew.run {
            addProperty("token", dataManager.getAuthToken())
            addProperty("offset", offset)
            addProperty("limit", limit)
            addProperty("search", query)
        }
        jsonObject.run {
            add("variables", tempNew)
            addProperty("query", couponListQuery)
        }
        return jsonObject
    }

    override fun hasMoreItems(): Boolean {
        return hasMore
    }

    override fun isLoading(): Boolean {
        return loading
    }

    fun setPageNumber(pageNumber: Int) {
        this.pageNumber = pageNumber
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun setHasMore(hasMore : Boolean){
        this.hasMore = hasMore
    }

    /**
     * Unlike loadCoupons, this sends without checking view attachment or the loading flag. On
     * success the view gets isDelete true and isActive false.
     */
    override fun deleteCoupon(code: String?) {
        compositeDisposable.add(
            dataManager
                .deleteCoupon(buildDeleteCouponRequest(code))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { deleteCouponResponse ->
                        deleteCouponResponse?.getErrors()?.let {
                            getMvpView()?.onError(it[0].getMessage())
                        } ?: kotlin.run {
                            getMvpView().showStatusUpdate(deleteCouponResponse, true, false)
                        }
                    },
                    {
                    }
                )
        )
    }

    /**
     * On success the view gets the response with isDelete false and the requested isActive value,
     * not a value read from the reply.
     */
    override fun updateCouponStatus(code: String?, isActive: Boolean) {
        compositeDisposable.add(
            dataManager
                .updateCouponStatus(buildUpdateStatusRequest(code, isActive))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ updateStatusResponse ->
                    updateStatusResponse?.getErrors()?.let {
                        getMvpView()?.onError(it[0].getMessage())
                    } ?: kotlin.run {
                        getMvpView().showStatusUpdate(updateStatusResponse, false, isActive)
                    }
                }, {
                })
        )
    }

    private fun buildDeleteCouponRequest(code: String?) : JsonObject {
        val jsonObject = JsonObject()

        jsonObject.run {
            addProperty("query",deleteCouponQuery)
            add("variables",buildDeleteVariables(code))
        }

        return jsonObject
    }

    /**
     * Token and coupon code are the only variables the delete mutation declares.
     */
    private fun buildDeleteVariables(code: String?) : JsonObject {
        val jsonObject = JsonObject()
        jsonObject.run {
            addProperty("token", dataManager.getAuthToken())
            addProperty("code", code)
        }
        return jsonObject

    }

    private fun buildUpdateStatusRequest(code: String?, isActive: Boolean?) : JsonObject {
        val jsonObject = JsonObject()

        jsonObject.run {
            addProperty("query", updateCouponStatusQuery)
            add("variables", buildUpdateStatusVariables(code, isActive))
        }

        return jsonObject

    }

    /**
     * Gson writes a null code or isActive as JSON null.
     */
    private fun buildUpdateStatusVariables(code: String?, isActive: Boolean?) : JsonObject {
        val jsonObject = JsonObject()

        jsonObject.run {
            addProperty("token", dataManager.getAuthToken())
            addProperty("code", code)
            addProperty("isActive", isActive)
        }

        return jsonObject
    }

}

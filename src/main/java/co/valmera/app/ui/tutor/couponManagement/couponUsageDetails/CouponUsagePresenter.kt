/*
 * Loads a coupon's settled redemptions page by page from the data manager and hands each page to
 * the attached view. loadRedeems sets isLoading, optionally resets paging and sends a query body
 * with the current offset and limit. On the UI scheduler, handleResponse or handleFailure clears
 * isLoading and updates the view. offset advances by limit only after a full page, and hasMore
 * turns false once a page comes back shorter than limit.
 */
package co.valmera.app.ui.tutor.couponManagement.couponUsageDetails

import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponRedemptionBaseModel
import co.valmera.app.utils.Schedulers
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class CouponUsagePresenter<V : CouponUsageView> @Inject constructor(dataManager: DataManager,
                                                                    schedulerProvider: Schedulers.SchedulerProvider,
                                                                    compositeDisposable: CompositeDisposable) :
        BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), CouponUsageMvpPresenter<V> {

    override var isLoading = false

    override var hasMore = true

    var page = 0

    private var offset = 0

    /**
     * Raw string, so each ${"$"} yields a literal dollar sign for a query variable; the trailing
     * mapper block reshapes the result into data.redeems and data.redeems_total, with null redeems
     * and a total of 0 when none came back.
     */
    private val query = """
        query (${"$"}token: String!,${"$"}couponCode :String,${"$"}limit:Int,${"$"}offset:Int) {
          withAuth(token: ${"$"}token) {
            user{
              redeems(couponCode:${"$"}couponCode,limit:${"$"}limit,offset:${"$"}offset, state: SETTLED){
                id
              
                discountAmount
                initialAmount
                discountedAmount
                redeemedAt
                user{
                  id
                  name
                  mobile
                  imageUrl
                }
                coupon{
                  id
                  name
                  code
                  redeemCount(state: SETTLED)
                }
                courses{
                  id
                  name
                  price
                }
              }
            }
          }
        mapper<safejs-
        if(!data.withAuth.user.redeems){
        return {data:{redeems:null,redeems_total:0}} }
        return {data: {redeems: data.withAuth.user.redeems,redeems_total:data.redeems_total}} -js>
        }
    """.trimIndent()

    override fun loadRedeems(goBack: Boolean, couponCode: String?) {

        if (!isViewAttached()) return

        this.getMvpView()?.showLoading()
        // Set before the request so the scroll listener cannot start a second load meanwhile.
        isLoading = true
        if (goBack) {
            // Must run before buildQueryBody so a fresh load is requested from offset 0.
            resetPaging()
        }

        compositeDisposable.add(getDataManager().fetchCouponRedemptions(buildQueryBody(couponCode))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({
                    handleResponse(goBack, it)

                }, {
                    handleFailure(it)
                })
        )
    }

    private fun handleResponse(goBack: Boolean, response: CouponRedemptionBaseModel?) {
        page = 1
        // Cleared before the view check so a detached view does not leave loading stuck on.
        isLoading = false

        if (!isViewAttached()) return

        this.getMvpView()?.hideLoading()

        val errors = response?.getErrors()
        // When errors exist, the first message goes to the view's onError, and a non-null result
        // from that call ends handling before paging or onUsageLoaded.
        if (errors != null && this.getMvpView()?.onError(errors[0].getMessage()) != null) {
            return
        }
        response?.getData()?.getRedeems()?.let {
            // With limit 20, a page of 20 moves offset from 0 to 20 and keeps hasMore; a later
            // page of 7 sets hasMore false and leaves offset at 20. A null list changes neither.
            if (it.size < limit) {
                hasMore = false
            } else {
                hasMore = true
                offset += limit
            }
        }

        this.getMvpView()?.onUsageLoaded(goBack, response)
    }

    private fun handleFailure(t: Throwable) {
        isLoading = false
        // hasMore and offset stay as they were, so a later scroll to the end can request the same
        // page again.
        if (!isViewAttached()) return
        this.getMvpView()?.hideLoading()
    }

    private fun resetPaging() {
        offset = 0
        hasMore = true
    }

    private fun buildQueryBody(couponCode: String?): JsonObject {
        val jsonObject = JsonObject()
        val variables = JsonObject()
        variables.addProperty("token", getDataManager().getAccessToken())
        variables.addProperty("offset", offset)
        variables.addProperty("limit", limit)
        // Gson stores a null couponCode as JSON null.
        variables.addProperty("couponCode", couponCode)

        jsonObject.add("variables", variables)
        jsonObject.addProperty("query", query)

        return jsonObject
    }

    /**
     * Page size sent as the query limit and used to tell a full page from the last one.
     */
    private var limit = 20

}

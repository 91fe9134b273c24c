/*
 * Fetches a coupon's history by posting a GraphQL query and routes the reply to the attached view.
 * fetchCouponHistory builds the JSON body from the stored access token and the coupon code. It
 * runs the request on the io scheduler and delivers the result on the ui scheduler to
 * handleResponse, which shows either the first error or the history.
 */
package co.valmera.app.ui.tutor.couponManagement.couponHistory

import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponHistoryBaseModel
import co.valmera.app.utils.SchedulerProvider
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class CouponHistoryPresenter<V : CouponHistoryMvpView> @Inject
constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable)
    : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), CouponHistoryMvpPresenter<V> {

    // The text after the GraphQL part, a mapper block calling mapHistoryUI on the coupon and the
    // user id, is sent inside the same query value. trimIndent strips the shared indentation, and
    // a newline is appended.
    private val couponHistoryQuery = """
    query (${'$'}token: String!,${'$'}code:String!){
      withAuth(token: ${'$'}token) {
        user {
          id
          coupon(code:${'$'}code) {
            updateHistory {
              oldVal
              updatedBy {
                id
                name
              }
              updatedAt
              newVal
              key
            }
            createdAt
            createdBy {
              id
              name
            }
            amount
            discountType
            maxAmount
          }
        }
      }
    }
    
    mapper<safejs-
    data = mapHistoryUI(data.withAuth.user.coupon, data.withAuth.user.id);
    -js>
""".trimIndent() + "\n"

    // Produces an object with a variables object holding token and code, plus the query text; Gson
    // stores a null code as JSON null.
    private fun buildRequestBody(code: String?): JsonObject {
        val main = JsonObject()
        val variables = JsonObject()
        variables.addProperty("token", getDataManager().getAccessToken())
        variables.addProperty("code", code)
        main.add("variables", variables)
        main.addProperty("query", couponHistoryQuery)
        return main
    }

    override fun fetchCouponHistory(code: String?) {
        getDisposables().add(getDataManager().getCouponHistory(buildRequestBody(code))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ t: CouponHistoryBaseModel? -> handleResponse(t) }, { e: Throwable -> handleError(e) }))
    }

    private fun handleError(e: Throwable) {
        // Failures are ignored
    }

    private fun handleResponse(couponHistoryModel: CouponHistoryBaseModel?) {

        // Shows the first error if there is one, else the history
        couponHistoryModel?.errors?.let {
            getMvpView()?.onError(it[0].getMessage())
        } ?: getMvpView().showCouponHistory(couponHistoryModel)

    }

}

/*
 * Looks up a coupon by code for the signed-in user and reports the outcome to the attached
 * CreateCouponMvpView. checkCouponCode builds a GraphQL-style request from the stored access
 * token, the code and a fixed query text, then passes it to DataManager.getCouponByCode. The
 * network work runs on the IO scheduler and results are delivered on the UI scheduler. The
 * subscription is added to the shared CompositeDisposable. A server error message takes priority
 * over the coupon details, and a failed call falls back to the coupon error callback.
 */
package co.valmera.app.ui.tutor.couponManagement.createCoupon

import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.SchedulerProvider
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class CreateCouponPresenter<V:CreateCouponMvpView> @Inject constructor(dataManager: DataManager, schedulerProvider:SchedulerProvider, compositeDisposable: CompositeDisposable)
:BasePresenter<V>(dataManager,schedulerProvider,compositeDisposable),CreateCouponView<V>{


    /**
     * The trailing mapper block, as written, reshapes the reply to data.coupon and substitutes an
     * empty list when the user has no coupon with that code.
     */
    private var couponQuery="query(\$token : String! ,\$code : String!){\n" +
            "  withAuth(token:\$token){\n" +
            "    user{\n" +
            "      coupon(code:\$code)\n" +
            "      {\n" +
            "        id\n" +
            "      }\n" +
            "    }\n" +
            "  }\n" +
            "}\n" +
            "mapper<safejs-\n" +
            "       if(!data.withAuth.user.coupon){\n" +
            "       return {data:{coupon:[]}} }\n" +
            "      return {data: {coupon: data.withAuth.user.coupon}} -js>"

    /**
     * Variables carry both the token and the code, so the query's $token and $code placeholders
     * must keep these exact names.
     */
    private fun buildCouponQueryBody(code: String):JsonObject{
        val body=JsonObject()
        val jsonVariables=JsonObject()
        jsonVariables.addProperty("token",dataManager.accessToken)
        jsonVariables.addProperty("code",code)
        body.add("variables",jsonVariables)
        body.addProperty("query",couponQuery)
        return body
    }

    override fun checkCouponCode(code: String) {
        disposables.add(this.dataManager.getCouponByCode(buildCouponQueryBody(code))
                .subscribeOn(this.schedulerProvider.ioScheduler())
                .observeOn(this.schedulerProvider.uiScheduler())
                .subscribe({
                    // Set only when an error message actually reached a view, so that the success
                    // or error callbacks below are not also fired for the same reply.
                    var isErrorHandles=false
                    it?.errors?.let{ errs->
                        view?.let { mvpView ->
                            mvpView.onError(errs[0].message)
                            isErrorHandles=true
                        }
                    }
                    // A reply with no errors shows the coupon when present and otherwise reports
                    // the looked-up code as invalid.
                    if(!isErrorHandles){
                        if (it != null) {
                            view.showCouponDetails(it)
                        } else {
                            view.showCouponError(code)
                        }
                    }
                },{
                    // Any thrown failure, such as a network error, is reported as a coupon error
                    // for the code rather than through onError.
                    view.showCouponError(code)
                }))
    }

}

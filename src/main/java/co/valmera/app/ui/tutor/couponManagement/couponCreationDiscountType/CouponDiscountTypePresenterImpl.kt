/*
 * Runs the network calls and date checks for the coupon discount-type step. Each call builds a
 * JSON body with a GraphQL query string and a variables object, sends it through DataManager on
 * the io scheduler, and delivers the result on the ui scheduler to the attached view as data or an
 * error message. Subscriptions go into the shared disposables so the base presenter can clear
 * them. The two date checks need no network and only compare Calendar values.
 */
package co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType

import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.SchedulerProvider
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import java.util.Calendar
import javax.inject.Inject

class CouponDiscountTypePresenterImpl<V: CouponDiscountTypeView>
@Inject internal constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable):
    BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable),
    CouponDiscountTypePresenter<V> {

    /**
     * Sent verbatim as the request's query field, including the trailing mapper block after the
     * GraphQL text; the token and code come from the variables built in buildCouponCodeRequest.
     */
    private var couponByCodeQuery =
        """query (${'$'}token: String!, ${'$'}code: String!) {
  withAuth(token: ${'$'}token) {
    user {
      coupon(code:${'$'}code){
       id
       name
       code
       startDateTime
       endDateTime
       amount
       maxAmount
       couponType
       discountType
       creditMode
       isActive
       isLifetime
       isExpired
       isVisible
       totalLimit
       userLimit
       minimumCartValueAllowed
       isApplicableToAllCourses
      }
    }
  }
}
mapper<safejs-
data = data.withAuth.user ? data.withAuth.user : null ;
-js>"""

    /**
     * The discount type is fixed to PERCENTAGE inside the query, so only the amount varies between
     * calls.
     */
    private var amountValidationQuery =
        """query(${'$'}amount: Int!) {
  validator {
    couponAmount(amount:${'$'}amount, discountType: PERCENTAGE)
  }
}
"""

    override fun fetchCouponByCode(code: String) {
        disposables.add(
            dataManager.getCouponByCode(buildCouponCodeRequest(code))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                // On a GraphQL error only the first error's message is shown; otherwise the whole
                // response object goes to showCoupon.
                if (it?.errors != null) {
                    (mvpView as? CouponDiscountTypeView)?.onError(it.errors!![0].message) ?: (mvpView as CouponDiscountTypeView).showCoupon(it)
                } else {
                    (mvpView as CouponDiscountTypeView).showCoupon(it)
                }
            }, {
                (mvpView as? CouponDiscountTypeView)?.onError("Something went wrong!!")
            })
        )
    }

    /**
     * Produces {"query": couponByCodeQuery, "variables": {"token": ..., "code": ...}}, reading the
     * access token from dataManager at each call.
     */
    private fun buildCouponCodeRequest(code: String): JsonObject {
        val requestJson = JsonObject()
        val variablesJson = JsonObject()
        variablesJson.addProperty("token", dataManager.getAccessToken())
        variablesJson.addProperty("code", code)
        requestJson.addProperty("query", couponByCodeQuery)
        requestJson.add("variables", variablesJson)
        return requestJson
    }

    override fun validateCouponAmount(amount: Int) {
        disposables.add(
            dataManager.getCouponAmountValidation(buildAmountValidationRequest(amount))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    // The error branch runs only while a CouponDiscountTypeView is attached;
                    // otherwise the validator's couponAmount flag is passed on, and it is null if
                    // any level of the response is missing.
                    if (it?.errors != null && (mvpView as? CouponDiscountTypeView)!= null) {
                        (mvpView as? CouponDiscountTypeView)?.onError(it.errors!![0].message)
                    } else {
                        (mvpView as CouponDiscountTypeView).showAmountValidation(it?.data?.validator?.couponAmount)
                    }
                }, {
                    (mvpView as? CouponDiscountTypeView)?.onError("Something went wrong!!")
                })
        )
    }

    /**
     * The body carries only the amount variable; this query sends no token.
     */
    private fun buildAmountValidationRequest(amount: Int): JsonObject {
        val requestJson = JsonObject()
        val variablesJson = JsonObject()
        variablesJson.addProperty("amount", amount)
        requestJson.addProperty("query", amountValidationQuery)
        requestJson.add("variables", variablesJson)
        return requestJson
    }

    /**
     * The check starts from the current instant and replaces year, month, day, hour and minute, so
     * seconds and milliseconds stay those of now. Picking the current minute therefore counts as
     * past unless both getInstance calls fall on the same millisecond. Both calendars use the
     * default time zone.
     */
    override fun isDateTimeInPast(dateCalendar: Calendar, hourOfDay: Int, minute: Int): Boolean {
        val newCalendar = Calendar.getInstance()
        newCalendar[Calendar.YEAR] = dateCalendar[Calendar.YEAR]
        newCalendar[Calendar.MONTH] = dateCalendar[Calendar.MONTH]
        newCalendar[Calendar.DAY_OF_MONTH] = dateCalendar[Calendar.DAY_OF_MONTH]
        newCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
        newCalendar.set(Calendar.MINUTE, minute)

        val currentTime = Calendar.getInstance()
         return newCalendar.time.before(currentTime.time)
    }

    override fun isTimeBeforeStart(
        dateCalendar: Calendar,
        startCalendar: Calendar,
        hourOfDay: Int,
        minute: Int
    ): Boolean {
        // Seconds and milliseconds come from the current time, as in isDateTimeInPast.
        val newCalendar = Calendar.getInstance()
        newCalendar[Calendar.YEAR] = dateCalendar[Calendar.YEAR]
        newCalendar[Calendar.MONTH] = dateCalendar[Calendar.MONTH]
        newCalendar[Calendar.DAY_OF_MONTH] = dateCalendar[Calendar.DAY_OF_MONTH]
        newCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
        newCalendar.set(Calendar.MINUTE, minute)

        // Equality is compared in milliseconds, so it holds only if startCalendar's seconds and
        // milliseconds match now's. Example: start 14:00:00.000 and pick 14:00 at 14:00:23 now
        // gives 14:00:23, which is neither before nor equal, so the result is false.
        return newCalendar.time.before(startCalendar.time) || (newCalendar.timeInMillis == startCalendar.timeInMillis)
    }
}

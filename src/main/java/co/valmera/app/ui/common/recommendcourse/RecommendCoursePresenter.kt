/*
 * Drives a screen that recommends course bundles and sells them. It loads bundles for a course,
 * prices a primary course together with selected extras, creates an order with an optional coupon,
 * and confirms payment. Each request is built as a Gson JsonObject, run through DataManager on the
 * io scheduler, and delivered on the ui scheduler to a private handler that checks the view is
 * still attached, hides loading and passes the result to the view. Subscriptions are held in the
 * shared CompositeDisposable. Failed purchases and bundle fetches pass their inputs in a Bundle to
 * handleError under an action key, and onFragmentResult uses that key to replay the same call.
 */
package co.valmera.app.ui.common.recommendcourse

import android.os.Bundle
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.bundlerecommendation.BaseBundleModel
import co.valmera.app.data.model.bundlerecommendation.CartResponseModel
import co.valmera.app.data.model.videostore.overview.CourseCouponsModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.Schedulers.SchedulerProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class RecommendCoursePresenter<V : RecommendCourseView> @Inject constructor(dataManager: DataManager,
                                                                            schedulerProvider: SchedulerProvider,
                                                                            compositeDisposable: CompositeDisposable) :
        BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), RecommendBundlePresenter<V> {

    // GraphQL query followed by a JS mapper that shapes the result into a course overview
    private val coursePriceQuery = "query (\$token: String!, \$courseIds:[String], \$primaryCourseId: String, \$isBundlingCourse: Boolean) {\n" +
            " withAuth(token:\$token) {\n" +
            "user {\n" +
            "  coursePrice(courseIds: \$courseIds , primaryCourseId:\$primaryCourseId, isBundlingCourse: \$isBundlingCourse){\n" +
            "   id\n" +
            "   handlingFactor\n" +
            "   ifFeeHandledByTutor\n" +
            "   redeemableAmount\n" +
            "   discount\n" +
            "   price\n" +
            "   name\n" +
            "  }\n" +
            "  student{\n" +
            "     hashCoupons : coupons(limit:1,offset: 0){\n" +
            "       id\n" +
            "      }\n" +
            "   }\n" +
            "  redeems(courseIds: \$courseIds, state: CLAIMED){ \n" +
            "    id\n" +
            "   coupon{\n" +
            "     id\n" +
            "     code\n" +
            "     name\n" +
            "     amount\n" +
            "     discountType\n" +
            "     couponType\n" +
            "     maxAmount\n" +
            "     totalLimit\n" +
            "     userLimit\n" +
            "     startDateTime\n" +
            "     endDateTime\n" +
            "     courseIds\n" +
            "     totalRedeem: redeemCount(notInState: REVERSED,isTotalCount: true)\n" +
            "     redeemCount(notInState: REVERSED,isTotalCount: false)\n" +
            "     isApplicableToAllCourses\n" +
            "    }\n" +
            "   }\n" +
            " }}}\n" +
            "mapper<safejs-  \n" +
            "const hashCoupon = data.withAuth.user.student.hashCoupons.length > 0;\n" +
            "const coupon = data.withAuth.user.redeems && data.withAuth.user.redeems.length ? [data.withAuth.user.redeems[0].coupon] : null;\n" +
            "const redeemId = data.withAuth.user.redeems && data.withAuth.user.redeems.length ? data.withAuth.user.redeems[0].id : null;\n" +
            "data = courseOverview(coupon, data.withAuth.user.coursePrice, 0, true, hashCoupon);\n" +
            "if (redeemId) {\n" +
            "data.label.redeemId = redeemId ;\n" +
            "data.coupons[0].coupon.redeemId = redeemId }\n" +
            "-js>\n"

    /**
     * Reads the states straight from dataManager.overviewStates and hands them to the view, with
     * no subscription or loading indicator involved.
     */
    override fun fetchBundleData() {
        view.showOverviewStates(dataManager.overviewStates)
    }

    /**
     * Prices courseId as the primary course together with every id in options; a detached view
     * returns before loading is shown.
     */
    override fun fetchRecommendedCourses(courseId: String, options: HashSet<Int>?) {
        if(!isViewAttached)
            return
        view.showLoading()
        compositeDisposable.add(
            dataManager.getCourseCoupons(buildCoursePriceRequest(courseId, options))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    onCouponsLoaded(it)
                }, {
                    onCouponsError(it)
                })
        )
    }

    /**
     * An errors list takes precedence: only its first message is shown and coupons are skipped. A
     * null model with no errors still reaches showCoupons as null.
     */
    private fun onCouponsLoaded(courseCouponsModel: CourseCouponsModel?) {
        if(!isViewAttached)
            return
        view.hideLoading()
        if (courseCouponsModel?.errors != null) {
            view.showError(courseCouponsModel.errors!!.get(0).message)
        } else
            view.showCoupons(courseCouponsModel)
    }

    /**
     * The throwable is not passed on here; the only effect is hiding the loading indicator.
     */
    private fun onCouponsError(throwable: Throwable) {
        if(!isViewAttached)
            return
        view.hideLoading()
    }

    /**
     * Wraps the query text and its variables into the body shape the coupon endpoint receives.
     */
    private fun buildCoursePriceRequest(courseId: String, options: HashSet<Int>?): JsonObject {
        val jsonObject = JsonObject()
        jsonObject.addProperty("query", coursePriceQuery)
        jsonObject.add("variables", buildVariables(courseId, options))
        return jsonObject
    }

    /**
     * Example: courseId "12" with options {5, 7} gives courseIds ["12", "5", "7"]. courseId always
     * comes first and is also sent as primaryCourseId, while the option ids follow in set
     * iteration order as strings. isBundlingCourse is always true. If options also holds 12, "12"
     * appears twice.
     */
    private fun buildVariables(courseId: String, options: HashSet<Int>?): JsonObject {
        return JsonObject().apply {
            addProperty("token", dataManager.getAccessToken())
            addProperty("primaryCourseId", courseId)
            addProperty("isBundlingCourse", true)

            val jsonArray = JsonArray()
            jsonArray.add(courseId)
            if (options != null) {
                for (id in options) {
                    id?.let {
                        jsonArray.add(it.toString())
                    }
                }
            }
            add("courseIds", jsonArray)
        }
    }

    /**
     * The same seven arguments are handed to onPurchaseError as well as to the request, so that a
     * retry can resend them unchanged.
     */
    override fun completePayment(
        orderId: String?,
        razorpayTransactionId: String,
        amount: Long,
        selectedStateName: String?,
        isCouponApplied: Int,
        redemptionId: String?,
        couponCode: String?
    ) {
        view.showLoading()
        compositeDisposable.add(
            dataManager.purchaseCourse(
                dataManager.getAccessToken(),
                buildPurchaseRequest(
                    orderId,
                    razorpayTransactionId,
                    amount,
                    selectedStateName,
                    isCouponApplied,
                    redemptionId,
                    couponCode
                )
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    onPurchaseSuccess(it)
                }, {
                    onPurchaseError(
                        orderId,
                        razorpayTransactionId,
                        amount,
                        selectedStateName,
                        isCouponApplied,
                        redemptionId,
                        couponCode,
                        it
                    )
                })
        )
    }

    private fun onPurchaseSuccess(baseResponseModel: BaseResponseModel) {
        if(!isViewAttached)
            return
        view.hideLoading()
        view.showPurchaseSuccess()
    }

    /**
     * Stores every purchase input under fixed keys so that onFragmentResult can rebuild the call
     * when handleError reports a retry for "API_PURCHASE_COURSE".
     */
    private fun onPurchaseError(
        orderId: String?,
        transactionId: String,
        amount: Long,
        selectedStateName: String?,
        isCouponApplied: Int,
        redemptionId: String?,
        couponCode: String?,
        throwable: Throwable
    ) {
        if(!isViewAttached)
            return
        view.hideLoading()
        val bundle = Bundle()
        // These keys must match the ones read in onFragmentResult's API_PURCHASE_COURSE branch;
        // renaming only one side breaks the replay.
        bundle.putString("PARAM_ORDER_ID", orderId)
        bundle.putString("PARAM_TRANSACTION_ID",transactionId)
        bundle.putLong("PARAM_AMOUNT",amount)
        bundle.putString("PARAM_SELECTED_STATE_NAME",selectedStateName)
        bundle.putInt("PARAM_IS_COUPON_APPLIED",isCouponApplied)
        bundle.putString("PARAM_REDEMPTION_ID",redemptionId)
        bundle.putString("PARAM_COUPON_CODE",couponCode)
        // A throwable that is not a RetrofitException reaches handleError as null.
        handleError(throwable as? RetrofitException,
            bundle, "API_PURCHASE_COURSE")
    }

    override fun fetchCourseOverview(courseId:String?) {
        view.showLoading()
        compositeDisposable.add(
            dataManager.getCourseBundles(dataManager.getAccessToken(), courseId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    onBundlesLoaded(it)
                }, {
                    onBundlesError(courseId,it)
                })
        )
    }

    /**
     * There are three outcomes. An errors list shows its first message. A null model, or one whose
     * data has no keys, shows showNoBundles. Any other model goes to showBundles.
     */
    private fun onBundlesLoaded(baseBundleModel: BaseBundleModel?) {
        if(!isViewAttached)
            return
        view.hideLoading()
        var isError=false
        baseBundleModel?.let {
            if (it.errors != null) {
                isError = true
                view?.showError(it.errors!![0].message)
            }
        }
        if (!isError) {
            // isNullOrEmpty covers both a null model, where the safe calls yield null keys, and a
            // data map with no entries.
            if (baseBundleModel?.data?.keys.isNullOrEmpty()) {
                view.hideLoading()
                view.showNoBundles()
            } else {
                baseBundleModel?.let { bundleDetails ->
                    view.showBundles(bundleDetails)
                }
            }
        }
    }

    private fun onBundlesError(courseId:String?,throwable: Throwable) {
        if(!isViewAttached)
            return
        view.hideLoading()
        // the retry bundle is passed on so onFragmentResult can replay the request
        val bundle = Bundle()
        // courseId is saved under the same string used as the action name, and onFragmentResult
        // reads it back from there.
        bundle.putSerializable("FETCH_BUNDLE_COURSE",courseId)
        handleError(throwable as? RetrofitException,
            bundle, "FETCH_BUNDLE_COURSE")
    }

    /**
     * Null entries in courseId are dropped when the body is built. The response gives the order id
     * and status that the view shows.
     */
    override fun createOrder(
        courseId: HashSet<Int?>,
        orderId: String?,
        redemptionId: String?,
        currentAmount: Long?,
        couponCode: String?,
        isCouponApplied: Int
    ) {
        if(!isViewAttached)
            return
        view.showLoading()

        compositeDisposable.add(
            dataManager.applyCoupon(dataManager.getAccessToken(), buildApplyCouponRequest(courseId, orderId, redemptionId, currentAmount, couponCode, isCouponApplied))
                .subscribeOn(schedulerProvider.io())
                    .observeOn(schedulerProvider.ui())
                    .subscribe({
                        onApplyCouponSuccess(it)
                    }, {
                        onApplyCouponError(it)
                    })
        )
    }

    private fun onApplyCouponSuccess(cartResponseModel: CartResponseModel?) {
        if(!isViewAttached)
            return
        view.hideLoading()
        // orderId is taken from the response's data object, while status comes from the top level
        // of the response.
        val orderId = cartResponseModel!!.data.orderId
        val status = cartResponseModel!!.status
        view.showOrderStatus(orderId, status)
    }

    /**
     * This error path shows the message directly instead of going through handleError. A throwable
     * that is not a RetrofitException leads to showError(null).
     */
    private fun onApplyCouponError(throwable: Throwable?) {
        if(!isViewAttached)
            return
        view.hideLoading()
        val err = throwable as? RetrofitException
        view.showError(err?.errorMessage)
    }

    /**
     * Gson writes a null redemptionId, currentAmount, couponCode or orderId as JSON null rather
     * than leaving the key out.
     */
    private fun buildApplyCouponRequest(courseList: HashSet<Int?>,
                                        orderId: String?, redemptionId: String?,
                                        currentAmount: Long?, couponCode: String?,
                                        isCouponApplied: Int): JsonObject {

        return JsonObject().apply {
            add("courseList", buildCourseList(courseList))
            addProperty("redemptionId", redemptionId)
            addProperty("currentAmount", currentAmount)
            addProperty("couponCode", couponCode)
            addProperty("isCouponApplied", isCouponApplied)
            addProperty("orderId", orderId)
        }
    }

    /**
     * The base handling runs first. Then the call matching action is replayed with the inputs
     * saved by the failing handler.
     */
    override fun onFragmentResult(result: Bundle?, action: String?) {
        super.onFragmentResult(result, action)
        if(action == "FETCH_BUNDLE_COURSE"){
            fetchCourseOverview(result?.getSerializable("FETCH_BUNDLE_COURSE") as String?)
        }
        else if(action == "API_PURCHASE_COURSE") {
            // getString with a default returns "" both for a missing key and for a stored null. A
            // purchase that failed with a null couponCode or redemptionId is therefore retried
            // with "". A missing amount or coupon flag reads as 0.
            if (result != null) {
                completePayment(
                    result.getString("PARAM_ORDER_ID",""),
                    result.getString("PARAM_TRANSACTION_ID",""),
                    result.getLong("PARAM_AMOUNT"),
                    result.getString("PARAM_SELECTED_STATE_NAME",""),
                    result.getInt("PARAM_IS_COUPON_APPLIED"),
                    result.getString("PARAM_REDEMPTION_ID",""),
                    result.getString("PARAM_COUPON_CODE","")
                )
            }
        }
    }

    /**
     * Writes the ids as JSON numbers, whereas buildVariables writes course ids as strings. The
     * array follows the set's iteration order.
     */
    private fun buildCourseList(courseList: HashSet<Int?>): JsonArray {
        return JsonArray().apply {
            for (courseId in courseList) {
                courseId?.let {
                    add(it)
                }
            }
        }
    }

    /**
     * The body names differ from the parameters: transactionId is sent as paymentTransactionId,
     * selectedStateName as state and amount as totalAmount.
     */
    private fun buildPurchaseRequest(orderId: String?, transactionId: String?, amount: Long, selectedStateName: String?,
                                     isCouponApplied: Int, redemptionId: String?, couponCode: String?): JsonObject {

        return JsonObject().apply {
            addProperty("orderId", orderId)
            addProperty("state", selectedStateName)
            addProperty("paymentTransactionId", transactionId)
            addProperty("totalAmount", amount)
            addProperty("isCouponApplied", isCouponApplied)
            addProperty("redemptionId", redemptionId)
            addProperty("couponCode", couponCode)
        }
    }
}

/*
 * Runs the batch detail screen's network work: loading the course overview, fetching price and
 * coupon data through a GraphQL body, creating a cart order and confirming a purchase. Each call
 * is subscribed on the io scheduler, observed on the ui scheduler and added to the shared
 * compositeDisposable, and each callback checks isViewAttached before it touches the view. The
 * purchase path runs in order: generateOrder hands the cart's order id to the view, and
 * verifyPayment sends that id with the payment transaction id. On failure, purchaseErrorHandler
 * stores every argument in a Bundle under "API_PURCHASE_COURSE" so retryPurchase can resend the
 * same request.
 */
package co.valmera.app.ui.common.videostore.batchdetail

import android.os.Bundle
import co.valmera.app.data.DataManager
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.SchedulerProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class BatchDetailPresenterImpl<V : BatchDetailView> @Inject constructor(dataManager: DataManager,
                                                                        schedulerProvider: SchedulerProvider,
                                                                        compositeDisposable: CompositeDisposable)
    : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), ContentPresenter<V> {

    companion object

    // GraphQL query for course price and claimed coupons; the mapper script shapes the result into a coupon overview
    private var couponPriceQuery = "query (\$token: String!, \$courseId:String!, \$primaryCourseId: String, \$isBundlingCourse: Boolean) {\n" +
            " withAuth(token:\$token) {\n" +
            "user {\n" +
            "  coursePrice(courseIds: [\$courseId], primaryCourseId: \$primaryCourseId, isBundlingCourse: \$isBundlingCourse){\n" +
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
            "  redeems(courseIds: [\$courseId], state: CLAIMED){ \n" +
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
            "      totalRedeem: redeemCount(notInState: REVERSED,isTotalCount: true)\n" +
            "      redeemCount(notInState: REVERSED,isTotalCount: false)\n" +
            "     isApplicableToAllCourses\n" +
            "    }\n" +
            "   }\n" +
            " }}}\n" +
            "mapper<safejs- " +
            " \n" +
            "const hashCoupon = data.withAuth.user.student.hashCoupons.length > 0;\n" +
            "const coupon = data.withAuth.user.redeems && data.withAuth.user.redeems.length ? [data.withAuth.user.redeems[0].coupon] : null;\n" +
            "const redeemId = data.withAuth.user.redeems && data.withAuth.user.redeems.length ? data.withAuth.user.redeems[0].id : null;\n" +
            "data = courseOverview(coupon, data.withAuth.user.coursePrice, 0, true, hashCoupon);\n" +
            "if (redeemId) {\n" +
            "data.label.redeemId = redeemId ;\n" +
            "data.coupons[0].coupon.redeemId = redeemId }\n" +
            "-js>\n"

    /**
     * Shows progress and fetches the overview for the course. On success it passes the overview to
     * the view together with the states dataManager holds at that moment.
     */
    override fun loadOverview(courseId: Int, isB2bCourse: Boolean) {
        getView().showProgress()
        compositeDisposable.add(dataManager.fetchOverview(dataManager.getAccessToken(), courseId, isB2bCourse)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached()) return@subscribe
                    getView().hideProgress()
                    val states = dataManager.getOverviewStates()
                    getView().showOverview(it.overviewModel, states)
                }, { throwable ->
                    if (!isViewAttached()) return@subscribe
                    getView().hideProgress()
                    // A RetrofitException with code 406 only hides the progress. Any other failure
                    // goes to handleError with the course id under PARAM_COURSE_ID and the code
                    // "API_GET_OVERVIEW"; a throwable that is not a RetrofitException is passed as
                    // null.
                    if (!(throwable is RetrofitException && throwable.getErrorCode() == 406)) {
                        val bundle = Bundle()
                        bundle.putInt("PARAM_COURSE_ID", courseId)
                        handleError(throwable as? RetrofitException, bundle, "API_GET_OVERVIEW")
                    }
                }))
    }

    /**
     * Posts the body built by buildCouponsRequest and sends the response to either showError or
     * showCoupons.
     */
    override fun fetchCoupons(courseId: Int) {
        if (!isViewAttached())
            return

        getView().showProgress()

        compositeDisposable.add(dataManager.fetchCourseCoupons(buildCouponsRequest(courseId))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached())
                        return@subscribe

                    getView().hideProgress()

                    // Coupons are shown only when the response carries no errors
                    it?.errors?.let { errors ->
                        var message = errors[0].message
                        // A null message becomes "null", so a null message and the literal text
                        // "null" in any letter case both show nothing, and showCoupons is still
                        // skipped because the error branch was taken. A null response reaches
                        // showCoupons as null.
                        if (message == null) message = "null"
                        if (!message.equals("null", ignoreCase = true))
                            getView().showError(message)
                    } ?: getView().showCoupons(it)

                }, {
                    if (!isViewAttached())
                        return@subscribe

                    getView().hideProgress()
                    // Every failure, whatever its cause, shows the same fixed text instead of a
                    // server message.
                    getView().showMessage("Something went wrong")
                }))
    }

    /**
     * Creates a cart for the single course and reports the server's order id through
     * onOrderCreated; verifyPayment later sends that same id.
     */
    override fun generateOrder(courseId: Int, redemptionId: String?, currentAmount: Long?, couponCode: String?, isCouponApplied: Int, orderId: String?) {
        if (!isViewAttached())
            return

        getView().showProgress()
        compositeDisposable.add(dataManager.createCart(dataManager.getAccessToken(),
                buildCartRequest(courseId, redemptionId, currentAmount, couponCode, isCouponApplied, orderId))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached())
                        return@subscribe

                    getView().hideProgress()
                    getView().onOrderCreated(it.data.orderId)

                }, {
                    if (!isViewAttached())
                        return@subscribe

                    getView().hideProgress()
                    // Only a RetrofitException supplies its errorMessage; any other throwable
                    // makes showError receive null.
                    getView().showError((it as? RetrofitException?)?.errorMessage)

                }))
    }

    /**
     * Confirms the purchase of an order that has already been paid, using the body from
     * buildPurchaseRequest. setDefault and selectedStateKey are not sent; they only decide what is
     * saved locally on success.
     */
    override fun verifyPayment(orderId: String, razorpayTransactionId: String, totalAmount: Long, setDefault: Boolean, selectedState: String, selectedStateKey: String?, isCouponApplied: Int, redemptionId: String?, couponCode: String?) {
        getView().showProgress()
        compositeDisposable.add(dataManager.purchaseCourse(dataManager.getAccessToken(),
                buildPurchaseRequest(orderId, razorpayTransactionId, totalAmount, selectedState, isCouponApplied, redemptionId, couponCode))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached()) return@subscribe
                    getView().hideProgress()

                    // Saved only after the server accepts the purchase, so a failed attempt leaves
                    // the stored default state unchanged.
                    if (setDefault) dataManager.saveSelectedState(selectedStateKey, selectedState)

                    getView().onPurchaseComplete()
                }) {
                    if (!isViewAttached()) return@subscribe
                    // Every original argument is forwarded so the error Bundle can rebuild the
                    // identical call.
                    purchaseErrorHandler(orderId, razorpayTransactionId, totalAmount, setDefault, selectedState,
                            selectedStateKey, isCouponApplied, redemptionId, couponCode, it)
                })
    }

    /**
     * Replays verifyPayment only when msgCode is "API_PURCHASE_COURSE" and a Bundle is given; any
     * other code or a null Bundle does nothing. The keys must match those written by
     * purchaseErrorHandler.
     */
    override fun retryPurchase(bundle: Bundle?, msgCode: String?) {
        if (msgCode == "API_PURCHASE_COURSE" && bundle != null) {
            // Missing keys fall back to defaults: order id, transaction id and state name to "",
            // the amount to 0, setDef to false and isCouponApplied to 0. The state key, redemption
            // id and coupon code may come back null.
            val orderId = bundle.getString("PARAM_ORDER_ID", "")
            val transactionId = bundle.getString("PARAM_TRANSACTION_ID", "")
            val amount = bundle.getLong("PARAM_AMOUNT")
            val setDef = bundle.getBoolean("PARAM_SET_DEF")
            val stateName = bundle.getString("PARAM_SELECTED_STATE_NAME", "")
            val stateKey = bundle.getString("PARAM_SELECTED_STATE_KEY")
            val isCouponApplied = bundle.getInt("PARAM_IS_COUPON_APPLIED")
            val redemptionId = bundle.getString("PARAM_REDEMPTION_ID")
            val couponCode = bundle.getString("PARAM_COUPON_CODE")
            verifyPayment(orderId, transactionId, amount, setDef, stateName, stateKey, isCouponApplied, redemptionId, couponCode)
        }
    }

    /**
     * Hides progress and stores every purchase argument in a Bundle under the keys retryPurchase
     * reads. Given this Bundle and "API_PURCHASE_COURSE", retryPurchase can rebuild the request. A
     * throwable that is not a RetrofitException reaches handleError as null.
     */
    private fun purchaseErrorHandler(orderId: String, razorpayTransactionId: String, totalAmount: Long,
                                     setDef: Boolean, selectedState: String, selectedStateKey: String?,
                                     isCouponApplied: Int, redemptionId: String?, couponCode: String?,
                                     throwable: Throwable) {
        getView().hideProgress()
        val bundle = Bundle()
        bundle.putString("PARAM_ORDER_ID", orderId)
        bundle.putString("PARAM_TRANSACTION_ID", razorpayTransactionId)
        bundle.putLong("PARAM_AMOUNT", totalAmount)
        bundle.putBoolean("PARAM_SET_DEF", setDef)
        bundle.putString("PARAM_SELECTED_STATE_NAME", selectedState)
        bundle.putString("PARAM_SELECTED_STATE_KEY", selectedStateKey)
        bundle.putInt("PARAM_IS_COUPON_APPLIED", isCouponApplied)
        bundle.putString("PARAM_REDEMPTION_ID", redemptionId)
        bundle.putString("PARAM_COUPON_CODE", couponCode)
        handleError(throwable as? RetrofitException?, bundle, "API_PURCHASE_COURSE")
    }

    /**
     * Wraps the query text and its variables in the usual GraphQL body shape, {"query": ...,
     * "variables": {...}}.
     */
    private fun buildCouponsRequest(courseId: Int): JsonObject {
        val wholeRequest = JsonObject()
        wholeRequest.addProperty("query", couponPriceQuery)
        wholeRequest.add("variables", buildPriceRequest(courseId))
        return wholeRequest
    }

    /**
     * Gson adds null arguments as JSON null entries, so every key is present in the object. For
     * courseId 12, courseList is [12].
     */
    private fun buildCartRequest(courseId: Int, redemptionId: String?, currentAmount: Long?, couponCode: String?, isCouponApplied: Int, orderId: String?): JsonObject {
        val cartRequest = JsonObject()
        cartRequest.add("courseList", buildCourseList(courseId))
        cartRequest.addProperty("redemptionId", redemptionId)
        cartRequest.addProperty("currentAmount", currentAmount)
        cartRequest.addProperty("couponCode", couponCode)
        cartRequest.addProperty("isCouponApplied", isCouponApplied)
        cartRequest.addProperty("orderId", orderId)
        return cartRequest
    }

    /**
     * The cart always holds exactly one course.
     */
    private fun buildCourseList(courseId: Int): JsonArray {
        val courseList = JsonArray()
        courseList.add(courseId)
        return courseList
    }

    /**
     * Fills the query's $token, $courseId, $primaryCourseId and $isBundlingCourse variables. The
     * ids are sent as strings because the query declares them String, and the course serves as its
     * own primary course. For courseId 42: courseId "42", primaryCourseId "42", isBundlingCourse
     * false.
     */
    private fun buildPriceRequest(courseId: Int): JsonObject {
        val priceRequest = JsonObject()
        priceRequest.addProperty("token", dataManager.getAccessToken())
        priceRequest.addProperty("courseId", courseId.toString())
        priceRequest.addProperty("primaryCourseId", courseId.toString())
        priceRequest.addProperty("isBundlingCourse", false)
        return priceRequest
    }

    /**
     * The payment transaction id goes out as paymentTransactionId, and the state name, not its
     * key, goes out as state. Null strings become JSON null entries.
     */
    private fun buildPurchaseRequest(orderId: String?, paymentTransactionId: String?, totalAmount: Long, selectedState: String,
                                     isCouponApplied: Int, redemptionId: String?, couponCode: String?): JsonObject {
        val purchaseRequest = JsonObject()
        purchaseRequest.addProperty("orderId", orderId)
        purchaseRequest.addProperty("paymentTransactionId", paymentTransactionId)
        purchaseRequest.addProperty("totalAmount", totalAmount)
        purchaseRequest.addProperty("state", selectedState)
        purchaseRequest.addProperty("isCouponApplied", isCouponApplied)
        purchaseRequest.addProperty("redemptionId", redemptionId)
        purchaseRequest.addProperty("couponCode", couponCode)
        return purchaseRequest
    }
}

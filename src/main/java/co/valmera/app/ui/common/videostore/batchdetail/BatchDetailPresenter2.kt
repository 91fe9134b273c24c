/*
 * Presenter for a batch detail screen that sends course, payment, order and tab requests and
 * reports each result back to a BatchDetailView2. Every public action builds its request through
 * dataManager with the stored access token, runs it on the io scheduler, delivers the result on
 * the ui scheduler and adds the subscription to compositeDisposable. Success handlers return early
 * if the view has detached, then hide progress and call the matching view method. Most error
 * handlers drop 406 responses and otherwise pack the call's arguments into a Bundle tagged with an
 * action name before passing it to handleError. retryPendingAction reads those same keys back to
 * replay the call, so bundle keys and action names must stay in step on both sides.
 */
package co.valmera.app.ui.common.videostore.batchdetail

import android.content.Context
import android.os.Bundle
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings
import co.valmera.app.data.model.bundlerecommendation.CartResponseModel
import co.valmera.app.data.model.videostore.overview.PublishUnpublishResponseModel
import co.valmera.app.data.model.videostore.overview.ResellPermissionModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.DeeplinkRouter
import co.valmera.app.utils.SchedulerProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Keeps no fields of its own; everything it uses comes from the base presenter, and V may be any
 * subtype of BatchDetailView2.
 */
class BatchDetailPresenter2<V : BatchDetailView2> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), BatchDetailPresenter<V> {

    /**
     * Sends the payment verification body and passes all nine arguments to the error path so a
     * retry can replay the identical purchase; isDefault and selectedStateKey are not sent to the
     * server and only matter after success.
     */
    override fun purchaseCourse(
        orderId: String,
        razorpayTransactionId: String,
        totalAmount: Long,
        isDefault: Boolean,
        selectedState: String,
        selectedStateKey: String?,
        isCouponApplied: Int,
        redemptionId: String?,
        couponCode: String?
    ) {
        view.showProgress()

        compositeDisposable.add(
            dataManager.verifyPayment(dataManager.accessToken, buildPurchaseBody(orderId, razorpayTransactionId, totalAmount, selectedState, isCouponApplied, redemptionId, couponCode))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { this.handlePurchaseSuccess(isDefault, selectedStateKey, selectedState, it) }
                ) { this.handlePurchaseError(orderId, razorpayTransactionId, totalAmount, isDefault, selectedState, selectedStateKey, isCouponApplied, redemptionId, couponCode, it) })
    }

    private fun handlePurchaseSuccess(
        pIsDefault: Boolean,
        pSelectedStateKey: String?,
        selectedState: String,
        it: BaseResponseModel
    ) {
        // Because this returns first, the default state is saved only while the view is still
        // attached, even if the purchase succeeded on the server.
        if (!isViewAttached) return
        view.hideProgress()

        if (pIsDefault) {
            dataManager.saveDefaultState(pSelectedStateKey, selectedState)
        }

        view.onPurchaseComplete()
    }

    private fun handlePurchaseError(
        pOrderId: String,
        pTransactionId: String,
        pTotalAmount: Long,
        pIsDefault: Boolean,
        pSelectedState: String,
        pSelectedStateKey: String?,
        pIsCouponApplied: Int,
        pRedemptionId: String?,
        pCouponCode: String?,
        it: Throwable?
    ) {
        if (!isViewAttached) return
        view.hideProgress()

        // These keys must match the "API_PURCHASE_COURSE" branch of retryPendingAction; nullable
        // values such as the state key, redemption id and coupon code are stored as null and read
        // back as null.
        val arg = Bundle()
        arg.putString("PARAM_ORDER_ID", pOrderId)
        arg.putString("PARAM_TRANSACTION_ID", pTransactionId)
        arg.putLong("PARAM_AMOUNT", pTotalAmount)
        arg.putBoolean("PARAM_SET_DEF", pIsDefault)
        arg.putString("PARAM_SELECTED_STATE_NAME", pSelectedState)
        arg.putString("PARAM_SELECTED_STATE_KEY", pSelectedStateKey)
        arg.putInt("PARAM_IS_COUPON_APPLIED", pIsCouponApplied)
        arg.putString("PARAM_REDEMPTION_ID", pRedemptionId)
        arg.putString("PARAM_COUPON_CODE", pCouponCode)

        // A throwable that is not a RetrofitException becomes null here, so handleError still
        // receives the retry bundle but no error details.
        handleError(it as? RetrofitException, arg, "API_PURCHASE_COURSE")
    }

    /**
     * Sends each permission's key and status as a single JSON object for the given course; on
     * success the view shows the server message and reloads its course list.
     */
    override fun showResellPermissions(pCourseId: Int, sharedPermissions: ArrayList<ResellPermissionModel>) {
        if (!isViewAttached) {
            return
        }
        view.showProgress()

        compositeDisposable.add(
            dataManager.updateSharedPermissions(dataManager.accessToken, pCourseId, buildSharedPermissionBody(sharedPermissions))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { this.handleSharedPermissionSuccess(it) }
                ) { this.handleSharedPermissionError(
                    pCourseId,
                    sharedPermissions,
                    it
                ) })
    }

    private fun handleSharedPermissionSuccess(it: BaseResponseModel) {
        if (!isViewAttached) {
            return
        }
        view.hideProgress()
        view.showMessage(it.message)
        view.refreshCourses()
    }

    private fun handleSharedPermissionError(pCourseId: Int, pSharedPermissions: ArrayList<ResellPermissionModel>, it: Throwable?) {
        if (!isViewAttached) {
            return
        }
        view.hideProgress()
        val exception = it as? RetrofitException
        // A 406 response is not handed to the error handler
        if (exception?.getErrorCode() == 406) return

        val arg = Bundle()
        arg.putInt("PARAM_COURSE_ID", pCourseId)
        // The whole list is stored as parcelables so a retry can rebuild the same request body
        // without the caller supplying it again.
        arg.putParcelableArrayList("PARAM_SHARED_PERM", pSharedPermissions)

        handleError(exception, arg, "API_UPDATE_SHARED_PERM")
    }

    /**
     * Posts {courseId, status} to update the course status; pCourseId and pStatus are kept for the
     * error path so the same status can be retried.
     */
    override fun updatePublishStatus(pCourseId: Int, pStatus: Int) {
        if (!isViewAttached) {
            return
        }
        view.showProgress()

        compositeDisposable.add(
            dataManager.updateCourseStatus(dataManager.accessToken, buildCourseStatusBody(pCourseId, pStatus))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { this.handleCourseStatusSuccess(it) }
                ) { this.handleCourseStatusError(pCourseId,
                    pStatus,
                    it) })
    }

    private fun handleCourseStatusSuccess(it: PublishUnpublishResponseModel) {
        if (!isViewAttached) {
            return
        }
        view.hideProgress()
        view.showMessage(it.message)

        val data = it.publishUnpublishModel

        // A response without publishUnpublishModel makes the view reload its courses; otherwise
        // only the modal flag is forwarded and the list is not refreshed.
        data.run {
            if (this == null) {
                view.refreshCourses()
            } else {
                view.showOpenModal(this.isOpenModal)
            }
        }
    }

    private fun handleCourseStatusError(pCourseId: Int, pStatus: Int, it: Throwable?) {
        if (!isViewAttached) {
            return
        }
        view.hideProgress()
        val exception = it as? RetrofitException
        // For a non-Retrofit error, exception is null and null == 406 is false, so the call falls
        // through to handleError with a null exception and the retry bundle.
        if (exception?.getErrorCode() == 406) return

        val arg = Bundle()
        arg.putInt("PARAM_COURSE_ID", pCourseId)
        arg.putInt("PARAM_STATUS", pStatus)

        handleError(exception, arg, "API_UPDATE_COURSE_STATUS")
    }

    companion object {
        /**
         * Shared by updatePublishStatus and showRedeemState; for example (42, 1) gives
         * {"courseId":42,"status":1}.
         */
        fun buildCourseStatusBody(pCourseId: Int, pStatus: Int): JsonObject {
            val body = JsonObject()
            body.addProperty("courseId", pCourseId)
            body.addProperty("status", pStatus)
            return body
        }
    }

    /**
     * Calls deleteCourse for the given course id, and on success the view gets the server message
     * and onDeleteCourseSuccess.
     */
    override fun disableCoupon(pCourseId: Int) {
        if (!isViewAttached) {
            return
        }
        view.showProgress()

        compositeDisposable.add(
            dataManager.deleteCourse(dataManager.accessToken, pCourseId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { this.handleDeleteCourseSuccess(it) }
                ) { this.handleDeleteCourseError(pCourseId, it) })
    }

    private fun handleDeleteCourseSuccess(it: BaseResponseModel) {
        if (!isViewAttached) {
            return
        }
        view.hideProgress()
        view.showMessage(it.message)
        view.onDeleteCourseSuccess()
    }

    private fun handleDeleteCourseError(pCourseId: Int, it: Throwable?) {
        if (!isViewAttached) {
            return
        }
        view.hideProgress()
        val exception = it as? RetrofitException
        if (exception?.getErrorCode() == 406) return

        val arg = Bundle()
        arg.putInt("PARAM_COURSE_ID", pCourseId)

        handleError(exception, arg, "API_DEL_COURSE")
    }

    /**
     * Sends the same courseId/status body as updatePublishStatus, but to markFeatured; success
     * shows the message and refreshes the course list.
     */
    override fun showRedeemState(pCourseId: Int, pStatus: Int) {
        compositeDisposable.add(
            dataManager.markFeatured(dataManager.accessToken, buildCourseStatusBody(pCourseId, pStatus))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { this.handleMarkFeaturedSuccess(it) }
                ) { this.handleMarkFeaturedError(pCourseId, pStatus, it) })
    }

    private fun handleMarkFeaturedSuccess(it: BaseResponseModel) {
        if (!isViewAttached) {
            return
        }
        view.hideProgress()
        view.showMessage(it.message)
        view.refreshCourses()
    }

    private fun handleMarkFeaturedError(pCourseId: Int, pStatus: Int, it: Throwable?) {
        if (!isViewAttached) {
            return
        }
        view.hideProgress()
        val exception = it as? RetrofitException
        if (exception?.getErrorCode() == 406) return

        val arg = Bundle()
        arg.putInt("PARAM_COURSE_ID", pCourseId)
        arg.putInt("PARAM_STATUS", pStatus)
        handleError(exception, arg, "API_MARK_FEATURED")
    }

    /**
     * Asks for the survey hash for the "COURSE_DETAILS" screen with the given screenParam and
     * either opens a survey in the view or routes a deeplink, depending on the returned type.
     */
    override fun openUrl(context: Context, screenParam: String) {
        compositeDisposable.add(
            dataManager.getSurveyHash(dataManager.accessToken, organizationDetails?.orgCode, "COURSE_DETAILS", screenParam)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    {
                        if (!isViewAttached) return@subscribe
                        // A response without data does nothing.
                        if (it.data != null) {
                            try {
                                // Types zero or below never reach deeplink routing: type 0 opens
                                // the survey hash in the view, and negative types are ignored.
                                if (context == null || it.data.type <= 0) {
                                    if (it.data.getType() == 0) {
                                        val url = it.data.surveyHash
                                        view.openSurvey(url)
                                    }
                                    return@subscribe
                                }
                                // The application-wide flag lets the deeplink open only once
                                if (!ValmeraApplication.shouldShowSurvey)
                                    return@subscribe
                                // The flag is cleared before the duplicate check, so a skipped
                                // repeat also uses up the single opening.
                                ValmeraApplication.shouldShowSurvey = false
                                val lastDeeplinkHash = dataManager.getLastDeeplinkHash(3)

                                // The repeat check applies only to type 1; for example type 2 with
                                // the same hash as last time is still saved and routed.
                                if (it.data.getType() == 1 && lastDeeplinkHash == it.data.deeplinkHash) {
                                    return@subscribe
                                } else {
                                    dataManager.saveDeeplinkHash(it.data.deeplinkHash, 3)
                                }

                                val deeplinkModel = it.data.deeplink
                                DeeplinkRouter.handleDeeplink(context, deeplinkModel, dataManager.userId)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                    }
                ) {
                    // Failures of the survey hash request are ignored and not retried.
                    if (!isViewAttached) return@subscribe
                })

    }

    /**
     * Not part of the presenter interface, but retryPendingAction calls it for
     * "API_GET_BATCH_TAB_ORDER", passing "" when the batch code is missing.
     */
    fun fetchBatchTabOrder(batchCode: String) {
        view.showProgress()

        compositeDisposable.add(dataManager.getBatchTabOrder(dataManager.accessToken, batchCode)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe(
                { this.handleBatchTabOrderSuccess(it) }
            ) { this.handleBatchTabOrderError(batchCode,
                it) })
    }

    private fun handleBatchTabOrderSuccess(data: BatchTabsOrderSettings) {
        if (!isViewAttached)
            return
        view.hideProgress()
        view.showBatchTabOrder(data)
    }

    private fun handleBatchTabOrderError(pBatchCode: String, it: Throwable?) {
        if (!isViewAttached)
            return
        view.hideProgress()
        val exception = it as? RetrofitException
        if (exception?.getErrorCode() == 406) return
        val arg = Bundle()
        arg.putString("PARAM_BATCH_CODE", pBatchCode)

        handleError(exception, arg, "API_GET_BATCH_TAB_ORDER")
    }

    /**
     * Loads the batch tab settings for the course id and hands them to showBatchTab, not to
     * showBatchTabOrder.
     */
    override fun enableCoupon(pCourseId: Int) {
        if (!isViewAttached) {
            return
        }
        compositeDisposable.add(dataManager.getBatchTabs(dataManager.accessToken, pCourseId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe(
                { this.handleBatchTabSuccess(it) }
            ) { this.handleBatchTabError(pCourseId,
                it) })
    }

    private fun handleBatchTabSuccess(data: BatchTabsOrderSettings) {
        if (!isViewAttached)
            return
        view.hideProgress()
        view.showBatchTab(data)
    }

    private fun handleBatchTabError(pCourseId: Int, it: Throwable?) {
        if (!isViewAttached)
            return
        view.hideProgress()
        val exception = it as? RetrofitException
        if (exception?.getErrorCode() == 406) return
        val arg = Bundle()
        arg.putInt("PARAM_COURSE_ID", pCourseId)
        handleError(exception, arg, "API_GET_BATCH_TAB")
    }

    /**
     * Builds the verify-payment body; nullable redemption id and coupon code are added as JSON
     * null members rather than left out.
     */
    private fun buildPurchaseBody(
        pOrderId: String,
        pTransactionId: String,
        pTotalAmount: Long,
        pSelectedState: String,
        pIsCouponApplied: Int,
        pRedemptionId: String?,
        pCouponCode: String?
    ): JsonObject {
        val body = JsonObject()
        body.addProperty("orderId", pOrderId)
        body.addProperty("paymentTransactionId", pTransactionId)
        body.addProperty("totalAmount", pTotalAmount)
        body.addProperty("state", pSelectedState)
        body.addProperty("isCouponApplied", pIsCouponApplied)
        body.addProperty("redemptionId", pRedemptionId)
        body.addProperty("couponCode", pCouponCode)
        return body
    }

    /**
     * Turns each permission into one member named by its key with its status as value; an empty
     * list gives {}, and a repeated key keeps only the last status because JsonObject replaces
     * existing members.
     */
    private fun buildSharedPermissionBody(pSharedPermissions: ArrayList<ResellPermissionModel>): JsonObject {
        val body = JsonObject()
        for (model in pSharedPermissions) {
            body.addProperty(model.key, model.status)
        }
        return body
    }

    /**
     * Replays the failed call whose pending action name matches, reading arguments from the bundle
     * saved by its error handler; a null bundle or an unknown name does nothing.
     */
    override fun retryPendingAction(bundle: Bundle?, pendingAction: String?) {
        bundle?.let {
            when (pendingAction) {

                "API_MARK_FEATURED" -> {
                    val courseId = it.getInt("PARAM_COURSE_ID")
                    val status = it.getInt("PARAM_STATUS")
                    showRedeemState(courseId, status)
                }

                "API_UPDATE_SHARED_PERM" -> {
                    val courseId = it.getInt("PARAM_COURSE_ID")
                    // The cast makes the list the non-null type that showResellPermissions
                    // requires.
                    val sharedPerm = it.getParcelableArrayList<ResellPermissionModel>("PARAM_SHARED_PERM") as ArrayList<ResellPermissionModel>
                    showResellPermissions(courseId, sharedPerm)
                }

                "API_GET_BATCH_TAB" -> {
                    val courseId = it.getInt("PARAM_COURSE_ID")
                    enableCoupon(courseId)
                }

                "API_UPDATE_COURSE_STATUS" -> {
                    val courseId = it.getInt("PARAM_COURSE_ID")
                    val status = it.getInt("PARAM_STATUS")
                    updatePublishStatus(courseId, status)
                }

                "API_PURCHASE_COURSE" -> {
                    // Missing ints and booleans come back as 0 and false from Bundle, and the
                    // non-null string parameters fall back to "".
                    val orderId = it.getString("PARAM_ORDER_ID", "")
                    val transactionId = it.getString("PARAM_TRANSACTION_ID", "")
                    val totalAmount = it.getLong("PARAM_AMOUNT")
                    val isDefault = it.getBoolean("PARAM_SET_DEF")
                    val selectedState = it.getString("PARAM_SELECTED_STATE_NAME", "")
                    val selectedStateKey = it.getString("PARAM_SELECTED_STATE_KEY")
                    val isCouponApplied = it.getInt("PARAM_IS_COUPON_APPLIED")
                    val redemptionId = it.getString("PARAM_REDEMPTION_ID")
                    val couponCode = it.getString("PARAM_COUPON_CODE")

                    purchaseCourse(orderId, transactionId, totalAmount, isDefault, selectedState, selectedStateKey, isCouponApplied, redemptionId, couponCode)
                }

                "API_DEL_COURSE" -> {
                    val courseId = it.getInt("PARAM_COURSE_ID")
                    disableCoupon(courseId)
                }

                "API_GET_BATCH_TAB_ORDER" -> {
                    val batchCode = it.getString("PARAM_BATCH_CODE", "")
                    fetchBatchTabOrder(batchCode)
                }
            }
        }

    }


    /**
     * Places an order for a single course and passes the new order id to the view; unlike the
     * other calls, failures are not saved for a retry.
     */
    override fun createCart(pCourseId: Int, pRedemptionId: String?, pCurrentAmount: Long?,
                            pCouponCode: String?, pIsCouponApplied: Int, pOrderId: String?) {
        if (!isViewAttached) return

        view.showProgress()

        compositeDisposable.add(dataManager.placeOrder(dataManager.accessToken, buildOrderBody(pCourseId, pRedemptionId, pCurrentAmount, pCouponCode, pIsCouponApplied, pOrderId))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe(
                { this.handlePlaceOrderSuccess(it) }
            ) { this.handlePlaceOrderError(it) })
    }

    private fun handlePlaceOrderSuccess(it: CartResponseModel) {
        if (!isViewAttached) return

        view.hideProgress()
        view.onOrderPlaced(it.data.orderId)
    }

    private fun handlePlaceOrderError(it: Throwable) {
        if (!isViewAttached) return

        view.hideProgress()
        val error = it as? RetrofitException
        // Only the error message is shown; a non-Retrofit throwable makes error null, so
        // showMessage receives null.
        view.showMessage(error?.getErrorMessage())
    }

    /**
     * courseList always holds one id, so course 42 is sent as [42]; a null amount, coupon code,
     * redemption id or order id becomes a JSON null member.
     */
    private fun buildOrderBody(pCourseId: Int, pRedemptionId: String?, pCurrentAmount: Long?,
                               pCouponCode: String?, isCouponApplied: Int, pOrderId: String?): JsonObject {
        val body = JsonObject()
        body.add("courseList", buildCourseIdArray(pCourseId))
        body.addProperty("redemptionId", pRedemptionId)
        body.addProperty("currentAmount", pCurrentAmount)
        body.addProperty("couponCode", pCouponCode)
        body.addProperty("isCouponApplied", isCouponApplied)
        body.addProperty("orderId", pOrderId)
        return body
    }

    private fun buildCourseIdArray(pCourseId: Int): JsonArray {
        val array = JsonArray()
        array.add(pCourseId)
        return array
    }

}

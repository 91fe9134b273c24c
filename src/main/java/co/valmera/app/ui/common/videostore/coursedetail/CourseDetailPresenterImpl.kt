/*
 * Loads a course's details and records a course purchase through DataManager, running each request
 * on the io scheduler and delivering results on the ui scheduler. Each call shows the loading
 * indicator first. The result handlers return early if the view has detached; otherwise they hide
 * the indicator and update the view. Failures are packed into a Bundle with a request tag and
 * passed to handleError from BasePresenter, and retryRequest reads the same tag and Bundle to
 * replay the original call with its original arguments. Subscriptions are added to the shared
 * CompositeDisposable.
 */
package co.valmera.app.ui.common.videostore.coursedetail

import android.os.Bundle
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.videostore.course.GetCourseDetailModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.SchedulerProvider
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class CourseDetailPresenterImpl<V : CourseDetailView> @Inject
constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable)
    : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), CourseDetailPresenter<V> {

    override fun fetchCourseDetail(id: Int) {
        mvpView.showLoading()
        compositeDisposable.add(dataManager.getCourseDetail(dataManager.getAccessToken(), id)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ this.onCourseDetailLoaded(it) }, { e -> onCourseDetailError(id, e) }))
    }

    private fun onCourseDetailLoaded(response: GetCourseDetailModel) {
        if (!isViewAttached) {
            return
        }

        mvpView.hideLoading()
        mvpView.showCourseDetail(response.courseData!!.courseDetailModel)
    }

    private fun onCourseDetailError(bundleId: Int, throwable: Throwable) {
        if (!isViewAttached) {
            return
        }

        mvpView.hideLoading()

        // A 406 is shown directly as its error message and is not retried. Any other failure,
        // including one that is not a RetrofitException and so arrives here as null, goes to
        // handleError with the course id saved for a retry.
        val error = throwable as? RetrofitException
        if (error != null && error.errorCode == 406) {
            mvpView.showError(error.errorMessage)
        } else {
            val args = Bundle()
            args.putInt(PARAM_COURSE_ID, bundleId)
            handleError(error, args, API_GET_COURSE_DETAIL)
        }
    }

    override fun purchaseCourse(id: Int, transactionId: String, totalAmount: Long) {
        mvpView.showLoading()
        compositeDisposable.add(dataManager.purchaseCourse(dataManager.getAccessToken(), buildPurchaseBody(id, transactionId, totalAmount))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ onPurchaseSuccess(it as BaseResponseModel) }, { e ->
                onPurchaseError(id, transactionId, totalAmount, e)
            }))
    }

    private fun onPurchaseSuccess(response: BaseResponseModel) {
        if (!isViewAttached) {
            return
        }

        mvpView.hideLoading()
        mvpView.showPurchaseSuccess()
    }

    private fun onPurchaseError(bundleId: Int, bundleTransactionId: String, bundleAmount: Long, throwable: Throwable) {
        if (!isViewAttached) {
            return
        }

        mvpView.hideLoading()
        // These keys must match the ones retryRequest reads, so the id, transaction id and amount
        // are all kept to rebuild the identical purchase.
        val args = Bundle()
        args.putInt(PARAM_COURSE_ID, bundleId)
        args.putString(PARAM_TRANSACTION_ID, bundleTransactionId)
        args.putLong(PARAM_AMOUNT, bundleAmount)
        handleError(throwable as? RetrofitException, args, API_PURCHASE_COURSE)
    }

    override val selectedBatch: Int
        get() = dataManager.getSelectedBatch()

    // Builds the request body, for example
    // {"courseId":5,"paymentTransactionId":"abc","totalAmount":49900}, with these exact field
    // names sent in the purchase request.
    private fun buildPurchaseBody(courseId: Int, razorpayTransactionId: String, amount: Long): JsonObject {
        val nobj = JsonObject()
        nobj.addProperty("courseId", courseId)
        nobj.addProperty("paymentTransactionId", razorpayTransactionId)
        nobj.addProperty("totalAmount", amount)
        return nobj
    }

    // Any tag other than the two defined in the companion object is ignored, and the bundle must
    // be non-null for both known tags.
    override fun retryRequest(bundle: Bundle?, tag: String?) {
        if (tag == API_GET_COURSE_DETAIL) {
            fetchCourseDetail(bundle!!.getInt(PARAM_COURSE_ID))
        } else if (tag == API_PURCHASE_COURSE) {
            purchaseCourse(bundle!!.getInt(PARAM_COURSE_ID),
                bundle.getString(PARAM_TRANSACTION_ID)!!, bundle.getLong(PARAM_AMOUNT))
        }
    }

    companion object {

        private const val PARAM_COURSE_ID = "PARAM_COURSE_ID"
        private const val PARAM_TRANSACTION_ID = "PARAM_TRANSACTION_ID"
        private const val PARAM_AMOUNT = "PARAM_AMOUNT"
        private const val API_GET_COURSE_DETAIL = "API_GET_COURSE_DETAIL"
        private const val API_PURCHASE_COURSE = "API_PURCHASE_COURSE"
    }
}

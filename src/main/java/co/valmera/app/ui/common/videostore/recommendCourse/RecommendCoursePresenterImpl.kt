/*
 * Sends a course recommendation to the chosen users and reports the outcome to the view.
 * sendRecommendation builds the JSON body, subscribes to dataManager.recommendCourse on the io
 * scheduler and handles the answer on the ui one; success shows the server's message and finishes
 * the recommend step. On an expired token, the arguments are packed into a Bundle for retryLater.
 * onRetry unpacks them and calls sendRecommendation again, so a retry runs the same path as the
 * first call.
 */
package co.valmera.app.ui.common.videostore.recommendCourse

import android.os.Bundle
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUser
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.Schedulers.SchedulerProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class RecommendCoursePresenterImpl<V : RecommendCourseView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), RecommendCoursePresenter<V> {

    override fun sendRecommendation(courseId: Int, title: String, text: String,
                                    sendSms: Boolean, users: ArrayList<RecommendUser>?) {
        // Read at each call, so a call made from onRetry uses whatever token is stored at that
        // time.
        val accessToken = dataManager.getAccessToken()

        // With no user list, the request is sent with a null body rather than an empty one.
        val body: JsonObject? = if (users == null) {
            null
        } else {
            buildRequestBody(courseId, title, text, sendSms, users)
        }


        // Added to compositeDisposable so it is disposed together with the presenter's other
        // subscriptions.
        compositeDisposable.add(dataManager.recommendCourse(accessToken, body)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model -> onRecommendSuccess(model) }, { throwable ->
                    onRecommendError(courseId, title, text, sendSms, users, throwable)
                })
        )
    }

    private fun onRecommendSuccess(model: BaseResponseModel) {
        // A result that arrives after the view detaches is dropped.
        if (!isViewAttached())
            return

        // Loading is hidden before the message is shown and the recommend step is finished.
        mvpView.hideLoading()
        mvpView.showMessage(model.message)
        mvpView.finishRecommend()

    }

    private fun onRecommendError(courseId: Int, title: String, text: String, sendSms: Boolean, users: ArrayList<RecommendUser>?, e: Throwable?) {
        if (!isViewAttached())
            return

        mvpView.hideLoading()
        // as? yields null for any other throwable type instead of throwing a ClassCastException.
        val throwable = e as? RetrofitException
        // A 406 shows the server's message. An expired token saves every argument under the tag
        // onRetry matches, so the same call can be repeated. Any other error only hides the
        // loading state.
        if (throwable?.errorCode == 406) {
            mvpView.showErrorMessage(throwable?.errorMessage)
        } else if (throwable != null && throwable.isTokenExpired) {
            val params = Bundle()
            params.putInt(KEY_COURSE_ID, courseId)
            params.putString(KEY_TITLE, title)
            params.putString(KEY_TEXT, text)
            params.putBoolean(KEY_SEND_SMS, sendSms)
            // users may be null: the Bundle stores the null, and onRetry reads null back, so the
            // retry again sends a null body.
            params.putParcelableArrayList(KEY_LIST, users)
            retryLater(throwable, params, TAG_RETRY_API_RECOMMEND_COURSE)
        }
    }

    private fun buildRequestBody(courseId: Int,
                                 title: String,
                                 text: String, sendSms: Boolean, users: ArrayList<RecommendUser>): JsonObject {
        // For courseId 12, title "Algebra", text "Join", sendSms true and users with ids 3 and 7,
        // the body is {courseId: 12, title: "Algebra", message: "Join", sendSMS: 1, studentIds:
        // [3, 7]}.
        val jsonObject = JsonObject()
        jsonObject.addProperty("courseId", courseId)
        jsonObject.addProperty("title", title)
        jsonObject.addProperty("message", text)
        // The flag is sent as 1 or 0 rather than as a JSON boolean.
        val smsValue = if (sendSms)
            1
        else
            0

        jsonObject.addProperty("sendSMS", smsValue)
        // studentIds is sent only when courseId is not -1, the value onRetry falls back to when
        // the bundle has no course id. Users with a null id are skipped, so ids 3, null, 7 give
        // [3, 7].
        if (courseId != -1) {
            val gson = Gson()
            val list = ArrayList<Int>()
            for (entity in users) {
                entity.id?.let { list.add(it) }
            }
            // The TypeToken gives Gson the element type of the list, and asJsonArray turns the
            // resulting tree into the array added to the body.
            val jsonElement = gson.toJsonTree(list, object : TypeToken<List<Int>>() {}.type).asJsonArray
            jsonObject.add("studentIds", jsonElement)
        }
        return jsonObject
    }

    override fun onRetry(params: Bundle?, tag: String?) {
        // Other tags, or a null bundle, are ignored, so retries meant for other calls never resend
        // this one.
        if (TAG_RETRY_API_RECOMMEND_COURSE == tag && params != null) {
            val courseId = params.getInt(KEY_COURSE_ID, -1)
            // A missing title or text becomes an empty string, and a missing SMS flag reads as
            // false.
            val title = params.getString(KEY_TITLE, "")
            val text = params.getString(KEY_TEXT, "")
            sendRecommendation(courseId, title, text, params.getBoolean(KEY_SEND_SMS), params.getParcelableArrayList(KEY_LIST))
        }
    }

    companion object {

        /**
         * onRecommendError writes the bundle and onRetry reads it, so both must use these same
         * keys.
         */
        private const val KEY_COURSE_ID = "PARAM_COURSE_ID"
        private const val KEY_TITLE = "PARAM_TITLE"
        private const val KEY_TEXT = "PARAM_TEXT"
        private const val KEY_SEND_SMS = "PARAM_SEND_SMS"
        private const val KEY_LIST = "PARAM_LIST"
        /**
         * retryLater stores this tag and onRetry compares against it, so the two must match for
         * the call to be resent.
         */
        private const val TAG_RETRY_API_RECOMMEND_COURSE = "API_REC_COURSE"
    }
}

/*
 * Runs the create/edit notification screen. It checks whether a chosen time has already passed,
 * sends a notification body to the server as a new or edited record, and asks the server how many
 * SMS a text needs. Each request runs on the io scheduler, reports back on the ui scheduler, and
 * is kept in the shared composite disposable. On failure the call's arguments go into a Bundle
 * tagged with an API name and are handed to handleApiError. handleApiResult turns that same Bundle
 * back into the same call, so the keys and names in both places must match.
 */
package co.valmera.app.ui.common.notifications.create

import android.os.Bundle
import co.valmera.app.data.DataManager
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.SchedulerProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import java.util.Calendar
import javax.inject.Inject

class CreateNotificationPresenter<V : CreateNotificationView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), CreateNotificationPresenterContract<V> {

    /**
     * Compares against the clock at the moment of the call. The comparison is strict, so a time
     * equal to now counts as not past.
     */
    override fun isPastDate(dateTimeCalendar: Calendar): Boolean {
        val calender = Calendar.getInstance()
        return dateTimeCalendar.time.before(calender.time)
    }

    override fun createNotification(message: String?) {
        mvpView.showLoading()
        // The access token is read fresh for each request, and the message string is parsed into
        // the JSON request body.
        compositeDisposable.add(dataManager.createNotification(dataManager.getAccessToken(), message.toJsonObject())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    // Loading is hidden before the success message and callback, so the view is
                    // idle when onNotificationSent runs.
                    mvpView.hideLoading()
                    mvpView.showMessage("Sent successfully.")
                    mvpView.onNotificationSent()
                }, {
                    mvpView.hideLoading()
                    val bundle = Bundle()
                    // This key must match the one handleApiResult reads, or a repeated create
                    // would send an empty body.
                    bundle.putString("PARAM_NOTIFICATION_DATA", message)
                    // Errors that are not RetrofitException reach handleApiError as null.
                    handleApiError(it as? RetrofitException, bundle, "API_CREATE_NOTIFICATION")
                }))
    }

    override fun editNotification(message: String?, id: Int) {
        mvpView.showLoading()
        compositeDisposable.add(dataManager.editNotification(dataManager.getAccessToken(), id, message.toJsonObject())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    mvpView.hideLoading()
                    mvpView.showMessage("Sent successfully.")
                    mvpView.onNotificationSent()
                }, {
                    mvpView.hideLoading()
                    val bundle = Bundle()
                    bundle.putString("PARAM_NOTIFICATION_DATA", message)
                    // The id is kept so that a repeated call edits the same record again.
                    bundle.putInt("PARAM_NOTIFICATION_ID", id)

                    handleApiError(it as? RetrofitException, bundle, "API_EDIT_NOTIFICATION")
                }))
    }

    /**
     * A null string becomes an empty JSON object. Otherwise the text is parsed by a new Gson, so
     * "{\"title\":\"x\"}" becomes an object with one title field.
     */
    private fun String?.toJsonObject(): JsonObject {
        return this?.let {
            Gson().fromJson(it, JsonObject::class.java)
        } ?: JsonObject()
    }

    override fun handleApiResult(bundle: Bundle?, apiName: String?) {
        // Picks the call to repeat by the API name stored when the request failed.
        if ("API_CREATE_NOTIFICATION" == apiName) {
            val message = bundle?.getString("PARAM_NOTIFICATION_DATA")
            createNotification(message)
        } else if ("API_EDIT_NOTIFICATION" == apiName) {
            val message = bundle?.getString("PARAM_NOTIFICATION_DATA")
            // An edit needs a non-null bundle here. If the id key is absent, getInt yields 0.
            editNotification(message, bundle!!.getInt("PARAM_NOTIFICATION_ID"))
        }
    }

    override fun getSmsCount(text: String?, messageType: String) {
        // This call has no showLoading, yet both outcomes hide loading. The results are delivered
        // only while a view is attached.
        compositeDisposable.add(dataManager.getSmsCount(dataManager.accessToken, buildSmsCountRequest(text, messageType))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (isViewAttached) {
                        mvpView.hideLoading()
                        // A response without a detail model leaves the view unchanged.
                        it.smsCountDetailModel?.let {
                            mvpView.showSmsCount(it)
                        }
                    }
                },
                        {
                            if (isViewAttached) {
                                mvpView.hideLoading()
                                val bundle = Bundle()
                                bundle.putString("param_message", text)
                                bundle.putString("param_message_type", messageType)
                                handleApiError(it as? RetrofitException, bundle, "API_SMS_COUNT")
                            }
                        }))
    }

    /**
     * For text "Hi" and type "promo" this builds {"message":"Hi","type":"PROMO"}. Null or blank
     * text leaves out the message field.
     */
    private fun buildSmsCountRequest(text: String?, messageType: String): JsonObject {
        val jsonObject = JsonObject()
        if (!text.isNullOrBlank())
            jsonObject.addProperty("message", text)

        jsonObject.addProperty("type", messageType.toUpperCase())

        return jsonObject
    }

    companion object
}

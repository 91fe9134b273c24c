/*
 * Answers the notification landing screen's role questions from the stored user type and reports
 * notification clicks to the tracking endpoint. trackNotificationClick turns the notification JSON
 * into a tracking body and sends it on the IO scheduler, and its results are only logged.
 */
package co.valmera.app.ui.common.deeplink

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.SchedulerProvider
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import org.json.JSONObject
import timber.log.Timber

class NotificationLandingPresenter<V : NotificationLandingMvpView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable) :
    BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), NotificationLandingMvpPresenter<V> {

    override fun isTutor(): Boolean {
        return dataManager.loggedInUserType == AppConstants.UserRole.TUTOR.value
    }

    override fun isStudent(): Boolean {
        return dataManager.loggedInUserType == AppConstants.UserRole.STUDENT.value
    }

    override fun isParent(): Boolean {
        return dataManager.loggedInUserType == AppConstants.UserRole.PARENT.value
    }
    override fun trackNotificationClick(jsonString: String) {
        val body = JsonObject()
        try {
            val jsonobject = JSONObject(jsonString)
            // When eventMetadata is absent, this gives an empty object. Otherwise its JSON text is
            // parsed into a mutable object that the user and organization fields are added to.
            val eventmetadata = jsonobject.optString("eventMetadata").let { if (it.isEmpty()) JSONObject() else JSONObject(it) }

            // source is read before the extra fields are added and falls back to unknown, for
            // example when eventMetadata has no source key.
            val userType = eventmetadata.optString("source", "unknown")

            eventmetadata.put("userId", userBaseModel.id)
            eventmetadata.put("orgId", savedOrganizationDetails?.orgId)
            eventmetadata.put("orgCode", savedOrganizationDetails?.orgCode)
            eventmetadata.put("userType", userBaseModel.type)

            body.apply {
                addProperty("index", "notifications")
                addProperty("type", "clicked")
                addProperty("source",userType)
                add("payload", JsonParser().parse(eventmetadata.toString()))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.e(e)
        }
        disposables.add(
            dataManager.sendTrackingEvent(body)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { logTrackingSuccess(it) },
                    { logTrackingError(it) }
                )
        )    }

    /**
     * Logging callbacks for the tracking request, and neither one touches the view.
     */
    companion object {
        private fun    logTrackingSuccess(response: BaseResponseModel) =   Timber.d("Tracking Response: ", response)

        private fun    logTrackingError(throwable: Throwable) =    Timber.e("Tracking Error: ", throwable)
    }

}

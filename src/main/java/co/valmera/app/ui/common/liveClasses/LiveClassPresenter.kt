/*
 * Sends each live-class request to one of two backends, chosen by the isAgora flag. That flag must
 * be set before loadSession, scheduleLive or deleteSession; fetchLiveDetails uses the same
 * endpoint either way. Every call goes through load, which shows the loader, runs the call on the
 * io scheduler and delivers on the ui scheduler. It then hides the loader and passes the result,
 * or an error message, to the view only while the view is still attached. Subscriptions go into
 * the presenter's shared composite disposable.
 */
package co.valmera.app.ui.common.liveClasses

import co.valmera.app.data.DataManager
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.Schedulers.SchedulerProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Creates, loads, reschedules and deletes a live class: an Agora one (v2/live/classes) or an
 * OpenVidu one (v2/live), as setIsAgora says; and loads the org's live minutes.
 */
class LiveClassPresenter<V : LiveClassView> @Inject constructor(dataManager: DataManager,
                                                               schedulerProvider: SchedulerProvider,
                                                               compositeDisposable: CompositeDisposable) :
        BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    /**
     * False by default, so without setIsAgora the OpenVidu endpoints are used.
     */
    private var isAgora = false

    fun setIsAgora(isAgora: Boolean) {
        this.isAgora = isAgora
    }

    fun fetchLiveDetails(entityId: Int, entityType: Int) {
        load(dataManager.getLiveClassesBefore(dataManager.accessToken, entityType, entityId)) { mvpView.onLiveDataResponse(it) }
    }

    fun loadSession(sessionId: Int) {
        // If the response carries no data, no view callback runs, although load has already hidden
        // the loader.
        if (isAgora) load(dataManager.getLiveSessionDetails(dataManager.accessToken, sessionId)) { r -> r.data?.let { mvpView.onLiveSessionResponse(it) } }
        else load(dataManager.getExistingLiveSession(dataManager.accessToken, sessionId)) { r -> r.data?.let { mvpView.onExistingSessionResponse(it) } }
    }

    /** sessionId is -1 for a new class; durations are in seconds, scheduleTime in epoch milliseconds. */
    fun scheduleLive(courseIds: IntArray?, entityId: Int, entityType: Int, title: String, studentCount: Long, duration: Long,
                     scheduleTime: Long?, isScheduled: Int, isWeb: Int, isEditing: Boolean, sessionId: Int, sendSms: Boolean,
                     showVideoOnWeb: Boolean) {
        // One body serves both backends and both create and update. Booleans go as 1 or 0, courses
        // only when courseIds is given, and liveSessionId only when editing.
        val body = JsonObject().apply {
            addProperty("title", title)
            addProperty("entityId", entityId)
            addProperty("type", entityType)
            addProperty("expectedStudents", studentCount)
            addProperty("expectedDuration", duration)
            // A null scheduleTime is added as JSON null.
            addProperty("scheduleTime", scheduleTime)
            addProperty("isSchedule", isScheduled)
            addProperty("isWeb", isWeb)
            addProperty("showVideoOnWeb", if (showVideoOnWeb) 1 else 0)
            addProperty("sendSms", if (sendSms) 1 else 0)
            // For example, courseIds [4, 9] gives "courses": [4, 9].
            if (courseIds != null) add("courses", JsonArray().apply { courseIds.forEach { add(it) } })
            if (isEditing) addProperty("liveSessionId", sessionId)
        }
        val token = dataManager.accessToken
        if (isAgora) {
            // The Agora response reaches the view whole; the OpenVidu branch passes only its data,
            // and nothing when data is null.
            load(if (isEditing) dataManager.updateLiveSession(token, body) else dataManager.createLiveSession(token, body)) { mvpView.onCreateSessionResponse(it) }
        } else {
            load(if (isEditing) dataManager.updateOpenViduLiveSession(token, body) else dataManager.createOpenViduLiveSession(token, body)) { r ->
                r.data?.let { mvpView.onCreateDataResponse(it) }
            }
        }
    }

    fun deleteSession(sessionId: Int) {
        val token = dataManager.accessToken
        // The response is ignored; the view is only told that the delete finished.
        load(if (isAgora) dataManager.deleteLiveSessionById(token, sessionId) else dataManager.deleteLiveSession(token, sessionId)) { mvpView.onLiveClassDeleted() }
    }

    private fun <T> load(call: Observable<T>, onLoaded: (T) -> Unit) {
        mvpView.showLoading()
        compositeDisposable.add(call
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    // When the view has detached, nothing is called, not even hideLoading.
                    if (isViewAttached) {
                        mvpView.hideLoading()
                        onLoaded(it)
                    }
                }, {
                    if (isViewAttached) {
                        mvpView.hideLoading()
                        // A RetrofitException's errorMessage is used when it is non-empty. An
                        // empty or null one falls back to the throwable's own message, which may
                        // itself be null.
                        mvpView.onError((it as? RetrofitException)?.errorMessage?.takeIf { m -> m.isNotEmpty() } ?: it.message)
                    }
                }))
    }
}

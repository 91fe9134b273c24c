/*
 * Drives a live class screen by turning DataManager calls into LiveData values: starting or
 * joining a session, checking its status, ending it, loading a batch or course student list and
 * loading a user's profile metadata. Each public method subscribes an Rx request on the io
 * scheduler and observes it on the ui scheduler. It then hands the result to a private callback
 * that sets one LiveData, so every value change reaches observers on the ui scheduler. Start, join
 * and status failures all feed the shared errorMessage field. Every subscription is added to the
 * injected CompositeDisposable, which onCleared disposes.
 */
package co.valmera.app.ui.live

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.data.model.liveClasses.CreateLiveSessionResponseModel
import co.valmera.app.data.model.liveClasses.SessionEndResponseModel
import co.valmera.app.data.model.studentlist.StudentListModel
import co.valmera.app.data.model.studentprofile.MetaData
import co.valmera.app.data.model.studentprofile.TabsResponseModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.SchedulerProvider
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class LiveViewModel(
        private val dataManager: DataManager,
        private val compositeDisposable: CompositeDisposable,
        private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    /**
     * Fallback put in errorMessage when a start or join failure has no usable server text, so
     * errorMessage holds either server text or one of these two keys.
     */
    val liveErrorKey = "getLiveError"
    /**
     * Same fallback role, used only by fetchStatus failures.
     */
    val startSessionErrorKey = "startSessionError"

    /**
     * Set by both start and join success, so this value alone does not show which request produced
     * it.
     */
    val createSessionResult = MutableLiveData<CreateLiveSessionResponseModel>()

    val sessionEndStatus = MutableLiveData<String>()
    val shareabilityDialog = MutableLiveData<AppSharingData>()
    val statusResult = MutableLiveData<String>()

    val errorMessage = MutableLiveData<String>()

    /**
     * Holds whichever student list loaded last, batch or course, since both loaders write here.
     */
    val students2 = MutableLiveData<List<StudentBaseModel>>()

    val metaData = MutableLiveData<MetaData?>()

    /**
     * isStartClicked picks the endpoint: true calls startLiveSession and false calls
     * joinLiveSession. Both send the same body from buildSessionParams and both deliver into
     * createSessionResult.
     */
    fun startSession(liveSessionId: Int, isStartClicked: Boolean, adminId: String?) {
        if (isStartClicked) {
            compositeDisposable.add(
                    dataManager.startLiveSession(dataManager.getAccessToken(), buildSessionParams(liveSessionId, adminId))
                            .subscribeOn(schedulerProvider.io())
                            .observeOn(schedulerProvider.ui())
                            .subscribe(
                                    Consumer<CreateLiveSessionResponseModel> { onStartSessionSuccess(it) },
                                    Consumer<Throwable> { onStartSessionError(it) }
                            )
            )
        } else {
            compositeDisposable.add(
                    dataManager.joinLiveSession(dataManager.getAccessToken(), buildSessionParams(liveSessionId, adminId))
                            .subscribeOn(schedulerProvider.io())
                            .observeOn(schedulerProvider.ui())
                            .subscribe(
                                    Consumer<CreateLiveSessionResponseModel> { onJoinSessionSuccess(it) },
                                    Consumer<Throwable> { onJoinSessionError(it) }
                            )
            )
        }
    }

    // When request is successful
    private fun onStartSessionSuccess(response: CreateLiveSessionResponseModel) {
        createSessionResult.value = response
    }

    // When request throws an error
    private fun onStartSessionError(error: Throwable) {
        // The safe cast turns any Throwable that is not a RetrofitException into null, and the
        // null-safe check below then falls through to the key. Example: a RetrofitException whose
        // errorMessage passes ViewUtils.isNotEmpty, such as "Session full", posts that text;
        // otherwise errorMessage gets "getLiveError".
        val retrofitException = error as? RetrofitException

        if (ViewUtils.isNotEmpty(retrofitException?.errorMessage)) {
            errorMessage.value = retrofitException?.errorMessage
        } else {
            errorMessage.value = liveErrorKey
        }
    }

    // When request is successful
    private fun onJoinSessionSuccess(response: CreateLiveSessionResponseModel) {
        createSessionResult.value = response
    }

    // When request throws an error
    private fun onJoinSessionError(error: Throwable) {
        // Mirrors onStartSessionError, including the same liveErrorKey fallback, so a failed join
        // and a failed start post identical values.
        val retrofitException = error as? RetrofitException

        if (ViewUtils.isNotEmpty(retrofitException?.errorMessage)) {
            errorMessage.value = retrofitException?.errorMessage
        } else {
            errorMessage.value = liveErrorKey
        }
    }


    /**
     * Reports the session's status string through statusResult; a failure posts server text or
     * startSessionErrorKey instead.
     */
    fun fetchStatus(sessionId: Int) {
        compositeDisposable.add(
                dataManager.getLiveSessionStatus(dataManager.getAccessToken(), sessionId)
                        .subscribeOn(schedulerProvider.io())
                        .observeOn(schedulerProvider.ui())
                        .subscribe(
                                Consumer<BaseResponseModel?> { onStatusFetched(it!!) },
                                Consumer<Throwable> { onStatusFetchError(it) }
                        )
        )
    }

    private fun onStatusFetched(model: BaseResponseModel) {
        statusResult.value = model.status
    }

    private fun onStatusFetchError(error: Throwable) {
        val retrofitException = error as? RetrofitException

        if (ViewUtils.isNotEmpty(retrofitException?.errorMessage)) {
            errorMessage.value = retrofitException?.errorMessage
        } else {
            errorMessage.value = startSessionErrorKey
        }
    }

    /**
     * deleteOption is passed to endLiveSession unchanged and defaults to null when callers omit
     * it.
     */
    fun endSession(id: Int, deleteOption: Int? = null) {
        compositeDisposable.add(
                dataManager.endLiveSession(dataManager.getAccessToken(), id, deleteOption)
                        .subscribeOn(schedulerProvider.io())
                        .observeOn(schedulerProvider.ui())
                        .subscribe(
                                Consumer<SessionEndResponseModel?> { onSessionEnded(it!!) },
                                Consumer<Throwable> { onSessionEndError(it) }
                        )
        )
    }

    private fun onSessionEnded(response: SessionEndResponseModel) {
        // shareabilityDialog is set before sessionEndStatus, so an observer reacting to the status
        // can already read the dialog data. It becomes null when the response has no responseData.
        shareabilityDialog.value = response.responseData?.shareabilityDialog
        sessionEndStatus.value = response.status
    }

    private fun onSessionEndError(error: Throwable) {
        sessionEndStatus.value = "success"
    }

    /**
     * Routes by group type: BATCH needs a non-empty batchId and COURSE needs a courseId other than
     * -1. Any other type or a missing id sends no request and leaves students2 untouched. Example:
     * groupType COURSE with courseId -1 and batchId "b7" does nothing, because batchId is read
     * only for BATCH.
     */
    fun loadStudents(groupType: Int, courseId: Int, batchId: String?) {
        if (groupType == AppConstants.GroupType.BATCH.value) {
            if (!TextUtils.isEmpty(batchId)) {
                loadBatchStudents(batchId!!)
            }
        } else if (groupType == AppConstants.GroupType.COURSE.value) {
            if (courseId != -1) {
                loadCourseStudents(courseId)
            }
        }
    }

    private fun loadBatchStudents(batchId: String) {
        compositeDisposable.add(
                dataManager.getBatchStudents(dataManager.getAccessToken(), batchId, null, "current", Int.MAX_VALUE, 0, null)
                        .subscribeOn(schedulerProvider.io())
                        .observeOn(schedulerProvider.ui())
                        .subscribe(
                                Consumer<StudentListModel?> { onBatchStudentsLoaded(it) },
                                Consumer<Throwable> { onBatchStudentsError(it) }
                        )
        )
    }

    private fun onBatchStudentsLoaded(students: StudentListModel?) {
        students?.let {
            students2.value = it.studentsList.students
        }
    }

    private fun onBatchStudentsError(error: Throwable) {
    }

    private fun loadCourseStudents(courseId: Int) {
        compositeDisposable.add(
                dataManager.getCourseStudents(dataManager.getAccessToken(), courseId, Int.MAX_VALUE, 0, "")
                        .subscribeOn(schedulerProvider.io())
                        .observeOn(schedulerProvider.ui())
                        .subscribe(
                                Consumer<StudentListModel?> { onCourseStudentsLoaded(it) },
                                Consumer<Throwable> { onCourseStudentsError(it) }
                        )
        )
    }

    /**
     * Writes students2 only when the response, its studentsList and its students are all non-null,
     * so a partial response keeps the previous list.
     */
    private fun onCourseStudentsLoaded(students: StudentListModel?) {
        students?.let { it ->
            it.studentsList?.students?.let {
                students2.value = it
            }
        }
    }

    private fun onCourseStudentsError(error: Throwable) {
    }

    fun loadTabs(userId: Int) {
        compositeDisposable.add(
                dataManager.getProfileTabs(dataManager.getAccessToken(), userId)
                        .subscribeOn(schedulerProvider.io())
                        .observeOn(schedulerProvider.ui())
                        .subscribe(
                                Consumer<TabsResponseModel?> { onTabsLoaded(it) },
                                Consumer<Throwable> { onTabsError(it) }
                        )
        )
    }

    /**
     * Posts metaData only when both data and its metaData are present; a missing part leaves the
     * previous value in place.
     */
    private fun onTabsLoaded(tabsResponseModel: TabsResponseModel?) {
        tabsResponseModel?.let {
            it.data?.metaData?.let {
                metaData.value = it
            }
        }
    }

    private fun onTabsError(error: Throwable) {
    }

    /**
     * The CompositeDisposable comes from the constructor, so disposing it here also affects any
     * other holder of the same instance. Once it is disposed, Rx disposes anything later added to
     * it at once.
     */
    override fun onCleared() {
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.dispose()
        }
        super.onCleared()
    }

    /**
     * Builds the request body shared by start and join.
     */
    private fun buildSessionParams(liveSessionId: Int, adminId: String?): JsonObject {
        val jsonObject = JsonObject()
        jsonObject.addProperty("liveSessionId", liveSessionId)
        // The double negative adds isExistingSession only when adminId is non-empty and begins
        // with "1". Example: "12" adds the flag, while "21", "" and null do not. The !! is reached
        // only after the empty check has ruled out null.
        if (!(TextUtils.isEmpty(adminId) || !adminId!!.startsWith("1"))) {
            jsonObject.addProperty("isExistingSession", 1)
        }
        return jsonObject
    }
}

/*
 * Holds the form state for a class being created or updated: the chosen subject and faculty, the
 * subject and faculty lists, and a start and end time. Subjects are loaded by batch id and
 * faculties by batch code; when a load returns exactly one entry and nothing is chosen yet, that
 * entry is selected. addClass sends per-day timings, while updateClass sends the single
 * startTime/endTime pair. Every request runs on the io scheduler, its result is handled on the ui
 * scheduler, and the subscription is kept in compositeDisposable. On failure, the call's
 * parameters go into a Bundle under a tag, and retryApiCall replays the call from that Bundle.
 */
package co.valmera.app.ui.tutor.createclass

import android.os.Bundle
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.base.NameIdModel
import co.valmera.app.data.model.days.DayV2
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.SchedulerProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class CreateClassPresenter<V : CreateClassView>
@Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable),
    UpdateClassPresenter<V> {

    /**
     * Only buildUpdateClassRequest sends these two times; the add request takes its times from
     * each DayV2 instead.
     */
    private var startTime: String = ""
    private var endTime: String = ""
    /**
     * Both start as null and are sent as subjectId and facultyId. They are set from outside, or
     * picked automatically when a load returns a single entry.
     */
    private var selectedSubject: NameId? = null
    private var selectedFaculty: NameId? = null
    /**
     * Both lists are replaced on every load and reset to empty lists on a load error. The view
     * reads them through the getters after showSubjects/showFaculties or showLoadError.
     */
    private var faculties: ArrayList<NameId> = ArrayList()
    private var subjects: ArrayList<NameId> = ArrayList()

    override fun getEndTime(): String = endTime

    override fun getStartTime(): String = startTime

    override fun setStartTime(start: String) {
        startTime = start
    }

    override fun setEndTime(end: String) {
        this.endTime = end
    }

    override fun setSelectedSubject(nameId: NameId?) {
        this.selectedSubject = nameId
    }

    override fun setSelectedFaculty(nameId: NameId?) {
        this.selectedFaculty = nameId
    }

    /**
     * Returns the presenter's own list, not a copy.
     */
    override fun getSubjects(): ArrayList<NameId> {
        return subjects
    }

    override fun getSelectedSubject(): NameId? {
        return selectedSubject
    }

    override fun getSelectedFaculty(): NameId? {
        return selectedFaculty
    }

    override fun getFaculties(): ArrayList<NameId> {
        return faculties
    }

    override fun setSubjects(arrayList: ArrayList<NameId>) {
        subjects = arrayList
    }

    override fun setFaculties(arrayList: ArrayList<NameId>) {
        this.faculties = arrayList
    }


    /**
     * Returns before any view call when ViewUtils.isInvalid rejects batchId; otherwise shows
     * loading and then requests the subjects.
     */
    override fun fetchSubjectsForBatch(batchId: Int) {
        if (ViewUtils.isInvalid(batchId)) {
            return
        }

        mvpView.showLoading()

        compositeDisposable.add(
            dataManager.getBatchSubjects(dataManager.accessToken, 0, batchId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onSubjectsLoaded(it) },
                    { onSubjectsError(batchId, it) }
                )
        )
    }

    /**
     * Does nothing if the view left before the response arrived. Example: a batch with one subject
     * and no current choice selects that subject; two subjects, or an earlier choice, leave the
     * selection as it is.
     */
    private fun onSubjectsLoaded(model: NameIdModel?) {
        if (!isViewAttached) {
            return
        }

        mvpView.hideLoading()

        subjects = model!!.data.getList()

        if (subjects.size == 1 && getSelectedSubject() == null) {
            setSelectedSubject(subjects[0])
        }

        mvpView.showSubjects()
    }

    /**
     * Stores the batch id as an Int under PARAM_BATCH with tag GET_SUBJECTS_API, the pair
     * retryApiCall uses to call fetchSubjectsForBatch again. handleApiError gets null when the
     * error is not a RetrofitException.
     */
    private fun onSubjectsError(batchId: Int, e: Throwable) {
        if (!isViewAttached) {
            return
        }


        val bundle = Bundle()
        bundle.putInt(PARAM_BATCH, batchId)
        handleApiError(e as? RetrofitException, bundle, GET_SUBJECTS_API)

        // Emptying the list stops subjects from an earlier batch from showing after a failed load.
        subjects = ArrayList()
        mvpView.showLoadError()
        mvpView.hideLoading()
    }

    /**
     * Faculties are looked up by batch code, not by id, and a null code sends no request.
     */
    override fun loadBatchDetails(batchCode: String?, batchId: Int, batchOwnerName: String) {
        if (batchCode == null) {
            return
        }

        compositeDisposable.add(
            dataManager.getBatchFaculties(dataManager.accessToken, batchCode, 0)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onFacultiesLoaded(it) },
                    { onFacultiesError(batchCode, it) }
                )
        )

    }

    /**
     * Copies the response into a new list, then selects the only faculty when exactly one comes
     * back and none is chosen yet.
     */
    private fun onFacultiesLoaded(model: NameIdModel?) {
        if (!isViewAttached) {
            return
        }

        faculties = ArrayList()
        (faculties as ArrayList<NameId>).addAll(model!!.data.getList())

        if (getSelectedFaculty() == null && faculties.size == 1) {
            setSelectedFaculty(faculties[0])
        }

        mvpView.showFaculties()
    }

    /**
     * PARAM_BATCH holds the batch code here as a String, while the other error handlers store an
     * Int under the same key. retryApiCall reads it back with getString for GET_FACULTIES_API.
     */
    private fun onFacultiesError(batchId: String, e: Throwable) {
        if (!isViewAttached) {
            return
        }

        val bundle = Bundle()
        bundle.putString(PARAM_BATCH, batchId)
        handleApiError(e as? RetrofitException, bundle, GET_FACULTIES_API)

        faculties = ArrayList()
        mvpView.showLoadError()

    }

    /**
     * The request body is built from the current selections before subscribing, so later changes
     * to the subject or faculty do not alter a request already sent.
     */
    override fun addClass(days: ArrayList<DayV2>, batchId: Int) {
        if (ViewUtils.isInvalid(batchId)) {
            return
        }

        mvpView.showLoading()

        compositeDisposable.add(
            dataManager.addBatchClass(dataManager.accessToken, buildAddClassRequest(batchId, days))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onClassAdded(it) },
                    { onAddClassError(days, batchId, it) }
                )
        )

    }

    private fun onClassAdded(model: BaseResponseModel) {
        if (!isViewAttached) {
            return
        }

        mvpView.hideLoading()
        mvpView.showClassAdded()
        mvpView.onApiSuccess()
    }

    /**
     * The day list goes into the bundle as Serializable so that retryApiCall can resend the same
     * timings.
     */
    private fun onAddClassError(days: ArrayList<DayV2>, batchId: Int, e: Throwable) {
        if (!isViewAttached) {
            return
        }

        val bundle = Bundle()
        bundle.putSerializable(PARAM_TIMINGS, days)
        bundle.putInt(PARAM_BATCH, batchId)
        handleApiError(e as? RetrofitException, bundle, ADD_CLASS_API)

        mvpView.hideLoading()
    }

    /**
     * Example: batchId 7 with one day whose dayNumber is 1 and which has two timings gives
     * {"batchId":7,"subjectId":…,"facultyId":…,"timings":[{"day":1,"classTimings":[{"start":…,"end":…},{"start":…,"end":…}]}]}.
     * With no selection, Gson writes subjectId or facultyId as null.
     */
    private fun buildAddClassRequest(batchId: Int, list: ArrayList<DayV2>): JsonObject {
        val jsonObject = JsonObject()

        jsonObject.addProperty("batchId", batchId)
        jsonObject.addProperty("subjectId", selectedSubject?.id)
        jsonObject.addProperty("facultyId", selectedFaculty?.id)

        val days = JsonArray()

        list.forEach {
            val day = JsonObject()
            val timings = JsonArray()
            for (item in it.timingList) {
                val timing = JsonObject()
                timing.addProperty("start", item.dayStartTime)
                timing.addProperty("end", item.dayEndTime)

                timings.add(timing)
            }

            day.addProperty("day", it.dayNumber)
            day.add("classTimings", timings)

            days.add(day)
        }

        jsonObject.add("timings", days)

        return jsonObject
    }

    /**
     * Both ids must pass the ViewUtils.isInvalid check before loading is shown or a request is
     * sent.
     */
    override fun updateClass(classId: Int, batchId: Int) {
        if (ViewUtils.isInvalid(classId) || ViewUtils.isInvalid(batchId)) {
            return
        }

        mvpView.showLoading()

        compositeDisposable.add(
            dataManager.updateBatchClass(dataManager.accessToken, buildUpdateClassRequest(classId, batchId))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onClassUpdated(it) },
                    { onUpdateClassError(classId, batchId, it) }
                )
        )
    }

    private fun onClassUpdated(model: BaseResponseModel) {
        if (!isViewAttached) {
            return
        }

        mvpView.hideLoading()
        mvpView.showClassUpdated()
        mvpView.onApiSuccess()
    }

    private fun onUpdateClassError(classId: Int, batchId: Int, e: Throwable) {
        if (!isViewAttached) {
            return
        }

        val bundle = Bundle()
        bundle.putInt(PARAM_CLASS, classId)
        bundle.putInt(PARAM_BATCH, batchId)
        handleApiError(e as? RetrofitException, bundle, UPDATE_CLASS_API)

        mvpView.hideLoading()
    }

    /**
     * startTime and endTime are sent as they are held, which is empty strings if they were never
     * set.
     */
    private fun buildUpdateClassRequest(classId: Int, batchId: Int): JsonObject {
        val jsonObject = JsonObject()

        jsonObject.addProperty("classId", classId)
        jsonObject.addProperty("batchId", batchId)
        jsonObject.addProperty("subjectId", selectedSubject?.id)
        jsonObject.addProperty("facultyId", selectedFaculty?.id)
        jsonObject.addProperty("startTime", startTime)
        jsonObject.addProperty("endTime", endTime)

        return jsonObject
    }

    // Repeats a failed API call with the parameters stored in the bundle when it failed.
    override fun retryApiCall(bundle: Bundle?, from: String?) {
        if (from == null) {
            return
        }

        when (from) {
            // If the bundle itself is null, the INVALID id is passed on, and the called method's
            // ViewUtils.isInvalid check receives it.
            GET_SUBJECTS_API -> fetchSubjectsForBatch(bundle?.getInt(PARAM_BATCH) ?: AppConstants.IdStatus.INVALID.value)

            // The -1 and "" fill batchId and batchOwnerName, which the faculties request does not
            // send.
            GET_FACULTIES_API -> loadBatchDetails(bundle?.getString(PARAM_BATCH), -1, "")

            ADD_CLASS_API -> {
                // The safe cast gives an empty list when the bundle or the entry is missing, so
                // addClass then sends an empty timings array.
                val list = (bundle?.getSerializable(PARAM_TIMINGS) as? ArrayList<DayV2>) ?: arrayListOf()
                addClass(list, bundle?.getInt(PARAM_BATCH) ?: AppConstants.IdStatus.INVALID.value)
            }

            UPDATE_CLASS_API -> updateClass(
                bundle?.getInt(PARAM_CLASS) ?: AppConstants.IdStatus.INVALID.value,
                bundle?.getInt(PARAM_BATCH) ?: AppConstants.IdStatus.INVALID.value
            )
        }
    }

    /**
     * Tags name the call that failed, and PARAM keys name the bundle entries. Each error handler
     * and retryApiCall must use the same tag and key pairs.
     */
    companion object {
        const val GET_SUBJECTS_API = "Get_Subjects_API"
        const val GET_FACULTIES_API = "GET_BATCH_FACULTIES_API"
        const val ADD_CLASS_API = "ADD_CLASS_API"
        const val UPDATE_CLASS_API = "UPDATE_CLASS_API"
        const val PARAM_BATCH = "PARAM_BATCH"
        const val PARAM_TIMINGS = "PARAM_TIMINGS"
        const val PARAM_CLASS = "PARAM_CLASS"
    }
}

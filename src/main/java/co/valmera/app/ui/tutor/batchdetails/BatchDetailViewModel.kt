/*
 * Holds the batch detail screen's state in three LiveData streams of Resource: batch detail, tab
 * order and survey hash. Each fetch that passes its input check first sets loading, sends its
 * request on the io scheduler, posts success or error on the ui scheduler, and keeps the
 * subscription in compositeDisposable. fetchSurveyHash may instead route a deeplink through
 * DeeplinkRouter and leave its LiveData at loading. Error handling and organization settings come
 * from the BaseViewDelegate, which is delegated to base. The remaining methods are synchronous
 * helpers over given data or stored settings.
 */
package co.valmera.app.ui.tutor.batchdetails

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.batch.overview.Timing
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings
import co.valmera.app.data.model.days.Day
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BaseViewDelegate
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Resource
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DeeplinkRouter
import co.valmera.app.utils.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class BatchDetailViewModel @Inject constructor(
    private val dataManager: DataManager, private val compositeDisposable: CompositeDisposable, private val schedulerProvider: SchedulerProvider,
    private val base: BaseViewModel
) : ViewModel(), BaseViewDelegate by base {

    /**
     * These streams are exposed to observers read-only through the getters below.
     */
    private val batchDetailLiveData = MutableLiveData<Resource<BatchList>>()
    private val tabsOrderLiveData = MutableLiveData<Resource<BatchTabsOrderSettings>>()
    private val surveyHashLiveData = MutableLiveData<Resource<String>>()

    fun  getDataManager() = dataManager

    fun getBase() = base

    fun fetchBatchDetail(code: String?) {

        // A null or empty code posts an error at once, with no loading state and no request.
        if (code.isNullOrEmpty()) {
            batchDetailLiveData.value = Resource.error(Error("Error Occurred"));
            return
        }

        batchDetailLiveData.value = Resource.loading()

        compositeDisposable.add(dataManager.getBatchDetail(dataManager.accessToken, code)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                // A response with null data counts as an error, not as an empty success.
                if (it.data != null) {
                    batchDetailLiveData.value = Resource.success(it.data!!)
                } else {
                    batchDetailLiveData.value = Resource.error(Error("Error Occurred"))
                }
            }, {
                // The throwable is not put into the Resource; it goes only to handleError, with
                // the code stored under EXTRA_BATCH_CODE.
                batchDetailLiveData.value = Resource.error(null as Error?)
                val bundle = Bundle()
                bundle.putString("EXTRA_BATCH_CODE", code)
                handleError(it as? RetrofitException, bundle, API_BATCH_DETAIL)
            }))
    }

    fun getBatchDetailLiveData(): LiveData<Resource<BatchList>> {
        return batchDetailLiveData
    }

    fun getTabsOrderLiveData(): LiveData<Resource<BatchTabsOrderSettings>> {
        return tabsOrderLiveData
    }

    fun getSurveyHashLiveData(): LiveData<Resource<String>> {
        return surveyHashLiveData
    }

    /**
     * Keeps the selected days in list order and turns each into a Timing of day number, start time
     * and end time. For example, a week with only days 2 and 5 selected gives two timings, for day
     * 2 and day 5. If Day.getSelectedDaysCount reports zero, the loop is skipped and the list is
     * empty.
     */
    fun buildTimings(data: ArrayList<Day>): ArrayList<Timing> {
        val timings = ArrayList<Timing>()
        if (Day.getSelectedDaysCount(data) > 0) {
            for (d in data)
                if (d.isSelected) {
                    val timing = Timing(d.dayNumber, d.dayStartTime, d.dayEndTime)
                    timings.add(timing)
                }
        }

        return timings
    }

    fun isCurrentTutor(id: Int?): Boolean {
        // A null id is never the current tutor.
        val tutorId = id ?: return false
        return tutorId == dataManager.getTutorId()
    }

    fun hasResourcesFeature() : Boolean {
        // Without organization details, the feature counts as off.
        val organizationDetails = getOrganizationDetails() ?: return false
        return organizationDetails.isResourcesFeature == AppConstants.YesNo.YES.value
    }

    fun fetchTabsOrder(trainerCode: String?) {

        if (trainerCode.isNullOrEmpty()) {
            tabsOrderLiveData.value = Resource.error(Error("Error Occurred"));
            return
        }

        tabsOrderLiveData.value = Resource.loading()

        compositeDisposable.add(dataManager.getTabsOrder(dataManager.accessToken, trainerCode)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                // Follows the same loading, success and error sequence as fetchBatchDetail.
                if (it != null) {
                    tabsOrderLiveData.value = Resource.success(it)
                } else {
                    tabsOrderLiveData.value = Resource.error(Error("Error Occurred"))
                }
            }, {
                tabsOrderLiveData.value = Resource.error(null as Error?)
                val bundle = Bundle()
                bundle.putString("BATCH_TABS", trainerCode)
                // The error is reported under the API_BATCH_DETAIL tag, with the trainer code
                // under the BATCH_TABS key.
                handleError(it as? RetrofitException, bundle, API_BATCH_DETAIL)
            }))

    }

    fun fetchSurveyHash(batchId: String?) {
        // Unlike the other fetches, an empty id posts nothing, so observers keep their last value.
        if (batchId.isNullOrEmpty()) {
            return;
        }

        surveyHashLiveData.value = Resource.loading();
        val token = dataManager.accessToken
        // orgCode is null when no organization details are saved, and it is passed to the request
        // as it is.
        val organizationDetails = getSavedOrganizationDetails()
        val orgCode = organizationDetails?.orgCode

        compositeDisposable.add(
            dataManager.getSurveyHash(token, orgCode, "BATCH", batchId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (it.data != null) {
                        try {
                            // A positive type routes a deeplink, but only while a context exists,
                            // and type 0 posts the hash. When context is null and type is
                            // positive, neither branch runs and the LiveData stays at loading.
                            if (ValmeraApplication.context != null && it.data.type > 0) {
                                // The flag is cleared before any routing, so only the first
                                // positive response after it is set can open a deeplink.
                                if (ValmeraApplication.surveyCheckPending) {
                                    ValmeraApplication.surveyCheckPending = false
                                    // Skip a type 1 deeplink whose hash was already handled
                                    if (it.data.type == 1 && dataManager.getDeeplinkHash(2) == it.data.deeplinkHash) {
                                        return@subscribe
                                    }
                                    // The hash is saved under key 2, the same key the check above
                                    // reads on the next response.
                                    dataManager.saveDeeplinkHash(it.data.deeplinkHash, 2)
                                    DeeplinkRouter.handleDeeplink(
                                        ValmeraApplication.context,
                                        it.data.deeplink,
                                        dataManager.getUserId()
                                    )
                                }
                            } else if (it.data.type == 0) {
                                surveyHashLiveData.value = Resource.success(it.data.surveyHash)
                            }
                        } catch (e: Exception) {
                            // Any exception in routing or posting is printed and then dropped, so
                            // the LiveData may stay at loading.
                            e.printStackTrace()
                        }
                    }
                }, { handleError(it as? RetrofitException, null, API_BATCH_DETAIL) })
        );
    }

    fun isFeatureAllowed(featureId: String?): Boolean {
        // A null id becomes an empty string before base looks up the setting.
        return base.isSettingOn(featureId ?: "")
    }

    companion object {
        private const val API_BATCH_DETAIL = "API_BATCH_DETAIL"
    }
}

/*
 * Saves edited profile fields to the server. onUploadComplete turns the list of field models into
 * a JSON request with buildRequestJson, sends it through DataManager.updateFields, and sends the
 * outcome back to the attached EditUserProfileView. The loading indicator is shown before the
 * request and hidden on both success and failure.
 */
package co.valmera.app.ui.common.edituserprofile

import android.os.Bundle
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.studentprofile.info.InfoItemModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.SchedulerProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class EditUserProfilePresenterImpl<V : EditUserProfileView> @Inject constructor(dataManager: DataManager,
                                                                             schedulerProvider: SchedulerProvider,
                                                                             compositeDisposable: CompositeDisposable)
    : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), EditUserProfilePresenter<V> {

    override fun onUploadComplete(userId: Int, subSections: ArrayList<InfoItemModel>) {

        getView().showLoading()
        // The request carries both the logged-in id from dataManager and the userId being edited.
        // It runs on the io scheduler, and results are delivered on the ui scheduler.
        getCompositeDisposable().add(dataManager.updateFields(dataManager.getUserId(), userId, buildRequestJson(subSections))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({
                    // The view may have detached while the request was running, so both handlers
                    // return without touching it.
                    if (!isViewAttached) {
                        return@subscribe
                    }
                    getView().onProfileSaved(it)
                    getView().hideLoading()
                }, {
                    if (!isViewAttached) {
                        return@subscribe
                    }
                    getView().hideLoading()
                    // Errors that are not a RetrofitException, or that have code 406, only hide
                    // the loading indicator and are not passed to handleError.
                    if (it is RetrofitException && it.errorCode != 406) {
                        val bundle = Bundle()
                        bundle.putInt("PARAM_USER_ID", userId)
                        handleError(it, bundle, "API_UPDATE_FIELDS")
                    }
                }))
    }

    // Only editable fields are sent back to the server
    private fun buildRequestJson(subSectionMap: ArrayList<InfoItemModel>): JsonObject {
        // The request shape is {"studentDetails": [ {orgId, sectionId, subSectionId, isActive,
        // value, key}, … ]}. If no field is editable, the array is sent empty.
        val topJson = JsonObject()
        val studentJsonArray = JsonArray()
        subSectionMap.filter { it.isValueEditable == 1 }.forEach {
            val studentJson = JsonObject()
            studentJson.addProperty("orgId", it.orgId)
            studentJson.addProperty("sectionId", it.sectionId)
            studentJson.addProperty("subSectionId", it.subSectionId)
            studentJson.addProperty("isActive", it.isActive)
            studentJson.addProperty("value", it.value)
            studentJson.addProperty("key", it.key)
            studentJsonArray.add(studentJson)
        }

        topJson.add("studentDetails", studentJsonArray)
        return topJson
    }
}

/*
 * Loads and saves a batch's tab order for a view. Each call fetches the organisation id from the
 * data manager, runs the request on the io scheduler and delivers the result on the ui scheduler.
 * A public call shows progress first. Its success or error callback hides progress only if the
 * view is still attached, then shows the tabs, asks for a refresh, or passes the error to
 * handleError. Each subscription is added to the composite disposable.
 */
package co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.SchedulerProvider
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class BatchTabsSettingsPresenterImpl<V : BatchTabsSettingsView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), BatchTabsSettingsPresenter<V> {

    /**
     * Sends the JSON tab body with the batch code; on success the view is asked to refresh rather
     * than given data.
     */
    override fun saveTabs(jsonTabsObject: JsonObject, batchCode: String) {
        view.showProgress()
        val disposable =
            dataManager.saveBatchTabs(dataManager.getOrgId(), jsonTabsObject, batchCode)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ this.onSaveSuccess(it) }, { this.onSaveError(it) })

        disposables.add(disposable)
    }

    private fun onSaveSuccess(baseResponseModel: BaseResponseModel) {
        // The view may have detached while the request ran, so it is touched only when still
        // attached.
        if (isViewAttached) {
            view.hideProgress()
            view.promptRefresh()
        }
    }

    private fun onSaveError(e: Throwable) {
        if (!isViewAttached) {
            return
        }
        view.hideProgress()
        // A throwable that is not a RetrofitException becomes null through the safe cast before
        // reaching handleError; the tag matches the one used for load errors.
        handleError(e as? RetrofitException, null, "API_GET_ONLINE_COURSES")
    }

    override fun loadTabs(batchCode: String) {
        view.showProgress()
        val disposable =
            dataManager.getBatchTabsOrder(dataManager.getOrgId(), batchCode)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ this.onTabsOrderLoaded(it) }, { this.onTabsOrderError(it) })

        disposables.add(disposable)
    }

    /**
     * The loaded settings are handed to the view unchanged.
     */
    private fun onTabsOrderLoaded(batchTabsOrderSettings: BatchTabsOrderSettings) {
        if (isViewAttached) {
            view.hideProgress()
            view.showTabsOrder(batchTabsOrderSettings)
        }
    }

    private fun onTabsOrderError(e: Throwable) {
        if (!isViewAttached) {
            return
        }
        view.hideProgress()
        handleError(e as? RetrofitException, null, "API_GET_ONLINE_COURSES")
    }
}

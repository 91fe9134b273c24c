/*
 * Loads batch details and tab-order settings with Rx, fetching on the io scheduler and delivering
 * on the ui scheduler, then pushes the results to the attached view. The callbacks live in the
 * companion and receive the presenter explicitly. Each callback first drops the result if the view
 * has detached, then hides the loading indicator. Failures pack the batch code and a request code
 * into a Bundle for handleApiError, and retryApi reads both back to repeat the matching fetch.
 */
package co.valmera.app.ui.student.batchdetails

import android.os.Bundle

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.batch.list.BatchDetailResponseModel
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.utils.Schedulers.SchedulerProvider

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class BatchDetailPresenter <V : BatchDetailMvpView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), BatchDetailMvpPresenter<V> {

    override fun fetchBatchDetail(batchCode: String) {
        // Both fetches share one loading indicator, so when both run together the first to finish
        // hides it.
        mvpView.showLoading()
        compositeDisposable.add(
            dataManager.getBatchDetail(
                dataManager.orgCode,
                batchCode,
                if (dataManager.orgId == -1) null else dataManager.orgId
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onBatchDetailSuccess(this, it) },
                    { onBatchDetailError(this, batchCode, it) }
                )
        )
    }

    override fun fetchTabSettings(batchCode: String) {
        mvpView.showLoading()
        compositeDisposable.add(
            dataManager.getBatchTabsOrderSettings(dataManager.orgCode, batchCode)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onTabSettingsSuccess(this, it) },
                    { onTabSettingsError(this, batchCode, it) }
                )
        )
    }

    override fun isResourcesFeatureEnabled(): Boolean {
        // Returns false when organizationDetails is null; otherwise ViewUtils.isFeatureEnabled
        // decides from the flag.
        return organizationDetails?.let { ViewUtils.isFeatureEnabled(it.isResourcesFeature) } ?: false
    }


    companion object {
        private fun <V : BatchDetailMvpView> onBatchDetailSuccess(
            presenter: BatchDetailPresenter<V>,
            model: BatchDetailResponseModel<co.valmera.app.data.model.batch.list.BatchList>
        ) {
            // Skips view updates when the view detached while the request was in flight.
            if (!presenter.isViewAttached) return
            presenter.mvpView.hideLoading()
            if (model.data != null && model != null) {
                model.data?.let { presenter.mvpView.showBatchData(it) }
            }
        }

        private fun <V : BatchDetailMvpView> onBatchDetailError(
            presenter: BatchDetailPresenter<V>,
            batchCode: String,
            e: Throwable
        ) {
            if (!presenter.isViewAttached) return
            presenter.mvpView.hideLoading()
            val bundle = Bundle()
            bundle.putString("PARAM_BATCH_CODE", batchCode)
            // Errors that are not a RetrofitException reach handleApiError as null through the as?
            // cast.
            presenter.handleApiError(e as? RetrofitException, bundle, "API_BATCH_DETAIL")
        }

        private fun <V : BatchDetailMvpView> onTabSettingsSuccess(
            presenter: BatchDetailPresenter<V>,
            settings: BatchTabsOrderSettings
        ) {
            if (!presenter.isViewAttached) return
            presenter.mvpView.hideLoading()
            settings?.let { presenter.mvpView.showTabSettings(it) }
        }

        private fun <V : BatchDetailMvpView> onTabSettingsError(
            presenter: BatchDetailPresenter<V>,
            batchCode: String,
            e: Throwable
        ) {
            if (!presenter.isViewAttached) return
            presenter.mvpView.hideLoading()
            val bundle = Bundle()
            bundle.putString("PARAM_BATCH_CODE", batchCode)
            presenter.handleApiError(e as? RetrofitException, bundle, "API_TAB_SETTINGS")
        }
    }

    /**
     * Request codes must match the strings used in the error callbacks; an unknown code or a
     * missing batch code does nothing.
     */
    override fun retryApi(bundle: Bundle?, requestCode: String?) {
        if (requestCode == "API_TAB_SETTINGS") {
            bundle?.getString("PARAM_BATCH_CODE")?.let { fetchTabSettings(it) }
        }
        // This check runs independently of the first one, though a single request code can match
        // only one of them.
        if (requestCode == "API_BATCH_DETAIL") {
            bundle?.let {
                if (it.containsKey("PARAM_BATCH_CODE")) {
                    it.getString("PARAM_BATCH_CODE")?.let { batchCode -> fetchBatchDetail(batchCode) }
                }
            }
        }
    }
}

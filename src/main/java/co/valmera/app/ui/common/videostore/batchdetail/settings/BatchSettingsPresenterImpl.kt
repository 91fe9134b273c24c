/*
 * Sends a batch deletion request with the stored access token on the io scheduler and reports the
 * outcome to the view on the ui scheduler. Success and failure both hide the loading indicator.
 * Failure passes a message to showError, while success passes null, which the view treats as the
 * signal that deletion finished. Both callbacks return early once the view has detached.
 */
package co.valmera.app.ui.common.videostore.batchdetail.settings

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class BatchSettingsPresenterImpl<V : BatchSettingsView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), BatchSettingsPresenter<V> {

    override fun deleteBatch(batchCode: String) {
        mvpView.showLoading()
        disposables.add(
            dataManager.deleteBatch(dataManager.accessToken, batchCode)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    onDeleteSuccess(it)
                }, {
                    onDeleteError(it)
                })
        )
    }

    private fun onDeleteError(throwable: Throwable) {
        if (!isViewAttached) {
            return
        }

        mvpView.hideLoading()

        // A RetrofitException supplies its own errorMessage; any other throwable, or a missing
        // errorMessage, falls back to the generic text.
        val errorMessage: String = (throwable as? RetrofitException)?.errorMessage ?: run {
            "Some error occurred"
        }

        mvpView.showError(errorMessage)
    }

    private fun onDeleteSuccess(baseResponse: BaseResponseModel) {
        if (!isViewAttached) {
            return
        }

        mvpView.hideLoading()

        // Null here means success, not an error: the view closes itself when it receives null.
        mvpView.showError(null)
    }

}

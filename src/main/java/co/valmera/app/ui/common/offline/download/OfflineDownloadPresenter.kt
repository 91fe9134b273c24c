/*
 * Connects the offline downloads view to the offline videos stored through DataManager.
 * loadOfflineVideos shows loading, reads the videos on the io scheduler and handles the result on
 * the ui scheduler. Only while a view is still attached does it hide loading and pass the list to
 * showVideos. deleteVideo removes a record and then reloads the whole list, and markVideoForUpdate
 * writes the current UTC time and the NO flag for one video.
 */
package co.valmera.app.ui.common.offline.download

import co.valmera.app.data.DataManager
import co.valmera.app.data.db.offlinePlayer.OfflineContent
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.AppConstants.YesNo
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class OfflineDownloadPresenter<V : OfflineDownloadMvpView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable),
    OfflineDownloadMvpPresenter<V> {

    override fun deleteVideo(id: String) {
        getDataManager().deleteOfflineVideo(id)
        loadOfflineVideos()
    }

    override fun loadOfflineVideos() {
        val view = getMvpView() as OfflineDownloadMvpView
        view.showLoading()

        // The subscription is kept in the shared CompositeDisposable rather than held here.
        getCompositeDisposable().add(
            getDataManager().getOfflineVideos()

                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({ resList ->
                    run {
                        if (isViewAttached()) {
                            getMvpView().hideLoading()
                            getMvpView().showVideos(resList as ArrayList<OfflineContent>)

                        }
                    }
                }, { err ->
                    run {
                        // On error only the loading indicator is cleared, and the view receives no
                        // list.
                        if (isViewAttached()) {
                            getMvpView().hideLoading()
                            (err as? RetrofitException)?.errorCode
                        }

                    }
                })
        )
    }

    override fun markVideoForUpdate(content: OfflineContent) {
        getDataManager().updateOfflineVideo(content.id, DateUtils.getCurrentTimeInUtc("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), YesNo.NO.getValue())
    }
}

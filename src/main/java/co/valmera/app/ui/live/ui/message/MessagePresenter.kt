/*
 * Serves the message screen from DataManager: it checks the stored login mode, and it passes the
 * stored user id to an attached view as text.
 */
package co.valmera.app.ui.live.ui.message

import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class MessagePresenter<V : MessageMvpView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), MessageMvpPresenter<V> {

    override fun isLoggedIn(): Boolean {
        // True only when the stored mode equals the logged-in type, so any other or unset mode
        // gives false.
        return dataManager.loginMode == AppConstants.LoginMode.MODE_LOGGED_IN.type
    }

    override fun sendUserIdToView() {
        // Does nothing when no view is attached or the stored id is null; otherwise the id is sent
        // as text, for example 42 becomes "42".
        if(isViewAttached){
            dataManager.userId?.let {
                getMvpView()!!.displayUserId(it.toString())
            }
        }
    }

}

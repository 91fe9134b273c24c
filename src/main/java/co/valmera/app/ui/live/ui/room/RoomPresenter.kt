/*
 * Gives the room screen one call, fetchProfileTabs, which asks DataManager for a user's profile
 * tabs using the stored access token. It returns the Observable as is and leaves subscribing,
 * threading and disposal to the caller.
 */
package co.valmera.app.ui.live.ui.room

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.studentprofile.TabsResponseModel
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.Schedulers.SchedulerProvider
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/** Who a participant of the live room is: the name and picture of their profile. */
class RoomPresenter<V : RoomView> @Inject constructor(dataManager: DataManager,
                                                     schedulerProvider: SchedulerProvider,
                                                     compositeDisposable: CompositeDisposable) :
        BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    fun fetchProfileTabs(userId: Int): Observable<TabsResponseModel> = dataManager.getProfileTabs(dataManager.accessToken, userId)
}

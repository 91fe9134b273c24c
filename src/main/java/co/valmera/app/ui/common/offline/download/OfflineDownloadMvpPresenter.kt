/*
 * Presenter contract for the offline downloads screen: load stored videos, mark one for update,
 * delete one by id.
 */
package co.valmera.app.ui.common.offline.download

import co.valmera.app.data.db.offlinePlayer.OfflineContent
import co.valmera.app.ui.base.MvpPresenter2

interface OfflineDownloadMvpPresenter<V : OfflineDownloadMvpView> : MvpPresenter2<V> {

    fun loadOfflineVideos()

    fun markVideoForUpdate(content: OfflineContent)

    fun deleteVideo(id: String)

}

/*
 * View contract that receives the loaded offline videos to display.
 */
package co.valmera.app.ui.common.offline.download

import co.valmera.app.data.db.offlinePlayer.OfflineContent
import co.valmera.app.ui.base.MvpView

interface OfflineDownloadMvpView : MvpView {

    fun showVideos(videos: ArrayList<OfflineContent>)

}

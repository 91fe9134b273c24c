/*
 * Callbacks the player presenter drives on its view: video details after a fetch, updated
 * subscriber data, and two error paths, one with a server message and one generic.
 */
package co.valmera.app.ui.common.jwplayer

import co.valmera.app.data.model.jwplayer.JWVideoData
import co.valmera.app.data.model.jwplayer.UpdatedResponseData
import co.valmera.app.ui.base.MvpView

interface JWPlayerMvpView : MvpView {

    fun showGenericError()

    fun showVideoDetails(jwVideoDetails: JWVideoData.JWVideoDetails?)

    fun showUpdatedData(updatedResponseData: UpdatedResponseData?)

    fun showErrorMessage(errorMessage: String?)
}

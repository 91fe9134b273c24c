/*
 * Callbacks that LiveClassPresenter makes on the ui scheduler after hiding the loader, one per
 * request. Agora results (LiveSessionResponse, CreateLiveSessionResponseModel) and OpenVidu
 * results (ExistingData, CreateData) each have their own method.
 */
package co.valmera.app.ui.common.liveClasses

import co.valmera.app.data.model.liveClasses.CreateLiveSessionResponseModel
import co.valmera.app.data.model.liveClasses.LiveDataResponseModel
import co.valmera.app.data.model.liveClasses.LiveSessionResponse
import co.valmera.app.data.model.openvidu.createSessionRM.CreateData
import co.valmera.app.data.model.openvidu.getExistingSession.ExistingData
import co.valmera.app.ui.base.MvpView

/** The live-class scheduling screen, as LiveClassPresenter reports to it. */
interface LiveClassView : MvpView {
    fun onLiveDataResponse(response: LiveDataResponseModel)
    fun onLiveSessionResponse(response: LiveSessionResponse)
    fun onExistingSessionResponse(response: ExistingData)
    fun onCreateSessionResponse(response: CreateLiveSessionResponseModel)
    fun onCreateDataResponse(response: CreateData)
    /**
     * Called after a delete on either backend succeeds; no result is passed.
     */
    fun onLiveClassDeleted()
}

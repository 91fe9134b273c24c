/*
 * The callbacks SmsRechargePresenter drives: detail results for SMS and for live streams, and a
 * success call for each kind of recharge; loading and errors come through MvpView.
 */
package co.valmera.app.ui.tutor.smsrecharge

import co.valmera.app.data.model.liveClasses.LiveStreamResponseModel
import co.valmera.app.data.model.sms.SmsDetailsModel
import co.valmera.app.ui.base.MvpView

/** The recharge screen, as its presenter sees it. */
interface SmsRechargeView : MvpView {

    fun showSmsDetails(smsDetails: SmsDetailsModel.SmsDetailsData?)

    fun showLiveStreamDetails(liveStreamData: LiveStreamResponseModel)

    fun onSmsRechargeSuccess()

    fun onLiveRechargeSuccess()
}

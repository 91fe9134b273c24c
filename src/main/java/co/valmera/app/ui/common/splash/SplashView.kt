package co.valmera.app.ui.common.splash

import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.ui.base.MvpView

/**
 * View side of the splash screen: supplies the request's country and time zone, and receives the
 * settings or a login redirect.
 */
interface SplashView : MvpView {
    fun getDeviceCountry(): String
    fun getTimeZoneId(): String

    fun onOrgSettingsLoaded(data: OrgSettingsResponse.OrgSettings?)

    fun openLoginActivity(loginType : Int = 0)
}

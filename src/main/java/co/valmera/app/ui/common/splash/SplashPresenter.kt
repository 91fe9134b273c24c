package co.valmera.app.ui.common.splash

import co.valmera.app.ui.base.MvpPresenter2

/**
 * Splash presenter contract: loads org settings by id and code and reports login state.
 */
interface SplashPresenter<V : SplashView> : MvpPresenter2<V> {
    fun loadOrgSettings(
        orgId: Int,
        orgCode: String
    )

    fun isLoggedIn():Boolean
}

/*
 * Presenter contract that adds one landing-data load to MvpPresenter2.
 */
package co.valmera.app.ui.common.notifications.landing

import co.valmera.app.ui.base.MvpPresenter2

interface LandingPresenter<V : LandingView> : MvpPresenter2<V> {

    fun fetchLandingData()

}

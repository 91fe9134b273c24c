/*
 * Contract for the about-us presenter: MvpPresenter2 plus a token getter.
 */
package co.valmera.app.ui.common.aboutus

import co.valmera.app.ui.base.MvpPresenter2
import co.valmera.app.ui.base.MvpView

interface AboutUsPresenterContract<V : MvpView> : MvpPresenter2<V> {

    fun getToken() : String
}

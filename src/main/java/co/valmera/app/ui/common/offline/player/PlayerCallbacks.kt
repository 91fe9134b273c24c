/*
 * A view contract only: the presenter turns the screen's watch timer on and off and can reach the
 * screen's base presenter, which may be null.
 */
package co.valmera.app.ui.common.offline.player

import co.valmera.app.ui.base.MvpPresenter
import co.valmera.app.ui.base.MvpView

/**
 * What a player presenter asks of the online player's screen.
 */
interface PlayerCallbacks : MvpView {

    /** Counts watch time while running. */
    fun setTimerRunning(isRunning: Boolean)

    fun getBasePresenter(): MvpPresenter<*>?
}

/*
 * Lets other code reach a screen's BaseViewModel as baseConfig; null means the screen has none.
 */
package co.valmera.app.ui.base

/** A screen whose BaseViewModel stands under the name baseConfig (the bundle purchase's name for it). */
interface BaseConfigOwner {
    val baseConfig: BaseViewModel?
}

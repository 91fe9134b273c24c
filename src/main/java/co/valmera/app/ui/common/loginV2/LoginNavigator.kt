/*
 * Navigation callback whose proceed() simply forwards to onContinue().
 */
package co.valmera.app.ui.common.loginV2

interface LoginNavigator {
    fun onContinue()
    fun proceed() {
        onContinue()
    }
}

/*
 * Deeplink screen names matched against the lowercased deeplink paramOne.
 */
package co.valmera.app.ui.base

enum class DeeplinkScreen(val alias: String) {
    SIGNUP("signup")
}

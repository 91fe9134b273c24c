/*
 * Carried as the success data of SignUpViewModel's view state.
 */
package co.valmera.app.ui.common.signup

/** Where SignUpActivityV2 goes after a registration request: verify the number again, or the user's home. */
enum class SignUpNextStep {
    OPEN_OTP, OPEN_HOME
}

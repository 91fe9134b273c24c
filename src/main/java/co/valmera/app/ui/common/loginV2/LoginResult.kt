/*
 * Verification outcome: an access token, or data needed for sign-up.
 */
package co.valmera.app.ui.common.loginV2

sealed class LoginResult {
    class AccessToken(val accessToken: String) : LoginResult()
    class RegistrationResult(val registrationData: RegistrationData) : LoginResult()
}

/*
 * Fetches a test link and refreshes the access token through the data manager, and hands each
 * result to the screen through LiveData. Every request runs on the io scheduler and delivers on
 * the ui scheduler. Each subscription is held in the injected CompositeDisposable, which is
 * disposed once in onCleared. A successful refresh writes the new token and its expiry back into
 * the data manager before tokenLiveData emits it. A failed refresh emits an empty string, and a
 * failed link fetch emits the RetrofitException message.
 */
package co.valmera.app.ui.student.peerchallenge

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.AuthTokenModel
import co.valmera.app.data.model.student.TestLinkModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DeeplinkRouter
import co.valmera.app.utils.SchedulerProvider

import com.google.gson.JsonObject

import io.reactivex.disposables.CompositeDisposable

class PeerChallengeViewModel(val dataManager: DataManager, private val compositeDisposable: CompositeDisposable,
                             private val schedulerProvider: SchedulerProvider) : ViewModel() {
    val testLinkLiveData = MutableLiveData<TestLinkModel>()
    val testLinkErrorLiveData = MutableLiveData<String>()
    val tokenLiveData = MutableLiveData<String>()

    fun getToken(): String? = dataManager.getAccessToken()

    /*
   * Gets test link to load in webview
   * */
    fun fetchTestLink(batchTestId: Int) {
        // The access token is read when the request is built, so a token refreshed earlier is used
        // by later fetches.
        compositeDisposable.add(dataManager.getTestLink(dataManager.getAccessToken(), batchTestId).subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ testLinkModel -> onTestLinkLoaded(testLinkModel) }) { throwable -> onTestLinkFailed(throwable) })
    }

    private fun onTestLinkFailed(throwable: Throwable?) {
        // A throwable that is not a RetrofitException posts null, and the activity then shows its
        // generic error text.
        testLinkErrorLiveData.value = (throwable as? RetrofitException)?.errorMessage
    }

    private fun onTestLinkLoaded(testLinkModel: TestLinkModel) {
        testLinkLiveData.value = testLinkModel
    }

    fun refreshAccessToken(orgId: Int) {
        compositeDisposable.add(dataManager.refreshAccessToken(buildRefreshBody(orgId))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ authTokenResponse -> onTokenRefreshed(authTokenResponse) }) { throwable -> onTokenRefreshFailed(throwable) })
    }

    private fun onTokenRefreshed(authTokenResponse: AuthTokenModel) {
        // The token must be stored first: the hash and the emitted value are both read back from
        // the data manager, not from the response.
        dataManager.setAccessToken(authTokenResponse.authToken.token)
        dataManager.setTokenExpiryTime(authTokenResponse.authToken.tokenExpiryTime)
        dataManager.getAccessToken()?.let { authToken ->
            DeeplinkRouter.setHash(authToken)
        }
        tokenLiveData.value = dataManager.getAccessToken()
    }

    private fun onTokenRefreshFailed(throwable: Throwable) {
        // The activity goes back on any emission, so this empty string still closes the screen.
        tokenLiveData.value = ""
    }

    /**
     * For orgId 7 the body is {"refreshToken": <stored refresh token>, "orgId": 7}.
     */
    fun buildRefreshBody(orgId: Int): JsonObject {
        val refreshToken = dataManager.refreshToken
        val refreshBody = JsonObject()
        refreshBody.addProperty("refreshToken", refreshToken)
        refreshBody.addProperty("orgId", orgId)
        return refreshBody
    }

    fun isLoggedIn(): Boolean{
        return dataManager.getLoginMode() == AppConstants.LoginMode.MODE_LOGGED_IN.type
    }

    override fun onCleared() {
        // Once disposed, the composite no longer holds new work, and anything added to it later is
        // disposed at once.
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.dispose()
        }
        super.onCleared()
    }
}

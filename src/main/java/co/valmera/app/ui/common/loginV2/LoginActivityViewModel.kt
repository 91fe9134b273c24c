/*
 * Forwards every BaseViewDelegate member to base except isStudent. loginAsGuest posts loading and
 * sends only the org id. On success it parses the guest details, stores them through base and the
 * data manager, and then posts success carrying the token. On failure it posts an error with a
 * message and no data, so observers of getGuestLoginState see exactly one outcome per call.
 */
package co.valmera.app.ui.common.loginV2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.login_signup_otp.GuestLoginDetails
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BaseViewDelegate
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Resource
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.Schedulers.SchedulerProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable

/**
 * LoginLandingActivity's view model: the stored session, the org code, and the guest login
 * (v3/guest/login), whose session and guest token are saved before the state turns to success.
 */
class LoginActivityViewModel(
    private val base: BaseViewModel,
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider,
    private val compositeDisposable: CompositeDisposable,
) : ViewModel(), BaseViewDelegate by base {

    /**
     * Holds the guest token on success.
     */
    private val guestLoginState = MutableLiveData<Resource<String>>()

    fun getDataManager(): DataManager = dataManager

    fun getBaseViewModel(): BaseViewModel = base

    fun getGuestLoginState(): LiveData<Resource<String>> = guestLoginState

    /**
     * Only the MODE_LOGGED_IN login mode counts; any other stored mode, a guest's included,
     * returns false.
     */
    fun isLoggedIn(): Boolean = dataManager.getLoginMode() == AppConstants.LoginMode.MODE_LOGGED_IN.type

    /** A guest browses as a student: the landing takes a guest to the student home. */
    override fun isStudent(): Boolean = base.isStudent() || base.isGuest()

    /**
     * Stored under the "org_code" key.
     */
    fun setOrgCode(orgCode: String) = base.saveSetting("org_code", orgCode)

    fun loginAsGuest(orgId: Int) {
        guestLoginState.value = Resource.loading()
        val body = JsonObject().apply { addProperty("orgId", orgId) }
        compositeDisposable.add(
            dataManager.guestLogin(body)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ json ->
                    val details = Gson().fromJson(json.get("data") ?: json, GuestLoginDetails::class.java)
                    // The details come from the response's "data" member, or from the whole object
                    // when that member is absent.
                    base.saveUserLoginDetails(details)
                    base.saveTokens(details)
                    base.saveGuestLoginDetails(details)
                    // The guest token is stored last, just before observers see success.
                    dataManager.setGuestToken(details.token)
                    guestLoginState.value = Resource.success(details.token)
                }, {
                    // A RetrofitException's errorMessage is used whenever it is non-null, even if
                    // it is empty; any other throwable gives its own message.
                    val message = (it as? RetrofitException)?.errorMessage ?: it.message
                    guestLoginState.value = Resource.error(Error(message), null)
                })
        )
    }
}

/*
 * Runs the OTP login flow: it reads or fetches organization settings, sends or resends an OTP by
 * SMS or email, verifies it, and then either stores the logged-in user or returns data for the
 * registration screen. Each request is built as a JsonObject and sent through a DataManager Rx
 * call on the io scheduler, and its outcome is published as a Resource on LiveData on the ui
 * scheduler. otpLiveData carries send and resend state. loginLiveData is shared by verifyOtp and
 * registerUser, so a verification that leads straight into registration reports through the stream
 * the caller already holds. sendOtp or retryOtp should run before a mobile verifyOtp, because they
 * record the country extension that the verify request reuses.
 */
package co.valmera.app.ui.common.loginV2

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.login_signup_otp.GenerateOtp
import co.valmera.app.data.model.login_signup_otp.ParentLoginDetails
import co.valmera.app.data.model.login_signup_otp.StudentLoginDetails
import co.valmera.app.data.model.login_signup_otp.TutorLoginDetails
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.data.network.retrofit.ApiResponse
import co.valmera.app.data.network.retrofit.ApiResponseUtils
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BaseViewDelegate
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.BottomSheetBaseActivityViewModel
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.Schedulers.SchedulerProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Members of BaseViewDelegate are forwarded to base by Kotlin delegation, while the save methods
 * further down call base explicitly.
 */
class LoginV2ViewModel @Inject constructor(
    private val compositeDisposable: CompositeDisposable,
    private val schedulerProvider: SchedulerProvider,
    val base: BaseViewModel,
    private val application: Application,
    val dataManager: DataManager,
    private val guestLoginViewModel: BottomSheetBaseActivityViewModel,
) : ViewModel(),
    BaseViewDelegate by base {

    /**
     * Both OTP methods write here, so a resend replaces the state left by the first send.
     */
    private val otpLiveData = MutableLiveData<Resource<GenerateOtp.GenerateOtpResponse>>()
    val otpLiveDataPublic: LiveData<Resource<GenerateOtp.GenerateOtpResponse>> get() = otpLiveData
    /**
     * A single instance for the life of this view model. verifyOtp returns it, and registerUser
     * writes into it later, so whoever observes verifyOtp's return value also receives the
     * registration outcome.
     */
    private val loginLiveData = MutableLiveData<Resource<LoginResult>>()
    /**
     * Holds the extension from the most recent sendOtp or retryOtp. buildVerifyRequest reads it
     * for mobile verification, so it stays "91" if verifyOtp runs before any send.
     */
    private var otpCountryExt = "91"

    /**
     * Parses the cached JSON again on every call with a new Gson instance. An empty cache gives
     * null, and every caller below then falls back to NO for each flag.
     */
    fun getCachedOrgSettings(): OrgSettingsResponse? {
        val id = dataManager.getCachedOrgSettingsJson()
        return if (ViewUtils.isNotEmpty(id))
            Gson().fromJson(id, OrgSettingsResponse::class.java)
        else
            null
    }

    /**
     * Returns a new LiveData on each call. It starts at loading and receives at most one result:
     * the first emission of the DataManager source, as success when ApiResponseUtils.isSuccess
     * accepts it, otherwise as an error carrying result.error, which is null when result itself is
     * null. Because it assigns value directly, it must be called on the main thread.
     */
    fun fetchOrgSettings(
        countryCode: String,
        timeZone: String,
        orgId: Int = base.orgId,
        orgCode: String = base.orgCode
    ): LiveData<Resource<OrgSettingsResponse>> {
        val mutableLiveData = MutableLiveData<Resource<OrgSettingsResponse>>()
        mutableLiveData.value = Resource.loading()
        val data =
            dataManager.getOrgSettingsLiveData(countryCode, timeZone, orgId, orgCode)
        val observer = object : Observer<ApiResponse<OrgSettingsResponse>> {
            override fun onChanged(result: ApiResponse<OrgSettingsResponse>?) {
                // Removing the observer before handling makes it single-shot, so later emissions
                // of the source cannot overwrite the result.
                data.removeObserver(this)
                if (result != null && ApiResponseUtils.isSuccess(result)) {
                    mutableLiveData.value = Resource.success(result.body)
                } else {
                    mutableLiveData.value = Resource.error(result?.error)
                }
            }
        }
        // observeForever needs no lifecycle owner, and this view model has none. The observer
        // removes itself on its first call.
        data.observeForever(observer)
        return mutableLiveData
    }


    /**
     * Records countryExtension before the request so that a later mobile verifyOtp sends the same
     * extension. Success stores the response's data field. Any failure stores an error with no
     * payload and passes the throwable to handleError as a RetrofitException, or as null when it
     * is of another type.
     */
    fun sendOtp(
        enteredMobileNumberOrEmail: String,
        countryExtension: String,
        orgId: Int,
        viaType: Int,
        retryVoice: Boolean,
    ) {
        otpLiveData.value = Resource.loading()
        otpCountryExt = countryExtension
        // subscribeOn io keeps the network call off the main thread, and observeOn ui lets the
        // callbacks assign LiveData.value, which has to happen on the main thread.
        compositeDisposable.add(
            dataManager.sendOtp(
                buildOtpRequest(
                    enteredMobileNumberOrEmail,
                    countryExtension,
                    orgId,
                    viaType,
                    isRetry = false,
                    retryVoice = retryVoice
                )
            ).subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    otpLiveData.value = Resource.success(it.data)
                }, {
                    otpLiveData.value = Resource.error(error = null)
                    handleError(it as? RetrofitException, null, null)
                })
        )
    }

    /**
     * Follows the same flow as sendOtp but calls dataManager.retryOtp with isRetry set, which is
     * the only case in which retryVoice reaches the request body.
     */
    fun retryOtp(
        enteredMobileNumberOrEmail: String,
        countryExtension: String,
        orgId: Int,
        viaType: Int,
        retryVoice: Boolean,
    ) {
        otpLiveData.value = Resource.loading()
        otpCountryExt = countryExtension
        compositeDisposable.add(
            dataManager.retryOtp(
                buildOtpRequest(
                    enteredMobileNumberOrEmail,
                    countryExtension,
                    orgId,
                    viaType,
                    isRetry = true,
                    retryVoice = retryVoice
                )
            ).subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    otpLiveData.value = Resource.success(it.data)
                }, {
                    otpLiveData.value = Resource.error(error = null)
                    handleError(it as? RetrofitException, null, null)
                })
        )
    }

    /**
     * Example: viaType 0, value "5550100", countryExt "91", orgId 7 and isRetry false give
     * {"countryExt":"91","mobile":"5550100","viaSms":1,"orgId":7}. viaType 1 gives
     * {"email":value,"viaEmail":1,"orgId":7}. Any other viaType adds no contact field, only orgId
     * and, on retry, retryVoice.
     */
    private fun buildOtpRequest(
        value: String,
        countryExt: String,
        orgId: Int,
        viaType: Int,
        isRetry: Boolean,
        retryVoice: Boolean,
    ): JsonObject {
        val body = JsonObject()

        // viaType: 0 = SMS, 1 = email
        if (viaType == 0) {
            body.apply {
                addProperty("countryExt", countryExt)
                addProperty("mobile", value)
                addProperty("viaSms", 1)
            }
        } else if (viaType == 1) {
            body.apply {
                addProperty("email", value)
                addProperty("viaEmail", 1)
            }
        }
        if (isRetry)
            body.addProperty("retryVoice", retryVoice)
        body.addProperty("orgId", orgId)
        return body
    }

    /**
     * Three outcomes reach loginLiveData as success: RegistrationResult with registrationData,
     * AccessToken after the user's details are saved, or, through registerUser, AccessToken once
     * the account is created. Failures other than 404 become an error.
     */
    fun verifyOtp(
        enteredMobileNumberOrEmail: String,
        otp: String,
        type: Int,
        sessionId: Long,
        orgId: Int,
    ): LiveData<Resource<LoginResult>> {
        // hit guest login flow if current role is guest
        if (isGuest()) {
            // Returns the guest view model's LiveData and leaves loginLiveData untouched.
            // getCachedOrgSettings is passed as a function reference so that flow reads the
            // settings itself.
            return guestLoginViewModel.verifyUser(
                enteredMobileNumberOrEmail,
                otp,
                type,
                sessionId,
                orgId,
                ::getCachedOrgSettings
            )
        }

        // Set before subscribing, so the returned LiveData already shows loading when the caller
        // starts observing.
        loginLiveData.value = Resource.loading()
        // Built only when first read, so the org settings are read at that moment. Each flag falls
        // back to NO when the settings or the field are missing; with no cached settings, all five
        // flag arguments are NO. On the 404 path, user and countryResponse stay unset.
        val registrationData by lazy {
            RegistrationData(
                enteredMobileNumberOrEmail,
                otp,
                sessionId,
                getCachedOrgSettings()?.data?.isEmailRequired()
                    ?: AppConstants.YesNo.NO.value,
                getCachedOrgSettings()?.data?.isParentLoginAvailable()
                    ?: AppConstants.YesNo.NO.value,
                type,
                getCachedOrgSettings()?.data?.isRetryViaCallEnabled()
                    ?: AppConstants.YesNo.NO.value,
                getCachedOrgSettings()?.data?.isMobileVerificationRequired()
                    ?: AppConstants.YesNo.NO.value,
                AppConstants.YesNo.NO.value
            )
        }

        compositeDisposable.add(
            dataManager.verifyOtp(
                buildVerifyRequest(enteredMobileNumberOrEmail, otp, type, sessionId, orgId)
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ jsonObject ->

                    val user = UserLoginDetails.parseUser(jsonObject)
                    user?.let {
                        // Reading registrationData here creates it whenever the response parses to
                        // a user, even if the login branch later ignores it.
                        registrationData.user = it
                    }

                    val countryList = UserLoginDetails.parseCountryList(jsonObject)
                    countryList?.let {
                        registrationData.countryResponse = it
                    }

                    // A missing user and any exists value other than YES are treated alike; for
                    // example, exists = NO goes to registration even if signedUp is set.
                    if (user == null || user.exists != AppConstants.YesNo.YES.value) {
                        loginLiveData.value =
                            Resource.success(LoginResult.RegistrationResult(registrationData))
                    } else {
                        // A signed-up user is saved in the same order registerUser uses: common
                        // details, then tokens, then the role-specific record.
                        if (ViewUtils.isSignedUp(user.signedUp)) {
                            val loginDetails =
                                UserLoginDetails.parseUserDetailsV2(jsonObject)
                            saveUserLoginDetails(loginDetails)
                            saveTokens(loginDetails)
                            when {
                                // The casts require parseUserDetailsV2 to return the subclass that
                                // matches user.type. A type outside tutor, student and parent
                                // stores no role-specific record but still publishes the token.
                                loginDetails.user.type == AppConstants.UserRole.TUTOR.value ->
                                    saveTutorLoginDetails(loginDetails as TutorLoginDetails)

                                loginDetails.user.type == AppConstants.UserRole.STUDENT.value ->
                                    saveStudentLoginDetails(loginDetails as StudentLoginDetails)

                                loginDetails.user.type == AppConstants.UserRole.PARENT.value ->
                                    saveParentLoginDetails(loginDetails as ParentLoginDetails)
                            }
                            loginLiveData.value =
                                Resource.success(LoginResult.AccessToken(loginDetails.token))
                        } else {
                            // An existing user who has not signed up is registered at once if the
                            // org does not require email or the user already has one. Otherwise they go to
                            // the registration screen. The country extension is fixed at "91"
                            // here.
                            when {
                                // Null name, mobile and email are sent as empty strings.
                                // registerUser writes its result into loginLiveData, which stays
                                // at loading until then.
                                !ViewUtils.isYes(getCachedOrgSettings()?.data?.isEmailRequired())
                                        || ViewUtils.isNotEmpty(user.email) ->
                                    registerUser(
                                        user.type, user.name ?: "",
                                        "91",
                                        user.mobile ?: "",
                                        user.email ?: "",
                                        otp,
                                        sessionId
                                    )
                                else -> loginLiveData.value =
                                    Resource.success(
                                        LoginResult.RegistrationResult(
                                            registrationData
                                        )
                                    )
                            }
                        }
                    }
                }, {
                    // A throwable that is not a RetrofitException leaves exception null, so it
                    // never matches 404 and takes the error branch.
                    val exception = it as? RetrofitException
                    when {
                        // a 404 sends the user to registration
                        exception?.errorCode == 404 -> loginLiveData.value =
                            Resource.success(
                                LoginResult.RegistrationResult(
                                    registrationData
                                )
                            )

                        else -> {
                            // The error Resource carries no payload, so details reach the user
                            // only through handleError.
                            loginLiveData.value = Resource.error(error = null)
                            handleError(exception, null, null)
                        }
                    }
                })
        )
        // Returned while the request is still running; the result arrives later on the ui
        // scheduler.
        return loginLiveData
    }


    /**
     * Example: after sendOtp with "44", type 0 with value "5550100", otp "1234", sessionId 42 and
     * orgId 7 gives {"otp":"1234","sessionId":42,"orgId":7,"countryExt":"44","mobile":"5550100"}.
     * Type 1 sends an "email" key in place of the last two.
     */
    private fun buildVerifyRequest(
        value: String,
        otp: String,
        type: Int,
        sessionId: Long,
        orgId: Int,
    ): JsonObject {
        return JsonObject().apply {
            addProperty("otp", otp)
            addProperty("sessionId", sessionId)
            addProperty("orgId", orgId)
            // type 0 verifies by mobile, anything else by email
            if (type == 0) {
                // Type 0 sends the country extension the OTP was last sent with, along with the
                // mobile number. Any other type sends email only.
                addProperty("countryExt", otpCountryExt)
                addProperty("mobile", value)
            } else {
                addProperty("email", value)
            }
        }
    }

    /**
     * True only when the stored login mode equals MODE_LOGGED_IN's type; any other mode gives
     * false.
     */
    fun isLoggedIn(): Boolean {
        return dataManager.getLoginMode() == AppConstants.LoginMode.MODE_LOGGED_IN.type
    }

    /**
     * Creates the account for an existing user who has not signed up, reporting into the shared
     * loginLiveData rather than a stream of its own. On success it saves the details as verifyOtp
     * does and publishes an AccessToken.
     */
    private fun registerUser(
        type: Int,
        name: String,
        countryExt: String,
        mobile: String,
        email: String,
        otp: String,
        sessionId: Long,
    ) {
        compositeDisposable.add(
            dataManager.registerUser(
                buildRegisterRequest(
                    type,
                    name,
                    countryExt,
                    mobile,
                    email,
                    otp,
                    sessionId
                )
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ json ->
                    val loginDetails =
                        UserLoginDetails.parseUserDetailsV2(json) ?: run {
                            // If the response does not parse into login details, a message is
                            // shown and the handler returns before anything is saved.
                            base.showInfo("Error logging in !!")
                            return@subscribe
                        }
                    saveUserLoginDetails(loginDetails)
                    saveTokens(loginDetails)
                    // The role comes from the parsed response, not from the type argument sent in
                    // the request.
                    val type = loginDetails.user.type
                    when {
                        type == AppConstants.UserRole.TUTOR.value -> {
                            saveTutorLoginDetails(loginDetails as TutorLoginDetails)
                        }
                        type == AppConstants.UserRole.STUDENT.value -> {
                            saveStudentLoginDetails(loginDetails as StudentLoginDetails)
                        }
                        type == AppConstants.UserRole.PARENT.value -> {
                            saveParentLoginDetails(loginDetails as ParentLoginDetails)
                        }
                    }
                    loginLiveData.value =
                        Resource.success(LoginResult.AccessToken(loginDetails.token))
                }, {
                    val e = it as? RetrofitException
                    // An error is published in both cases. A 400 whose exception reports an
                    // invalid OTP gets a toast action instead of handleError.
                    loginLiveData.value =
                        Resource.error(error = null)
                    if (e?.errorCode == 400 && e.isOtpInvalid()) {
                        base.publishAction(BaseViewModel.Companion.Action.ToastMessage("Invalid OTP !!\nTry again..."))
                    } else {
                        handleError(e, null, null)
                    }
                })
        )
    }

    /**
     * Contact fields are nested under "contact", and orgId comes from base.orgId, not from the
     * orgId that verifyOtp received. guestToken is added only when DataManager returns one, so
     * otherwise the key is absent.
     */
    private fun buildRegisterRequest(
        type: Int,
        name: String,
        countryExt: String,
        mobile: String,
        email: String,
        otp: String,
        sessionId: Long,
    ): JsonObject {
        return JsonObject().apply {
            addProperty("type", type)
            addProperty("name", name)
            add("contact", JsonObject().apply {
                addProperty("countryExt", countryExt)
                addProperty("mobile", mobile)
                addProperty("email", email)
            })
            addProperty("otp", otp)
            addProperty("sessionId", sessionId)
            addProperty("orgId", base.orgId)
            dataManager.getGuestToken()?.let {
                addProperty("guestToken", it)
            }
        }
    }


    /**
     * Forwards to base unchanged, like the other save methods below.
     */
    fun saveParentLoginDetails(details: ParentLoginDetails) {
        base.saveParentLoginDetails(details)
    }

    fun saveStudentLoginDetails(details: StudentLoginDetails) {
        base.saveStudentLoginDetails(details)
    }

    fun saveTutorLoginDetails(details: TutorLoginDetails) {
        base.saveTutorLoginDetails(details)
    }

    /**
     * In both login paths here, this runs before saveTokens and before the role-specific save.
     */
    fun saveUserLoginDetails(details: UserLoginDetails) {
        base.saveUserLoginDetails(details)
    }

    fun saveTokens(details: UserLoginDetails) {
        base.saveTokens(details)
    }
}

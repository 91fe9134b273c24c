/*
 * Drives the home view through showChatUnread. Each method starts an RxJava request through
 * DataManager on the io scheduler, handles the reply on the ui scheduler, and adds the
 * subscription to the shared CompositeDisposable. Reply handlers check isViewAttached before
 * touching mvpView, because a reply can arrive after the view has gone. Survey and deeplink hashes
 * are kept in DataManager slots, 0 for surveys and 1 for deeplinks, so each is acted on once.
 */
package co.valmera.app.ui.tutor.home

import android.content.Context
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.DeeplinkRouter
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import permission.model.Permission
import retrofit2.HttpException

/**
 * The tutor's and the student's home: loads the tabs and toolbar buttons the org gives, checks a
 * batch code a notification names, sends a student's request to join a batch, and says which
 * survey the home shows. The student home calls the same work under its own names (init,
 * fetchData, checkBatchCode, getLoggedInUser, shouldShowSurvey).
 */
class HomePresenter<V : showChatUnread>(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    /** The pending notification is read, then the tabs and toolbar are built and a pending category opens. */
    fun fetchHomeData() {
        // The notification intent is handled before loading starts, so it is read on every load,
        // including a refreshData retry.
        mvpView.handleNotificationIntent()
        mvpView.showLoading()
        compositeDisposable.add(dataManager.getBottomTabs(dataManager.accessToken)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                if (!isViewAttached) return@subscribe
                mvpView.hideLoading()
                // A reply without data hides the progress but builds no tabs or toolbar and opens
                // no pending category.
                val data = response.data ?: return@subscribe
                // No fixed-cards model comes with this reply, so null is passed.
                mvpView.setupTabs(data.tabs, null)
                mvpView.setupToolbarItems(data.toolbarItems)
                mvpView.openPendingCategory()
            }, { error ->
                if (!isViewAttached) return@subscribe
                mvpView.hideLoading()
                // Errors that are not a RetrofitException reach handleError as null, tagged
                // FETCH_HOME.
                handleError(error as? RetrofitException, null, "FETCH_HOME")
            }))
        // Started at once, alongside the tabs request rather than after its reply.
        fetchBlockedPackages()
    }

    fun init() = fetchHomeData()

    /** The home again when its tabs could not be loaded. */
    fun refreshData() {
        // Acts only when the view has no tabs, for example after the first load failed; with tabs
        // present it does nothing.
        if (mvpView.tabs == null) fetchHomeData()
    }

    fun fetchData() = refreshData()

    /** 0 to the view when the batch of the code opens, else the server's error code. */
    fun handleBatchCode(batchCode: String) {
        compositeDisposable.add(dataManager.checkBatch(dataManager.accessToken, batchCode)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                // Success needs no body: reaching this handler means the batch exists.
                if (isViewAttached) mvpView.onNotificationTarget(0, batchCode)
            }, { error ->
                if (isViewAttached) mvpView.onNotificationTarget((error as? HttpException)?.code() ?: -1, batchCode)
            }))
    }

    fun checkBatchCode(batchCode: String) = handleBatchCode(batchCode)

    /** The student's (or the parent's child's) request to join the batch of the code. */
    fun joinBatch(batchCode: String) {
        // Progress is shown before the request and hidden only if the view is still attached when
        // the reply comes.
        mvpView.showLoading()
        compositeDisposable.add(dataManager.requestStudentBatch(dataManager.accessToken, batchCode)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                if (!isViewAttached) return@subscribe
                mvpView.hideLoading()
                // Falls back to the fixed text when the server sends no message.
                mvpView.showMessage(response.message ?: "Request sent")
            }, { error ->
                if (!isViewAttached) return@subscribe
                mvpView.hideLoading()
                handleError(error as? RetrofitException, null, "JOIN_BATCH")
            }))
    }

    /**
     * The org's ask of the home (v2/org/monkey): a survey the view shows, or a deeplink opened once
     * (a type 1 deeplink not again while its hash is the last one opened).
     */
    fun fetchSurvey(orgCode: String?, context: Context) {
        compositeDisposable.add(dataManager.getSurveyHash(dataManager.accessToken, orgCode, "HOME", null)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                val data = response.data ?: return@subscribe
                // Type 0 hands the survey hash to the view.
                if (data.getType() == 0) {
                    if (isViewAttached) mvpView.showSurvey(data.surveyHash)
                } else if (data.getType() > 0) {
                    // For type 1, a hash equal to the one stored in slot 1 means the link was
                    // already opened. Other positive types skip this check and open every time.
                    // Negative types do nothing.
                    if (data.getType() == 1 && dataManager.getDeeplinkHash(1) == data.deeplinkHash) return@subscribe
                    // Every opened deeplink, of any positive type, overwrites slot 1, so a type 1
                    // link opened earlier may open again after a link of another type.
                    dataManager.saveDeeplinkHash(data.deeplinkHash, 1)
                    // Runs even if the view has detached, since it uses only the given context.
                    DeeplinkRouter.handleDeeplink(context, data.deeplink, dataManager.userType)
                }
            }, { ErrorLogger.logException(it) }))
    }

    /** A survey shows once: not again for the hash last shown. */
    fun isSurveyEnabled(surveyHash: String): Boolean {
        // Slot 0 holds only the last hash shown: A, then B, then A shows all three times, while A
        // followed by A shows once.
        if (dataManager.getDeeplinkHash(0) == surveyHash) return false
        // Saved before returning true, so asking twice for the same hash answers true and then
        // false; call it only when the survey will really show.
        dataManager.saveDeeplinkHash(surveyHash, 0)
        return true
    }

    fun shouldShowSurvey(surveyHash: String) = isSurveyEnabled(surveyHash)

    /** The add button is for tutors: it is off for anyone else. */
    fun isFabEnabled(): Boolean = !isTutor

    /** No org setting hides the add button here. */
    fun isFabHidden(): Boolean = false

    fun isTutorPremium(): Boolean = isPremium

    fun getUser(): UserBaseModel = userBaseModel

    fun getLoggedInUser(): UserBaseModel = userBaseModel

    /**
     * Null when no organization details are saved.
     */
    fun getOrganization(): OrganizationDetails? = savedOrganizationDetails

    fun getPermissions(vararg ids: String): Array<Permission> = ErrorLogger.getPermissionEnums(*ids)

    /** The router's CREATE_LEAD and EXECUTE_QUERY: the user's interest, with the link's two parameters when it has them, sent as a lead. */
    fun createLead(deeplinkModel: co.valmera.app.data.model.common.deeplink.DeeplinkModel?) {
        // Only the parameters the link has are added; a null model sends an empty JSON object.
        val body = com.google.gson.JsonObject()
        deeplinkModel?.paramOne?.let { body.addProperty("paramOne", it) }
        deeplinkModel?.paramTwo?.let { body.addProperty("paramTwo", it) }
        // Unlike joinBatch, no progress is shown, and unlike the other calls, no access token is
        // passed here.
        compositeDisposable.add(dataManager.createUserLead(body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                if (isViewAttached) mvpView.showMessage(response.message ?: "Request sent")
            }, { error ->
                if (isViewAttached) handleError(error as? RetrofitException, null, "CREATE_LEAD")
            }))
    }

    fun executeQuery(deeplinkModel: co.valmera.app.data.model.common.deeplink.DeeplinkModel?) = createLead(deeplinkModel)
}

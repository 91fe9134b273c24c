/*
 * Opens when a push notification is tapped. It parses the notification JSON passed in the
 * param_json_object extra, reports the click, starts the screen the payload asks for, and then
 * finishes itself. Payloads typed as the new push format choose between in-app deeplink routing,
 * an external browser, an in-app web view or the role's home screen. Other payloads route by their
 * deeplink key, or else hand their type and raw JSON to the home screen. When the extra is missing
 * or is not a JSON object, only the fallback screen opens.
 */
package co.valmera.app.ui.common.deeplink

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.pushNotification.GenericPushModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.aboutus.CommonWebViewActivity
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.student.home.StudentHomeActivity
import co.valmera.app.ui.tutor.home.HomeActivity
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DeeplinkRouter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import javax.inject.Inject
import org.json.JSONObject

class NotificationLandingActivity : BaseActivity(), NotificationLandingMvpView {

    @Inject
    lateinit var presenter: NotificationLandingMvpPresenter<NotificationLandingMvpView>

    private fun injectDependencies() {
        activityComponent.inject(this)
        presenter.onAttach(this)
    }

    /**
     * Picks the landing screen by role, checked in this order: tutors go to HomeActivity, students
     * go to StudentHomeActivity, and parents and unknown roles go to LoginLandingActivity.
     */
    private fun buildFallbackIntent(): Intent = Intent(
        this,
        when {
            presenter.isTutor() -> HomeActivity::class.java
            presenter.isParent() -> LoginLandingActivity::class.java
            presenter.isStudent() -> StudentHomeActivity::class.java
            else -> LoginLandingActivity::class.java
        }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        injectDependencies()
        // A missing extra becomes an empty string, which does not parse as a JSON object, so
        // notificationJsonObj ends up null and the fallback path runs.
        val notificationUpdateId = intent.extras?.getString("param_json_object") ?: ""

        val notificationJsonObj: JSONObject? = try {
            JSONObject(notificationUpdateId)
        } catch (ex: Exception) {
            null
        }
        // The click is tracked with the raw string even when that string failed to parse.
        presenter.trackNotificationClick(notificationUpdateId)
        notificationJsonObj?.apply {
            if(optString("type") == AppConstants.NotificationType.NEW_PUSH.value){
                val model: GenericPushModel = Gson().fromJson(this.toString(), object : TypeToken<GenericPushModel>() {}.type)
                // When openLinkExternally is INVALID but no deeplink is given, this branch is
                // skipped and the open URL or fallback path below is used instead.
                if (model.openLinkExternally == AppConstants.YesNo.INVALID.value && !model.deeplink.isNullOrEmpty()) {
                    DeeplinkRouter.instance.handleDeeplink(this@NotificationLandingActivity, Gson().fromJson(model.deeplink, DeeplinkModel::class.java), presenter.getUserBaseModel().type)
                }
                else if (model.openLinkExternally == AppConstants.YesNo.YES.value) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(model.openUrl)))
                }
                else {
                    val notificationOpenUrl = model.openUrl
                    if(notificationOpenUrl.isNotEmpty()){
                        Intent(this@NotificationLandingActivity, CommonWebViewActivity::class.java).apply {
                            putExtra("PARAM_URL", model.openUrl)
                            putExtra("PARAM_SHOW_SHARE", true)
                            startActivity(this)
                        }
                    }
                    else
                        startActivity(buildFallbackIntent())
                }
            }
            else {
                // handle deep links (key -> deeplink)
                val deeplinkData = optString("deeplink")
                if (deeplinkData.isNotEmpty()) run {
                    // getString cannot throw here, because optString just returned a non-empty
                    // value for the same key.
                    val deepLinkModelData = this.getString("deeplink")
                    val deeplinkModel: DeeplinkModel =
                        Gson().fromJson(deepLinkModelData, DeeplinkModel::class.java)
                    DeeplinkRouter.instance.handleDeeplink(
                        this@NotificationLandingActivity,
                        deeplinkModel,
                        presenter.getUserBaseModel().type
                    )
                }
                // handle update identifier (key -> type)
                else {
                    val type = optString("type")
                    val fallbackIntent = buildFallbackIntent()
                    fallbackIntent.putExtra("type", type)
                    fallbackIntent.putExtra("param_json_object", notificationUpdateId)
                    startActivity(fallbackIntent)
                }
            }
            // handle None case
        } ?: run {
            startActivity(buildFallbackIntent())
        }

        // This is reached after every branch, so the landing screen closes once it has dispatched.
        finish()
    }

    override fun getBaseLayoutHelper(): BaseViewModel? {
        return null
    }
}

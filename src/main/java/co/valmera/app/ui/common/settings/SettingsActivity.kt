/*
 * Shows three switches for SMS, e-mail and notification settings, set from the values stored
 * locally, and on save sends them to the server as 0 or 1. The same values are stored locally only
 * when the server accepts them, so local settings follow the server. A failure only shows the
 * error message.
 */
package co.valmera.app.ui.common.settings

import android.os.Bundle
import android.widget.Switch
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import co.valmera.app.ValmeraApplication
import co.valmera.edut.R
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** The user's SMS, e-mail and notification settings, as stored at login; saved to the server and kept. */
class SettingsActivity : AppCompatActivity() {

    /**
     * Lazy, so the application is read only once the activity is attached, in onCreate or later.
     */
    private val dataManager by lazy { (application as ValmeraApplication).appComponent.dataManager() }
    private val disposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_router_settings)
        setTitle(R.string.router_settings)
        val sms = findViewById<Switch>(R.id.swSmsSetting)
        val email = findViewById<Switch>(R.id.swEmailSetting)
        val notifications = findViewById<Switch>(R.id.swNotificationSetting)
        // A stored 1 means on; any other value shows the switch off.
        sms.isChecked = dataManager.smsSetting == 1
        email.isChecked = dataManager.emailSetting == 1
        notifications.isChecked = dataManager.notificationSetting == 1
        findViewById<android.view.View>(R.id.btnSaveSettings).setOnClickListener {
            // The body is built from the switches at the moment of the tap, and the same body
            // supplies the values stored on success.
            val body = JsonObject()
            body.addProperty("sms", if (sms.isChecked) 1 else 0)
            body.addProperty("emails", if (email.isChecked) 1 else 0)
            body.addProperty("notifications", if (notifications.isChecked) 1 else 0)
            disposable.add(dataManager.updateUserSettings(dataManager.accessToken, body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        dataManager.setSmsSetting(body.get("sms").asInt)
                        dataManager.setEmailSetting(body.get("emails").asInt)
                        dataManager.setNotificationSetting(body.get("notifications").asInt)
                        Toast.makeText(this, R.string.router_settings_saved, Toast.LENGTH_SHORT).show()
                    }, { Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show() }))
        }
    }

    override fun onDestroy() {
        // Disposing drops a pending request's callbacks, so no toast or save runs for a destroyed
        // activity.
        disposable.dispose()
        super.onDestroy()
    }
}

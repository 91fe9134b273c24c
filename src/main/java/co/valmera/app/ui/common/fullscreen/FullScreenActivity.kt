/*
 * Shows a full-screen image taken from a deeplink payload passed as a JSON extra, and can make
 * that image a tap target that opens another screen. onCreate parses the extra into a
 * DeeplinkModel and hands it to bindDeeplink. A missing extra or any failure while parsing or
 * binding closes the screen through onBackPressed. bindDeeplink loads paramOne as the background
 * and turns a comma-separated paramTwo into a second DeeplinkModel used by the click handler.
 * onBackPressed opens the login landing screen first when this activity is the task root, so
 * backing out never leaves the task empty.
 */
package co.valmera.app.ui.common.fullscreen

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.utils.DeeplinkRouter
import co.valmera.app.utils.ImageUtils
import co.valmera.edut.R
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_full_screen.*

class FullScreenActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen)
        if (intent.hasExtra(PARAM_DEEP_LINK)) {
            try {
                val intentDeeplinkModel: DeeplinkModel
                val gson = Gson()
                val jsonStr = intent.getStringExtra(PARAM_DEEP_LINK)
                intentDeeplinkModel = gson.fromJson(jsonStr, DeeplinkModel::class.java)
                bindDeeplink(intentDeeplinkModel)
            }catch (e : Exception){
                // Any exception from parsing or binding closes the screen instead of leaving a
                // blank image.
                onBackPressed()
            }
        } else
            onBackPressed()
    }

    private fun bindDeeplink(intentDeeplinkModel: DeeplinkModel) {
        ImageUtils.load(iv_fs_background, intentDeeplinkModel.paramOne, R.drawable.splash_background)
        // With an empty or null paramTwo the image still shows, but no click listener is set.
        if (TextUtils.isEmpty(intentDeeplinkModel.paramTwo))
            return
        val deeplinkModel = DeeplinkModel()
        val screenDetails: List<String>?
        screenDetails = intentDeeplinkModel.paramTwo?.split(",")
        when {
            // More than three parts returns without a click listener; split always yields at least
            // one part, so the zero check never matches a real list.
            screenDetails?.size ?: 0 <= 0 || (screenDetails?.size ?: 0) > 3 -> return
            (screenDetails?.size ?: 0) == 1 -> deeplinkModel.screen = screenDetails?.get(0)
            (screenDetails?.size ?: 0) == 2 -> {
                deeplinkModel.screen = screenDetails?.get(0)
                deeplinkModel.paramOne = screenDetails?.get(1)
            }
            (screenDetails?.size ?: 0) == 3 -> {
                deeplinkModel.screen = screenDetails?.get(0)
                deeplinkModel.paramOne = screenDetails?.get(1)
                deeplinkModel.paramTwo = screenDetails?.get(2)
            }
        }
        // A tap routes only when the payload had three parts, since only that branch fills
        // paramTwo of the new model.
        iv_fs_background.setOnClickListener {
            if (!TextUtils.isEmpty(deeplinkModel.paramTwo))
                startActivity(DeeplinkRouter.resolveIntent(this@FullScreenActivity,
                        deeplinkModel))
        }
    }

    override fun onBackPressed() {
        // As task root, a plain back press would end the task, so the login landing screen is
        // started before finishing.
        if (isTaskRoot)
            startActivity(Intent(this@FullScreenActivity, LoginLandingActivity::class.java))
        super.onBackPressed()
    }

    override fun createPresenter(): BaseViewModel? {
        return null
    }

    companion object {
        const val PARAM_DEEP_LINK = "PARAM_DEEP_LINK"
    }
}

/*
 * Builds its content in onCreate from the deeplink's screen and first parameter. It makes visible
 * only the view that screen needs and sets the text and click of the single action button. Every
 * branch ends with that button dismissing the dialog.
 */
package co.valmera.app.ui.common.utils

import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.VideoView
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.edut.R
import com.bumptech.glide.Glide
import io.intercom.android.sdk.Intercom

/**
 * Shows in place what a deeplink leads to: a video screen's video (paramOne) plays in the dialog;
 * any other screen shows its picture (paramOne) with a button for its action, the help chat
 * (opened with paramTwo as the first message) for SCREEN_HELP_CHAT.
 */
class DeeplinkDialog(context: Context, private val deeplinkModel: DeeplinkModel) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_deeplink)
        val action = findViewById<Button>(R.id.b_deeplink_action)
        // Any screen name ending in _VIDEOS takes the video branch; a null screen takes the image
        // branch.
        if (deeplinkModel.screen?.endsWith("_VIDEOS") == true) {
            val video = findViewById<VideoView>(R.id.vv_deeplink)
            video.visibility = View.VISIBLE
            video.setVideoURI(Uri.parse(deeplinkModel.paramOne))
            // Playback starts only once the video is prepared, since it loads from a URI.
            video.setOnPreparedListener { video.start() }
            action.setText(R.string.close)
            action.setOnClickListener { dismiss() }
        } else {
            val image = findViewById<ImageView>(R.id.iv_deeplink)
            image.visibility = View.VISIBLE
            Glide.with(image).load(deeplinkModel.paramOne).into(image)
            // Screens other than the help chat get a plain close button, so their picture is shown
            // with no action.
            action.setText(if (deeplinkModel.screen == "SCREEN_HELP_CHAT") R.string.chat_with_us else R.string.close)
            action.setOnClickListener {
                // A missing second parameter opens the composer empty.
                if (deeplinkModel.screen == "SCREEN_HELP_CHAT") Intercom.client().displayMessageComposer(deeplinkModel.paramTwo ?: "")
                dismiss()
            }
        }
    }
}

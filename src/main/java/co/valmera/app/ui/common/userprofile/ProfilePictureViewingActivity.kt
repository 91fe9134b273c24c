package co.valmera.app.ui.common.userprofile

import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import co.valmera.app.ViewIds
import co.valmera.app.utils.ImageUtils2
import co.valmera.edut.R
import com.github.siyamed.shapeimageview.CircularImageView

/**
 * Shows a user's profile picture in a circular image view, using the image URL and name passed as
 * intent extras; with no usable URL the layout is shown without loading an image.
 */
class ProfilePictureViewingActivity : AppCompatActivity() {

    companion object {
        const val USER_PROFILE_IMAGE = "USER_PROFILE_IMAGE"
        const val USER_NAME = "USER_NAME"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_picture_viewing)
        // Both a present key and a non-empty value are required; an empty URL leaves the image
        // untouched.
        if (intent.hasExtra(USER_PROFILE_IMAGE) && !TextUtils.isEmpty(intent.getStringExtra(USER_PROFILE_IMAGE))) {
            val url = intent.getStringExtra(USER_PROFILE_IMAGE)
            val name = intent.getStringExtra(USER_NAME)
            ImageUtils2.loadCircularImage(
                    findViewById<CircularImageView>(ViewIds.civUserImage),
                    url,
                    name)

        }
    }
}

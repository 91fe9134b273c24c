package co.valmera.app.utils

import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Loads the screens' images with Glide.
 */
object ImageUtils2 {

    /** The image at url, with placeholder shown while it loads and when it fails or is missing. */
    @JvmStatic
    fun setImageWithPlaceholder(imageView: ImageView, url: String?, placeholder: Int) {
        Glide.with(imageView).load(url).placeholder(placeholder).error(placeholder).into(imageView)
    }
}

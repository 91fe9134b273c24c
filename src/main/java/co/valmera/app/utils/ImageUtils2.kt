package co.valmera.app.utils

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.core.graphics.drawable.DrawableCompat
import com.bumptech.glide.Glide

object ImageUtils2 {

    /** Colours the drawable in place. */
    @JvmStatic
    fun tint(drawable: Drawable, color: Int) {
        DrawableCompat.setTint(drawable, color)
    }

    /** The image at url, with placeholder shown while it loads and when it fails or is missing. */
    @JvmStatic
    fun setImageWithPlaceholder(imageView: ImageView, url: String?, placeholder: Int) {
        Glide.with(imageView).load(url).placeholder(placeholder).error(placeholder).into(imageView)
    }
}

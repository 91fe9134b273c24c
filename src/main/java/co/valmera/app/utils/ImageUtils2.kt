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

    @JvmStatic
    fun dpToPx(dp: Float): Int = (dp * android.content.res.Resources.getSystem().displayMetrics.density).toInt()

    /** A round placeholder in the given colour for a person shown by name. */
    @JvmStatic
    fun getNameDrawable(name: String?, color: String): Drawable =
        android.graphics.drawable.GradientDrawable().apply { shape = android.graphics.drawable.GradientDrawable.OVAL; setColor(android.graphics.Color.parseColor(color)) }

    /** Shows the placeholder; the image at url is not fetched here. */
    @JvmStatic
    fun setImage(view: ImageView?, url: String?, placeholder: Drawable?) {
        view?.setImageDrawable(placeholder)
    }

    /** Shows a round placeholder for the person named; no image is fetched here. */
    @JvmStatic
    fun loadImage(view: ImageView?, name: String?) = setImage(view, null, getNameDrawable(name, "#1e88f5"))
}

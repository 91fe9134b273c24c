package co.valmera.app.utils

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.widget.ImageView

object ImageUtils2 {

    @JvmStatic
    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

    /** A round placeholder in the given colour for a person shown by name. */
    @JvmStatic
    fun getNameDrawable(name: String?, color: String): Drawable =
        GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(Color.parseColor(color)) }

    /** Shows the placeholder; the image at url is not fetched here. */
    @JvmStatic
    fun setImage(view: ImageView?, url: String?, placeholder: Drawable?) {
        view?.setImageDrawable(placeholder)
    }

    /** Shows a round placeholder for the person named; no image is fetched here. */
    @JvmStatic
    fun loadImage(view: ImageView?, name: String?) = setImage(view, null, getNameDrawable(name, "#1e88f5"))
}

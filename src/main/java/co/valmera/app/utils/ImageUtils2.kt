package co.valmera.app.utils

import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat

object ImageUtils2 {

    /** Colours the drawable in place. */
    @JvmStatic
    fun tint(drawable: Drawable, color: Int) {
        DrawableCompat.setTint(drawable, color)
    }
}

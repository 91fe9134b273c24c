package co.valmera.app.utils

import java.io.File
import com.bumptech.glide.Glide
import android.graphics.PixelFormat
import android.graphics.Paint
import android.graphics.ColorFilter
import android.graphics.Color
import android.graphics.Canvas
import android.widget.ImageView
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat

object ImageUtils2 {

    /** Colours the drawable in place. */
    @JvmStatic
    fun tint(drawable: Drawable, color: Int) {
        DrawableCompat.setTint(drawable, color)
    }

    @JvmStatic
    fun setTint(drawable: Drawable?, color: Int) {
        drawable?.let { tint(it, color) }
    }

    /** Loads url into view; with no url the view shows placeholder. */
    @JvmStatic
    fun loadImage(view: ImageView, url: String?, placeholder: Drawable?) {
        if (url.isNullOrEmpty()) view.setImageDrawable(placeholder)
        else Glide.with(view).load(url).placeholder(placeholder).into(view)
    }

    /** A user's picture; with no url, a circle with the first letter of name. */
    @JvmStatic
    fun loadImage(view: ImageView, url: String?, name: String?) = loadImage(view, url, initialDrawable(name))

    @JvmStatic
    fun loadProfileImage(view: ImageView, url: String?, name: String?) = loadImage(view, url, name)

    @JvmStatic
    fun loadCircularImage(view: ImageView, url: String?, name: String?) = loadImage(view, url, name)

    /** A picture from a file on the device. */
    @JvmStatic
    fun loadLocalImage(view: ImageView, path: String?) {
        if (path != null) Glide.with(view).load(File(path)).into(view)
    }

    private fun initialDrawable(name: String?): Drawable {
        val letter = name?.trim()?.firstOrNull()?.uppercaseChar()?.toString() ?: ""
        return object : Drawable() {
            private val circle = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#3F51B5") }
            private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; textAlign = Paint.Align.CENTER }

            override fun draw(canvas: Canvas) {
                val r = bounds.width().coerceAtMost(bounds.height()) / 2f
                canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), r, circle)
                text.textSize = r
                canvas.drawText(letter, bounds.exactCenterX(), bounds.exactCenterY() + r / 3, text)
            }

            override fun setAlpha(alpha: Int) {}
            override fun setColorFilter(colorFilter: ColorFilter?) {}
            override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
        }
    }
}

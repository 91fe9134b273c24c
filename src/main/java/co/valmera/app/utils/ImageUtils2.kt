package co.valmera.app.utils

import java.io.File
import com.bumptech.glide.Glide
import android.graphics.PixelFormat
import android.graphics.Paint
import android.graphics.ColorFilter
import android.graphics.Color
import android.graphics.Canvas
import android.widget.ImageView
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.core.graphics.drawable.DrawableCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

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
    /** The image at url, with placeholder shown while it loads and when it fails or is missing. */
    @JvmStatic
    fun setImageWithPlaceholder(imageView: ImageView, url: String?, placeholder: Int) {
        Glide.with(imageView).load(url).placeholder(placeholder).error(placeholder).into(imageView)
    }

    /** The image at url, or the placeholder when there is none or it fails. */
    fun loadImage(view: ImageView?, url: String?, placeholder: Drawable?) {
        if (view == null) return
        if (url.isNullOrEmpty()) view.setImageDrawable(placeholder)
        else Glide.with(view).load(url).placeholder(placeholder).error(placeholder).into(view)
    }

    /** A person's picture; a grey placeholder while there is none. */
    fun loadImage(view: ImageView, url: String?, name: String?) {
        loadImage(view, url, ColorDrawable(Color.LTGRAY))
    }

    /** A person's picture cut to a circle. */
    fun loadCircularImage(view: ImageView, url: String?, name: String?) {
        val placeholder = ColorDrawable(Color.LTGRAY)
        if (url.isNullOrEmpty()) view.setImageDrawable(placeholder)
        else Glide.with(view).load(url).apply(RequestOptions.circleCropTransform()).placeholder(placeholder).into(view)
    }

    /** Tints the circle drawable with color ("#RRGGBB", else fallback) and sets it as the view's background. */
    fun tintCircle(circle: Drawable, view: View, color: String?, fallback: String) {
        val parsed = try { Color.parseColor(color) } catch (e: IllegalArgumentException) { Color.parseColor(fallback) }
        view.background = circle.mutate().also { DrawableCompat.setTint(it, parsed) }
    }
}

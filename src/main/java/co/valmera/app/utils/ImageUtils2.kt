package co.valmera.app.utils

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.core.graphics.drawable.DrawableCompat
import com.bumptech.glide.Glide

/** Loading images into views, with a placeholder drawn from a name's initial. */
object ImageUtils2 {

    /** Colours the drawable in place. */
    @JvmStatic
    fun tint(drawable: Drawable, color: Int) {
        DrawableCompat.setTint(drawable, color)
    }

    /** The image at url, or the placeholder when there is none or it fails. */
    fun loadImage(view: ImageView?, url: String?, placeholder: Drawable?) {
        if (view == null) return
        if (url.isNullOrEmpty()) view.setImageDrawable(placeholder)
        else Glide.with(view).load(url).placeholder(placeholder).error(placeholder).into(view)
    }

    /** A local image file. */
    fun loadImage(view: ImageView?, path: String?) {
        if (view != null) Glide.with(view).load(path).into(view)
    }

    /** A grey circle with the name's first letter. */
    fun textDrawable(name: String?): Drawable = InitialDrawable(name?.trim()?.firstOrNull()?.uppercase() ?: "")

    /** Text and outline colours of a text button. */
    fun applyColors(view: android.widget.TextView, textColor: String, borderColor: String) {
        view.setTextColor(Color.parseColor(textColor))
        view.background = android.graphics.drawable.GradientDrawable().apply { setStroke(2, Color.parseColor(borderColor)) }
    }

    private class InitialDrawable(private val text: String) : Drawable() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        override fun draw(canvas: Canvas) {
            val r = bounds
            paint.color = Color.GRAY
            canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), Math.min(r.width(), r.height()) / 2f, paint)
            paint.color = Color.WHITE
            paint.textSize = r.height() / 2f
            paint.textAlign = Paint.Align.CENTER
            canvas.drawText(text, r.exactCenterX(), r.exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint)
        }

        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        override fun getOpacity() = PixelFormat.TRANSLUCENT
    }
}

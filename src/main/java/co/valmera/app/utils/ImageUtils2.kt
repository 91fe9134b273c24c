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

    /** The image at url into view, placeholder while it loads and when it fails or is missing. */
    @JvmStatic
    fun loadImage(view: ImageView, url: String?, placeholder: Drawable? = null) {
        Glide.with(view).load(url).placeholder(placeholder).error(placeholder).into(view)
    }

    /** A round placeholder in colour, with the first letter of name. */
    @JvmStatic
    fun createPlaceholder(name: String?, color: String): Drawable = object : android.graphics.drawable.ShapeDrawable(android.graphics.drawable.shapes.OvalShape()) {
        override fun draw(canvas: android.graphics.Canvas) {
            super.draw(canvas)
            val text = name?.trim()?.take(1)?.uppercase() ?: return
            val paint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
                this.color = android.graphics.Color.WHITE
                textSize = bounds.height() / 2f
                textAlign = android.graphics.Paint.Align.CENTER
            }
            canvas.drawText(text, bounds.exactCenterX(), bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint)
        }
    }.apply { paint.color = android.graphics.Color.parseColor(color) }
}

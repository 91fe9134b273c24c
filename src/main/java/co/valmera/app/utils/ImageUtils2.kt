/*
 * Image and colour helpers for views. Glide loads remote or local pictures into ImageViews, and
 * several builders draw round placeholders, initials or tinted outlines. Most loadImage overloads
 * end in loadImage(view, url, Drawable), which picks either the placeholder or a Glide request.
 * Colour strings go through Color.parseColor; only tintCircle and applyTint catch a bad value, and
 * the others throw IllegalArgumentException.
 */
package co.valmera.app.utils

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

object ImageUtils2 {

    /** Colours the drawable in place. */
    @JvmStatic
    fun tint(drawable: Drawable, color: Int) {
        // setTint changes the drawable itself, so drawables sharing its constant state can change
        // too unless it was mutated first.
        DrawableCompat.setTint(drawable, color)
    }

    /** The image at url, with placeholder shown while it loads and when it fails or is missing. */
    @JvmStatic
    fun setImageWithPlaceholder(imageView: ImageView, url: String?, placeholder: Int) {
        // Glide.with(imageView) ties the request to the view's lifecycle. Because error uses the
        // same resource, a failed or null url ends on the placeholder.
        Glide.with(imageView).load(url).placeholder(placeholder).error(placeholder).into(imageView)
    }

    /**
     * Uses the system display density, so 16 dp at density 2.0 gives 32 px. The fraction is cut
     * off, so 1.5 px becomes 1.
     */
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

    /** The image at a location (a url or path, with a "/"), or else a round placeholder for the person named. */
    @JvmStatic
    fun loadImage(view: ImageView?, value: String?) =
        if (value?.contains('/') == true) loadImage(view, value, null as Drawable?) else setImage(view, null, getNameDrawable(value, "#1e88f5"))

    /** The image at url, or the placeholder when there is none or it fails. */
    @JvmStatic
    fun loadImage(view: ImageView?, url: String?, placeholder: Drawable?) {
        if (view == null) return
        // An empty url skips Glide entirely. Otherwise the placeholder shows while loading and
        // again on failure.
        if (url.isNullOrEmpty()) view.setImageDrawable(placeholder)
        else Glide.with(view).load(url).placeholder(placeholder).error(placeholder).into(view)
    }

    /** A person's picture; a grey placeholder while there is none. */
    fun loadImage(view: ImageView, url: String?, name: String?) {
        // Each call creates a new light-grey ColorDrawable as the placeholder.
        loadImage(view, url, ColorDrawable(Color.LTGRAY))
    }

    /** A person's picture cut to a circle. */
    fun loadCircularImage(view: ImageView, url: String?, name: String?) {
        val placeholder = ColorDrawable(Color.LTGRAY)
        // circleCropTransform crops only the fetched picture; the grey placeholder is drawn
        // uncropped.
        if (url.isNullOrEmpty()) view.setImageDrawable(placeholder)
        else Glide.with(view).load(url).apply(RequestOptions.circleCropTransform()).placeholder(placeholder).into(view)
    }

    /** Tints the circle drawable with color ("#RRGGBB", else fallback) and sets it as the view's background. */
    fun tintCircle(circle: Drawable, view: View, color: String?, fallback: String) {
        // A null color uses fallback, and a malformed one such as "blue1" also falls back. A
        // malformed fallback throws from inside the catch.
        val parsed = try { Color.parseColor(color ?: fallback) } catch (e: IllegalArgumentException) { Color.parseColor(fallback) }
        // mutate() gives this drawable its own state, so the tint does not reach other users of
        // the same resource.
        view.background = circle.mutate().also { DrawableCompat.setTint(it, parsed) }
    }

    @JvmStatic
    fun setTint(drawable: Drawable?, color: Int) {
        // A null drawable is skipped.
        drawable?.let { tint(it, color) }
    }

    /** A user's picture in the profile's header. */
    @JvmStatic
    fun loadProfileImage(view: ImageView, url: String?, name: String?) = loadImage(view, url, name)

    /** A picture from a file on the device. */
    @JvmStatic
    fun loadLocalImage(view: ImageView, path: String?) {
        // A null path leaves the view's current image as it is.
        if (path != null) Glide.with(view).load(java.io.File(path)).into(view)
    }


    /** A round placeholder in colour, with the first letter of name. */
    @JvmStatic
    fun createPlaceholder(name: String?, color: String): Drawable = object : android.graphics.drawable.ShapeDrawable(android.graphics.drawable.shapes.OvalShape()) {
        override fun draw(canvas: android.graphics.Canvas) {
            super.draw(canvas)
            // A null name draws only the coloured oval. A blank name gives empty text, which draws
            // nothing.
            val text = name?.trim()?.take(1)?.uppercase() ?: return
            val paint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
                this.color = android.graphics.Color.WHITE
                // The letter is half the bounds' height, so a 48 px drawable gets a 24 px letter.
                textSize = bounds.height() / 2f
                textAlign = android.graphics.Paint.Align.CENTER
            }
            // ascent is negative and descent is positive, so subtracting half their sum lowers the
            // baseline to centre the glyph. For example, ascent -18 and descent 5 shift it down by
            // 6.5.
            canvas.drawText(text, bounds.exactCenterX(), bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint)
        }
    }.apply { paint.color = android.graphics.Color.parseColor(color) }

    /** The text in one colour, another while pressed. */
    @JvmStatic
    fun setTextColors(view: TextView, color: String, pressedColor: String) {
        // The list matches the first entry that fits. Pressed comes first, and the empty array
        // matches any other state, so swapping them would hide the pressed colour.
        view.setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()),
                intArrayOf(Color.parseColor(pressedColor), Color.parseColor(color))))
    }

    @JvmStatic
    fun setTextViewColors(view: TextView, color: String, pressedColor: String) = setTextColors(view, color, pressedColor)

    fun loadUserImage(view: ImageView, url: String?, name: String?) = loadImage(view, url, name)


    /** A grey circle with the name's first letter. */
    fun textDrawable(name: String?): Drawable = InitialDrawable(name?.trim()?.firstOrNull()?.uppercase() ?: "")

    /**
     * Draws a grey circle sized to the smaller side of its bounds, then the letter in white,
     * centred the same way as createPlaceholder.
     */
    private class InitialDrawable(private val text: String) : Drawable() {
        private val paint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG)

        override fun draw(canvas: android.graphics.Canvas) {
            val r = bounds
            paint.color = Color.GRAY
            canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), Math.min(r.width(), r.height()) / 2f, paint)
            paint.color = Color.WHITE
            paint.textSize = r.height() / 2f
            paint.textAlign = android.graphics.Paint.Align.CENTER
            canvas.drawText(text, r.exactCenterX(), r.exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint)
        }

        // Alpha and colour filter go to the single paint used for both circle and letter, so both
        // follow them.
        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: android.graphics.ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        // TRANSLUCENT because the corners outside the circle stay transparent.
        override fun getOpacity() = android.graphics.PixelFormat.TRANSLUCENT
    }

    /** Text and outline colours of a text button. */
    fun applyColors(view: android.widget.TextView, textColor: String, borderColor: String) {
        view.setTextColor(Color.parseColor(textColor))
        // A new GradientDrawable replaces the whole background. The stroke width 2 is in pixels,
        // not dp, and no fill colour is set.
        view.background = android.graphics.drawable.GradientDrawable().apply { setStroke(2, Color.parseColor(borderColor)) }
    }

    /** Colours a symbol's text with color ("#RRGGBB", else fallback), e.g. grey while its field can't be changed. */
    @JvmStatic
    fun applyTint(view: TextView, color: String?, fallback: String) {
        // Same fallback rule as tintCircle: a null or malformed color uses fallback.
        view.setTextColor(try { Color.parseColor(color ?: fallback) } catch (e: IllegalArgumentException) { Color.parseColor(fallback) })
    }

    /** The image at url, or the placeholder resource when there is none or it fails. */
    @JvmStatic
    fun loadImage(view: ImageView?, url: String?, placeholder: Int) {
        if (view == null) return
        // Unlike the Drawable overload, placeholder here is a resource id. A null or empty url
        // shows it directly.
        if (url.isNullOrEmpty()) view.setImageResource(placeholder) else setImageWithPlaceholder(view, url, placeholder)
    }
}

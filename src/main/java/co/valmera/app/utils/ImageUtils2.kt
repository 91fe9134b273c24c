package co.valmera.app.utils

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat
import com.bumptech.glide.Glide

object ImageUtils2 {

    /** Colours the drawable in place. */
    @JvmStatic
    fun tint(drawable: Drawable, color: Int) {
        DrawableCompat.setTint(drawable, color)
    }

    /** The text in one colour, another while pressed. */
    @JvmStatic
    fun setTextColors(view: TextView, color: String, pressedColor: String) {
        view.setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()),
                intArrayOf(Color.parseColor(pressedColor), Color.parseColor(color))))
    }

    @JvmStatic
    fun setTextViewColors(view: TextView, color: String, pressedColor: String) = setTextColors(view, color, pressedColor)

    /** The picture at url; none when there is no url. name describes it. */
    @JvmStatic
    fun loadImage(view: ImageView, url: String?, name: String?) {
        view.contentDescription = name
        if (url.isNullOrEmpty()) view.setImageDrawable(null) else Glide.with(view).load(url).into(view)
    }

    @JvmStatic
    fun loadUserImage(view: ImageView, url: String?, name: String?) = loadImage(view, url, name)
}

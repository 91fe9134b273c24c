package co.valmera.app.utils

import permission.model.Permission
import timber.log.Timber

object ErrorLogger {

    @JvmStatic
    fun logException(e: Throwable?) {
        Timber.e(e)
    }

    /**
     * The permissions to ask for, from their manifest names.
     */
    @JvmStatic
    fun getPermissionEnums(vararg permissions: String): Array<Permission> = permissions.map { Permission(it) }.toTypedArray()

    @JvmStatic
    fun logError(e: Throwable?) = logException(e)

    /** A drawable resource sized to its bounds, as EditText.setError wants it. */
    @JvmStatic
    fun getDrawable(res: Int, context: android.content.Context): android.graphics.drawable.Drawable? =
        androidx.core.content.ContextCompat.getDrawable(context, res)?.apply { setBounds(0, 0, intrinsicWidth, intrinsicHeight) }
}

package co.valmera.app.utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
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
    fun getDrawable(resId: Int, context: Context): Drawable? = ContextCompat.getDrawable(context, resId)

    @JvmStatic
    fun logError(e: Throwable?) = logException(e)
}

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

    /** Uploads take files of 40 MB at most. */
    @JvmStatic
    fun isWithinLimit(file: java.io.File): Boolean = file.length() <= 40L * 1024 * 1024

    @JvmStatic
    fun getDrawable(id: Int, context: android.content.Context): android.graphics.drawable.Drawable? =
            androidx.core.content.ContextCompat.getDrawable(context, id)
}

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
    fun log(e: Throwable?) = logException(e)

    @JvmStatic
    fun isPackageInstalled(packageName: String, packageManager: android.content.pm.PackageManager): Boolean = try {
        packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: android.content.pm.PackageManager.NameNotFoundException) {
        false
    }

    /** The drawable sized to its own bounds, as EditText.setError needs it. */
    @JvmStatic
    fun errorIcon(resId: Int, context: Context): Drawable? =
            getDrawable(resId, context)?.apply { setBounds(0, 0, intrinsicWidth, intrinsicHeight) }
}

/*
 * Groups small stateless helpers. Several aliases send a throwable to Timber at error level.
 * Launchers for dial, SMS and mail intents log the exception instead of throwing when no app can
 * handle them. The rest cover size, storage, number-format, clipboard, package and drawable
 * checks. Every call stands alone.
 */
package co.valmera.app.utils

import java.util.Locale
import java.text.NumberFormat
import java.io.File
import android.net.Uri
import android.content.Intent
import android.content.ActivityNotFoundException
import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import permission.model.Permission
import timber.log.Timber

object ErrorLogger {

    /**
     * logError, log and report all forward here, so a change here changes every one of them.
     */
    @JvmStatic
    fun logException(e: Throwable?) {
        Timber.e(e)
    }

    /**
     * The permissions to ask for, from their manifest names.
     */
    @JvmStatic
    fun getPermissionEnums(vararg permissions: String): Array<Permission> = permissions.map { Permission(it) }.toTypedArray()

    /** Bytes free where the app keeps its downloads. */
    @JvmStatic
    fun availableStorage(): Long = co.valmera.app.ValmeraApplication.getContext().let {
        // Falls back to internal storage when app-specific external storage is unavailable (null).
        // usableSpace is then read from whichever directory was chosen.
        it.getExternalFilesDir(null) ?: it.filesDir
    }.usableSpace

    /** 1536 gives "1.5 KB", 5242880 "5.0 MB". */
    @JvmStatic
    fun formatSize(bytes: Long): String {
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        var size = bytes.toDouble()
        var unit = 0
        // Divides by 1024 until the value is below 1024 or the unit is TB. For example, 1536
        // becomes 1.5 after one step, with unit KB. Values beyond the TB range stay in TB, so 2048
        // TB prints as "2048.0 TB".
        while (size >= 1024 && unit < units.size - 1) {
            size /= 1024
            unit++
        }
        // Sizes under 1024 print as the raw whole number with no decimal, so 900 gives "900 B".
        // Locale.US keeps the dot as the decimal separator on every device.
        return if (unit == 0) "$bytes B" else String.format(java.util.Locale.US, "%.1f %s", size, units[unit])
    }

    @JvmStatic
    fun logError(e: Throwable?) = logException(e)

    @JvmStatic
    fun getDrawable(resId: Int, context: Context): Drawable? = ContextCompat.getDrawable(context, resId)

    @JvmStatic
    fun dialNumber(context: Context, mobile: String?) {
        // A null or empty number does nothing. The number is put into the tel: URI as given, and
        // ACTION_DIAL only fills in the dialler; it does not place the call.
        if (!mobile.isNullOrEmpty()) start(context, Intent(Intent.ACTION_DIAL, Uri.parse("tel:$mobile")))
    }

    @JvmStatic
    fun sendSms(context: Context, mobile: String?) {
        if (!mobile.isNullOrEmpty()) start(context, Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$mobile")))
    }

    @JvmStatic
    fun sendEmail(context: Context, email: String?) {
        if (!email.isNullOrEmpty()) start(context, Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email")))
    }

    /**
     * Shared by the three contact intents, so a device with no matching app logs
     * ActivityNotFoundException instead of crashing.
     */
    private fun start(context: Context, intent: Intent) {
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            logException(e)
        }
    }

    /** Rupee amounts with Indian digit grouping, e.g. 1,25,000. */
    @JvmStatic
    fun getNumberFormat(): NumberFormat = NumberFormat.getNumberInstance(Locale("en", "IN"))

    /** A file that exists and is not empty. */
    @JvmStatic
    fun isValidFile(file: File): Boolean = file.isFile && file.length() > 0

    /** Uploads take files of 40 MB at most. */
    @JvmStatic
    fun isWithinLimit(file: java.io.File): Boolean = file.length() <= 40L * 1024 * 1024

    @JvmStatic
    fun log(e: Throwable?) = logException(e)

    @JvmStatic
    fun isPackageInstalled(packageName: String, packageManager: android.content.pm.PackageManager): Boolean = try {
        // Flags 0 asks for no extra package details; only whether the lookup throws matters.
        packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: android.content.pm.PackageManager.NameNotFoundException) {
        false
    }

    /** The drawable sized to its own bounds, as EditText.setError needs it. */
    @JvmStatic
    fun errorIcon(resId: Int, context: Context): Drawable? =
            getDrawable(resId, context)?.apply { setBounds(0, 0, intrinsicWidth, intrinsicHeight) }

    @JvmStatic
    fun copyToClipboard(context: Context, text: String?) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
        // The label "link" is what ClipData records. A null text is copied as an empty string.
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("link", text ?: ""))
    }

    /** Opens a web page in the browser; no browser is logged, not thrown. */
    @JvmStatic
    fun openUrl(context: Context, url: String) {
        try {
            context.startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)))
        } catch (e: android.content.ActivityNotFoundException) {
            logException(e)
        }
    }
    /** The same as logException. */
    @JvmStatic
    fun report(e: Throwable?) = logException(e)

    /** Opens a web link in the browser; a blank link opens nothing. */
    @JvmStatic
    fun openLink(context: Context, url: String?) {
        if (url.isNullOrBlank()) return
        // Unlike openUrl, this does not catch anything, so a missing browser throws
        // ActivityNotFoundException to the caller.
        context.startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)))
    }

    /** A caught exception, to the log. */
    @JvmStatic
    fun d(e: Throwable) {
        timber.log.Timber.d(e)
    }
}

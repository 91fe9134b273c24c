package co.valmera.app.utils

import android.widget.Toast
import android.net.Uri
import android.content.Intent
import android.content.Context
import android.content.ActivityNotFoundException
import androidx.core.content.FileProvider
import co.valmera.edut.R
import java.io.File
import java.net.URLConnection

object FileUtils {

    /** The file's MIME type from its name, e.g. "application/pdf"; unknown names give "application/octet-stream". */
    @JvmStatic
    fun getFileType(file: File): String = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"

    /** "notes.v2.pdf" gives "notes.v2"; a name without a dot is kept. */
    @JvmStatic
    fun removeExtension(fileName: String): String = fileName.substringBeforeLast('.')

    /** "notes.v2.pdf" gives "pdf"; a name without a dot gives "". */
    @JvmStatic
    fun getExtension(fileName: String): String = if (fileName.contains('.')) fileName.substringAfterLast('.') else ""

    /** text with part put in at index. */
    @JvmStatic
    fun insert(text: String, part: String, index: Int): String = StringBuilder(text).insert(index, part).toString()

    /** The file path a picked file's uri ("file://..." or a plain path) names. */
    @JvmStatic
    fun getRealPath(context: Context, uri: String): String? = Uri.parse(uri).let { if (it.scheme == null) uri else it.path }

    @JvmStatic
    fun getPathFromUri(context: Context, uri: String): String? = getRealPath(context, uri)

    /** A picture of 1 KB to 10 MB. */
    @JvmStatic
    fun isFileSizeValid(file: File): Boolean = file.length() in 1024..10L * 1024 * 1024

    @JvmStatic
    fun isValidFileSize(file: File): Boolean = isFileSizeValid(file)

    @JvmStatic
    fun getFileExtension(file: File): String = getExtension(file.name)

    /** Opens the file in an app that shows its type, which reads it through the app's FileProvider. */
    @JvmStatic
    fun openFile(context: Context, file: File) {
        val uri = FileProvider.getUriForFile(context, context.getString(R.string.valmera_provider_authority), file)
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, getFileType(file)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "No app to open the file", Toast.LENGTH_SHORT).show()
        }
    }

    /** An upload must be 1 KB to 10 MB. */
    @JvmStatic
    fun isValidSize(file: File): Boolean = file.length() in 1024..10L * 1024 * 1024

    /** The local path of a picked file's Uri (file:// or a plain path). */
    @JvmStatic
    fun getFilePathFromUri(context: android.content.Context, uri: String): String = android.net.Uri.parse(uri).path ?: uri
}

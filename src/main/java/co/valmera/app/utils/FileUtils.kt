package co.valmera.app.utils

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

    /** An upload must be 1 KB to 10 MB. */
    @JvmStatic
    fun isValidSize(file: File): Boolean = file.length() in 1024..10L * 1024 * 1024

    /** The local path of a picked file's Uri (file:// or a plain path). */
    @JvmStatic
    fun getFilePathFromUri(context: android.content.Context, uri: String): String = android.net.Uri.parse(uri).path ?: uri
}

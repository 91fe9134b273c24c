/*
 * Maps each StorageLocation to a path under a Valmera folder, creates that folder when needed and
 * hands out files for chat, receipt, download, voice memo, batch and assignment attachments.
 * Public getters first check the folder with isDirectoryReady. They then build the target with
 * resolveDirectory, and for names that come from outside they keep it inside the folder with
 * resolveFileIn. The download methods use the same getters to pick a destination, so a later
 * existence check looks at that same file. Posters go through MediaStore from Android Q on and are
 * written straight to a file before that.
 */
package co.valmera.app.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.widget.Toast

import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.ui.common.utils.download.FileDownloadListener

import com.b.g_2

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

/**
 * As an object, its init block runs once, on first use of any member, so
 * ValmeraApplication.context must already be set by then.
 */
object AttachmentDownloader {
    /**
     * Created on first access, then shared by every download request made here.
     */
    val downloadManager: com.thin.downloadmanager.h by lazy {
        com.thin.downloadmanager.h()
    }

    init {
        // Shared downloader set up with 30-second timeouts
        val config = com.b.h.aYh()
            .nt(30 * 1000)
            .nu(30 * 1000)
            .aYi()
        g_2.a(ValmeraApplication.context, config)
    }

    /**
     * Both path getters create the folder if it is missing and return its absolute path, or show a
     * toast and return null when it cannot be made.
     */
    fun getDoodlingPath(context: Context): String? = resolvePath(StorageLocation.MessagesFolder(context))

    fun getDownloadsPath(context: Context): String? = resolvePath(StorageLocation.DownloadsFolder(context))

    /**
     * The name is the url after its first slash, so "chat/pic.png" gives "pic.png", and a url with
     * no slash is kept whole because indexOf returns -1. A null from resolveFileIn comes back
     * without a toast; only a folder that cannot be made shows one.
     */
    fun getDoodlingFile(context: Context, attachment: Attachment): File? = if (isDirectoryReady(StorageLocation.MessagesFolder(context))) {
        val name = attachment.url.substring(attachment.url.indexOf("/") + 1)
        resolveFileIn(StorageLocation.MessagesFolder(context), StorageLocation.ChatAttachmentFile(context, name))
    } else {
        showDownloadError(context)
        null
    }

    /**
     * fileName is used as the caller passes it, so resolveFileIn is what keeps a name like "../x"
     * out of the downloads folder.
     */
    fun getDownloadFile(context: Context, fileName: String): File? = if (isDirectoryReady(StorageLocation.DownloadsFolder(context))) {
        resolveFileIn(StorageLocation.DownloadsFolder(context), StorageLocation.DownloadFile(context, fileName))
    } else {
        showDownloadError(context)
        null
    }

    /**
     * Only the path is built and the file is not created. The name is made here from "voice_", the
     * current millis and ".m4a", so it goes through resolveDirectory without resolveFileIn.
     */
    fun createVoiceMemoFile(context: Context): File? = if (isDirectoryReady(StorageLocation.AudiosFolder(context))) {
        val name = "voice_" + System.currentTimeMillis() + ".m4a"
        resolveDirectory(StorageLocation.AudioRecordingFile(context, name))
    } else {
        showDownloadError(context)
        null
    }

    fun getReceiptFile(context: Context, url: String): File? = if (isDirectoryReady(StorageLocation.ReceiptsFolder(context))) {
        // The name is cut from url the same way as in getDoodlingFile.
        val name = url.substring(url.indexOf("/") + 1)
        resolveFileIn(StorageLocation.ReceiptsFolder(context), StorageLocation.ReceiptFile(context, name))
    } else {
        showDownloadError(context)
        null
    }

    fun saveBitmapAsPoster(bitmap: Bitmap, context: Context, imageFileName: String) {
        var outputStream: OutputStream? = null
        // "offer" gives "offer <millis>.png", with a space before the timestamp, so repeated saves
        // get different names.
        val filename = "$imageFileName ${System.currentTimeMillis()}.png"
        // From Q on, the image goes through MediaStore into Download/Valmera/posters. If the
        // resolver or insert gives null, the stream stays null and nothing is written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val contentResolver = context.contentResolver
            if (contentResolver != null) {
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
                    put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                    put(MediaStore.MediaColumns.RELATIVE_PATH, "Download/Valmera/posters")
                }
                val imageUri =
                    contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
                outputStream = imageUri?.let { contentResolver.openOutputStream(it) }
            }
        } else {
            // Before Q the posters folder is made with ensureDirectory and the file is opened
            // directly inside it.
            outputStream = resolveDirectory(StorageLocation.PostersFolder(context)).let {
                ensureDirectory(it)
                FileOutputStream(File(it, filename))
            }
        }
        // use closes the stream after compress, even if compress throws. A null stream skips
        // writing entirely.
        outputStream?.use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
        }
    }

    fun downloadAttachment(
        context: Context,
        attachment: Attachment,
        batchCode: String,
        fileDownloadListener: FileDownloadListener
    ) {
        // batchCode acts as the batch id, so isAttachmentDownloaded called with the same code
        // checks this same destination.
        val file = getBatchAttachmentFile(context, attachment, batchCode)
        // If no file can be resolved, the listener gets the generic failure at once and no request
        // is built.
        if (file != null && Uri.parse(file.absolutePath).path != null) {
            val downloadRequest: com.thin.downloadmanager.c_2 = com.thin.downloadmanager.c_2(Uri.parse(attachment.url))
                .a(com.thin.downloadmanager.a_2())
                .aC(Uri.parse(file.absolutePath))
                .a(FileDownloadCallback(fileDownloadListener, file))
            // The method returns right after passing the request to downloadManager.e. From then
            // on the listener hears only through FileDownloadCallback.
            downloadManager.e(downloadRequest)
            return
        }
        fileDownloadListener.onDownloadFailed("Some error occurred, please try again")
    }

    /**
     * Also creates the batch folder as a side effect. A name that resolves outside the folder
     * counts as not downloaded.
     */
    fun isAttachmentDownloaded(context: Context, attachment: Attachment, batchId: String): Boolean {
        val file = getBatchAttachmentFile(context, attachment, batchId)
        return file != null && file.exists()
    }

    fun getBatchAttachmentFile(context: Context, attachment: Attachment, batchId: String): File? =
        if (isDirectoryReady(StorageLocation.BatchIdFolder(context, batchId))) {
            // Example: fileName "Lecture 1.v2.pdf" and a url ending "/abc.pdf" give "Lecture
            // 1.pdf" in an ordinary batch and "Lecture 1_abc.pdf" for free study material. An
            // empty fileName keeps "abc.pdf".
            var name = attachment.fileName
            var fileName = attachment.url.substring(attachment.url.lastIndexOf("/") + 1)
            if (!TextUtils.isEmpty(name)) {
                if (name.contains(".")) {
                    // The name is cut at its first dot, so any later dots are lost with it.
                    name = name.substring(0, name.indexOf("."))
                }
                val extension = getFileExtension(fileName)
                // Free study material keeps the remote file name after the attachment name
                fileName = if ("Free Study Material " == batchId) {
                    "${name}_$fileName"
                } else {
                    "$name$extension"
                }
            }
            // Every "mp4" in the name becomes "mp3", so "talk.mp4" is stored and looked up as
            // "talk.mp3". Downloads and existence checks both pass through here, so they agree.
            resolveFileIn(
                StorageLocation.BatchIdFolder(context, batchId),
                StorageLocation.BatchAttachmentFile(context, batchId, fileName.replace("mp4", "mp3"))
            )
        } else {
            null
        }

    fun getAssignmentAttachmentFile(
        context: Context,
        attachment: Attachment,
        batchId: String,
        assignmentId: String,
        studentId: String?
    ): File? = if (isDirectoryReady(StorageLocation.BatchAssignmentIdFolder(context, batchId, assignmentId))) {
        // Example: fileName "essay", id 9, studentId "s1" and a url ending "/x.docx" give
        // "essay_9_s1.docx". With no studentId this is "essay_9.docx", and an empty fileName keeps
        // "x.docx".
        var name = attachment.fileName
        var fileName = attachment.url.substring(attachment.url.lastIndexOf("/") + 1)
        if (!TextUtils.isEmpty(name)) {
            // Surrounding spaces and control characters are ignored when looking for an extension
            if (TextUtils.isEmpty(getFileExtension(name.trim { it <= ' ' }))) {
                val extension = getFileExtension(fileName)
                fileName = if (studentId.isNullOrEmpty()) {
                    "${name}_${attachment.id}$extension"
                } else {
                    "${name}_${attachment.id}_$studentId$extension"
                }
            } else {
                // The trimmed name has a dot here, so the untrimmed name has one too, and the name
                // is cut before its first dot.
                name = name.substring(0, name.indexOf("."))
                val extension = getFileExtension(fileName)
                fileName = if (studentId.isNullOrEmpty()) {
                    "${name}_${attachment.id}$extension"
                } else {
                    "${name}_${attachment.id}_$studentId$extension"
                }
            }
        }
        resolveFileIn(
            StorageLocation.BatchAssignmentIdFolder(context, batchId, assignmentId),
            StorageLocation.BatchAssignmentAttachmentFile(context, batchId, assignmentId, fileName.replace("mp4", "mp3"))
        )
    } else {
        null
    }

    fun isAssignmentAttachmentDownloaded(
        context: Context,
        attachment: Attachment,
        batchId: String,
        assignmentId: String,
        studentId: String
    ): Boolean {
        // studentId cannot be null here. An empty one drops the suffix, which matches the name
        // downloadAssignmentAttachment produces for the same arguments.
        val file = getAssignmentAttachmentFile(context, attachment, batchId, assignmentId, studentId)
        return file != null && file.exists()
    }

    fun downloadAssignmentAttachment(
        context: Context,
        attachment: Attachment,
        batchCode: String,
        assignmentId: String?,
        studentId: String?,
        fileDownloadListener: FileDownloadListener
    ) {
        // assignmentId and studentId must be non-null. Otherwise !! throws NullPointerException
        // before any folder work starts.
        val file = getAssignmentAttachmentFile(context, attachment, batchCode, assignmentId!!, studentId!!)
        if (file != null && Uri.parse(file.absolutePath).path != null) {
            val downloadRequest: com.thin.downloadmanager.c_2 = com.thin.downloadmanager.c_2(Uri.parse(attachment.url))
                .a(com.thin.downloadmanager.a_2())
                .aC(Uri.parse(file.absolutePath))
                .a(FileDownloadCallbackCopy(fileDownloadListener, file))
            downloadManager.e(downloadRequest)
            return
        }
        fileDownloadListener.onDownloadFailed("Some error occurred, please try again")
    }

    private fun getFileExtension(fileName: String): String {
        // The extension starts at the first dot: "a.tar.gz" gives ".tar.gz", and a name with no
        // dot gives "".
        return if (fileName.indexOf(".") == -1) "" else fileName.substring(fileName.indexOf("."))
    }

    private fun resolvePath(location: StorageLocation): String? = if (isDirectoryReady(location)) {
        resolveDirectory(location).absolutePath
    } else {
        // The toast is shown only when the location carries a non-null context.
        location.context?.let { showDownloadError(it) }
        null
    }

    private fun resolveDirectory(location: StorageLocation): File {
        // This when is an expression with no else, so it compiles only while it covers every
        // StorageLocation subtype. A new subtype needs its own branch here. Example:
        // BatchAssignmentAttachmentFile with "B1", "A7" and "n.pdf" gives "Valmera/B1/A7/n.pdf".
        val relativePath = when (location) {
            is StorageLocation.RootFolder -> "Valmera"
            is StorageLocation.MessagesFolder -> "Valmera/Valmera Doodling"
            is StorageLocation.ReceiptsFolder -> "Valmera/Valmera Receipts"
            is StorageLocation.DownloadsFolder -> "Valmera/downloads"
            is StorageLocation.PostersFolder -> "Valmera/posters"
            is StorageLocation.AudiosFolder -> "Valmera/Voice Memo(s)"
            is StorageLocation.BatchIdFolder -> "Valmera/${location.batchId}"
            is StorageLocation.BatchAssignmentIdFolder -> "Valmera/${location.batchId}/${location.assignmentId}"
            is StorageLocation.DownloadFile -> "Valmera/downloads/${location.fileName}"
            is StorageLocation.AudioRecordingFile -> "Valmera/Voice Memo(s)/${location.fileName}"
            is StorageLocation.ReceiptFile -> "Valmera/Valmera Receipts/${location.fileName}"
            is StorageLocation.ChatAttachmentFile -> "Valmera/Valmera Doodling/${location.fileName}"
            is StorageLocation.BatchAttachmentFile -> "Valmera/${location.batchId}/${location.fileName}"
            is StorageLocation.BatchAssignmentAttachmentFile -> "Valmera/${location.batchId}/${location.assignmentId}/${location.fileName}"
        }

        // When cAo returns true, the base is the public Downloads directory; otherwise it is the
        // external storage root. No directory is created here.
        val dir = if (droidninja.filepicker.utils.e.imp.cAo()) {
            File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + java.io.File.separator + relativePath)
        } else {
            File(Environment.getExternalStorageDirectory().toString() + "/" + relativePath)
        }
        return dir
    }

    private fun resolveFileIn(folder: StorageLocation, location: StorageLocation): File? {
        val target = resolveDirectory(location)
        val basePath = resolveDirectory(folder).canonicalPath + File.separator
        // Returns the target only when its canonical path lies inside the folder, so a name that
        // climbs out through ".." yields null. The added separator stops a sibling such as
        // "Valmera/downloads2" from matching "Valmera/downloads".
        return if (target.canonicalPath.startsWith(basePath)) target else null
    }

    /**
     * Creates the folder and any missing parents as a side effect of the check.
     */
    private fun isDirectoryReady(location: StorageLocation): Boolean = ensureDirectory(resolveDirectory(location))

    /**
     * Returns true if the path already exists or mkdirs succeeds. mkdirs returns false when it
     * cannot create the path.
     */
    private fun ensureDirectory(dir: File?): Boolean = dir != null && (dir.exists() || dir.mkdirs())

    private fun showDownloadError(ctx: Context) {
        Toast.makeText(ctx, "Error : Download failed", Toast.LENGTH_SHORT).show()
    }
}

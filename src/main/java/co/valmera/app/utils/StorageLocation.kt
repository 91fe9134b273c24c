/*
 * Lists the storage places the app tells apart as a sealed hierarchy, so an exhaustive when over
 * StorageLocation must handle every case. Each subclass carries a Context and the identifiers that
 * place needs: a file name, a batch id or an assignment id. Because they are data classes, two
 * locations with equal fields compare equal.
 */
package co.valmera.app.utils

import android.content.Context

sealed class StorageLocation(open val context: Context?) {
    /**
     * Nothing? admits only null, so RootFolder is the one case whose context is always null.
     */
    data class RootFolder(override val context: Nothing? = null) : StorageLocation(context)
    data class ReceiptFile(override val context: Context, val fileName: String) : StorageLocation(context)
    data class ChatAttachmentFile(override val context: Context, val fileName: String) : StorageLocation(context)
    /**
     * Takes both the batch id and the assignment id, like BatchAssignmentIdFolder, plus a file
     * name.
     */
    data class BatchAssignmentAttachmentFile(override val context: Context, val batchId: String, val assignmentId: String, val fileName: String) : StorageLocation(context)
    data class BatchAttachmentFile(override val context: Context, val batchId: String, val fileName: String) : StorageLocation(context)
    data class DownloadFile(override val context: Context, val fileName: String) : StorageLocation(context)
    data class AudioRecordingFile(override val context: Context, val fileName: String) : StorageLocation(context)
    data class BatchAssignmentIdFolder(override val context: Context, val batchId: String, val assignmentId: String) : StorageLocation(context)
    data class BatchIdFolder(override val context: Context, val batchId: String) : StorageLocation(context)
    data class AudiosFolder(override val context: Context) : StorageLocation(context)
    data class PostersFolder(override val context: Context) : StorageLocation(context)
    data class DownloadsFolder(override val context: Context) : StorageLocation(context)
    data class ReceiptsFolder(override val context: Context) : StorageLocation(context)
    data class MessagesFolder(override val context: Context) : StorageLocation(context)
}

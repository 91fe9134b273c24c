/*
 * Shows a non-cancelable dialog that walks the given paths in order on the IO dispatcher, asks the
 * server for a signed upload URL for each existing file and hands the file to S3Uploader. Every
 * outcome, success or failure, comes back as an AttachmentReadyEvent on the dialog's own event
 * bus, and running uploads post ProgressEvents to the same bus. One bus subscription handles both
 * on the main thread, updating the bar, percentage and counter. It must exist before uploads
 * begin, because the PublishSubject drops earlier events. When the ready count reaches the file
 * count, the dialog dismisses itself and passes the collected attachments to the listener.
 */
package co.valmera.app.ui.common.attachment

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.model.s3Upload.UploadResponseModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.FileUtils
import co.valmera.app.utils.ImageUtils2
import co.valmera.app.utils.S3Uploader
import co.valmera.edut.R
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.IOException
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import retrofit2.Call
import retrofit2.Response

class CustomUploadDialog(
        context: Context,
        private val filePaths: ArrayList<String>?,
        private val dataManager: DataManager,
        val listener: UploadListener
) : Dialog(context) {

    private var title: TextView? = null
    private var progressBar: ProgressBar? = null
    private var doneView: TextView? = null
    private var countView: TextView? = null
    private var percentView: TextView? = null
    private var subscription: Disposable? = null
    /**
     * Files whose upload has ended, successful or not; incremented in the bus subscriber and used
     * to weight finished files in the overall percentage.
     */
    @Volatile
    private var uploadedCount = 0
    /**
     * Size of filePaths, set in onCreate; stays 0 when filePaths is null.
     */
    private var totalCount: Int = 0
    /**
     * Last progress value drawn, so repeated identical ProgressEvents skip the redraw.
     */
    private var lastProgress = 0L

    /**
     * Results in arrival order, each renamed to a unique file name before it is added, and handed
     * to the listener once all files have reported.
     */
    private val attachments = arrayListOf<Attachment>()
    /**
     * The upload loop runs in this scope on Dispatchers.IO; onStop cancels it.
     */
    private val scope = MainScope()


    /**
     * Internal so UploadCallback can post progress and results for the file it tracks.
     */
    internal val eventBus = AttachmentEventBus()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.setContentView(R.layout.dialog_upload_attachments)

        title = findViewById(R.id.tv_dialog_title)
        progressBar = findViewById(R.id.dialog_progressBar)
        doneView = findViewById(R.id.tv_done)
        countView = findViewById(R.id.tv_dialog_count)
        percentView = findViewById(R.id.tv_dialog_percentage)




        this.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Back press and outside touches can't close it, so it ends through the done view or
        // through the last result.
        this.setCancelable(false)

        // The cast requires a LayerDrawable; only its progress layer gets the tint.
        val progressDrawable = progressBar?.progressDrawable as LayerDrawable
        ImageUtils2.tint(progressDrawable.findDrawableByLayerId(android.R.id.progress), ContextCompat.getColor(context, R.color.progress_front))

        // Closing through the done view reports onDismiss, not onUploadsFinished, whatever has
        // already been collected.
        doneView?.setOnClickListener {
            dismiss()
            listener.onDismiss()
        }

        // Subscribe before starting uploads, since the bus replays nothing to late subscribers.
        subscribeToBus()


        // With null filePaths no upload starts and the counter shows 0/0.
        filePaths?.let {
            totalCount = it.size
            fetchFile(it)
        }

        countView?.text="$uploadedCount/$totalCount"
        percentView?.text = "0%"

    }

    /**
     * Runs on the IO dispatcher because fetchS3Url blocks on the network; paths whose file doesn't
     * exist are skipped and post no event.
     */
    private fun fetchFile(list: ArrayList<String>) {
        scope.launch(Dispatchers.IO) {
            for (path in list) {
                val file = File(path)
                if (file.exists()) {
                    uploadFile(file,path)
                }
            }
        }
    }

    /**
     * Uses the first entry of the server's answer for the signed URL and key; UploadCallback later
     * posts the outcome. With no usable answer it posts a failed attachment itself, state 2 as in
     * UploadCallback's failures, so the counter still advances.
     */
    private fun uploadFile(file: File,path: String) {
        val realPath = fetchS3Url(DateUtils.buildPayload(FileUtils.getFileType(file), 1, false))
        if (realPath != null && realPath.data!= null && realPath.data!!.isNotEmpty()) {
            S3Uploader(file, realPath.data!![0].uploadSignedUrl, realPath.data!![0].key, FileUtils.getFileType(file), dataManager).run {
                setListener(UploadCallback(path,this@CustomUploadDialog,file))
                start()
            }
        } else {
            val custom = Attachment(FileUtils.getFileType(file), "", "", file.name)
            custom.setIsUploaded(2)
            custom.setLocalPath(path)
            custom.setFailureReason("No internet connection")
            eventBus.post(AttachmentReadyEvent(custom))
        }
    }

    /**
     * execute() is synchronous, so this must stay off the main thread. Only a 200 response returns
     * its body; any other code or an IOException yields null, which uploadFile treats as a
     * failure.
     */
    private fun fetchS3Url(payload: JsonObject): UploadResponseModel? {
        val call: Call<UploadResponseModel> = this@CustomUploadDialog.dataManager.uploadAttachment(
                dataManager.accessToken, payload)
        try {
            val response: Response<UploadResponseModel?> = call.execute()
            when {
                response.code() == 200 -> {
                    return response.body()
                }
                response.code() == 401 -> {
                    RetrofitException.FACTORY.create(response.raw().request.url.toString(), response, null).isTokenExpired
                }
            }
        } catch (e: IOException) {
            return null
        }
        return null
    }


    /**
     * Events are observed on the main thread, so the views and counters are only touched there.
     */
    private fun subscribeToBus() {
        subscription = eventBus
                .toObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ event ->
                    when (event) {
                        is ProgressEvent -> {
                            val progress = event.value
                            if (progress != null) {
                                if(lastProgress!= progress) {
                                    lastProgress = progress
                                    // Progress is recomputed across all files, not for the current
                                    // file alone.
                                    val computedProgress = computeProgress(progress, totalCount, uploadedCount)
                                    progressBar?.progress = computedProgress
                                    percentView?.text = "$computedProgress%"
                                }
                            }
                        }
                        is AttachmentReadyEvent -> {
                            // Counted even when the attachment is null, so every ready event moves
                            // toward completion.
                            uploadedCount++
                            countView?.text = "$uploadedCount/$totalCount"
                            val it = event.attachment
                            it?.let {
                                // Renamed before adding, so it is compared only against results
                                // already collected.
                                uniqueFileName(it)
                                attachments.add(it)
                            }
                            // The last result dismisses the dialog, then hands the list over.
                            if (uploadedCount == totalCount) {
                                dismiss()
                                listener.onUploadsFinished(attachments)
                            }
                        }
                    }
                }, { throwable -> ErrorLogger.logException(Exception(throwable.message)) })
    }


    // Overall percentage: finished files count fully, the current one by its own percentage.
    private fun computeProgress(progress: Long, total: Int, uploaded: Int): Int {
        val oneTaskComputedValue = 100.0 / total
        val uploadProgress = (progress.toDouble() / 100) * oneTaskComputedValue
        val alreadyFinishedProgress = uploaded * oneTaskComputedValue
        // toInt truncates: total 4, uploaded 1, progress 50 gives 12.5 + 25 = 37.5, shown as 37%.
        return ((uploadProgress) + alreadyFinishedProgress).toInt()
    }

    /**
     * Stops the upload loop and ends event delivery; events posted after this have no subscriber
     * and are dropped.
     */
    override fun onStop() {
        super.onStop()
        scope.cancel()
        if (subscription != null && !subscription!!.isDisposed) {
            subscription!!.dispose()
        }
    }


    // Appends "_1", "_2", ... to the base name until no collected attachment has the same one.
    private fun uniqueFileName(attachment: Attachment) {
        val baseName = FileUtils.removeExtension(attachment.fileName)
        var fileName = baseName
        var i = 0

        var isCompleted = false
        // Comparison ignores extensions, so photo.png collides with an earlier photo.jpg. Example:
        // with report.pdf and report_1.pdf collected, a new report.pdf tries report, report_1,
        // then report_2 and becomes report_2.pdf.
        while (!isCompleted) {
            if (attachments.firstOrNull {
                        FileUtils.removeExtension(it.fileName) == fileName
                    } == null) {
                isCompleted = true
            } else {
                // Rebuilt from baseName each time so suffixes don't pile up into _1_2.
                fileName = baseName
                i++
                fileName += "_$i"
            }
        }
        attachment.fileName = "$fileName.${FileUtils.getExtension(attachment.fileName)}"
    }

    /**
     * onDismiss fires only from the done view; onUploadsFinished fires only after every file has
     * reported.
     */
    interface UploadListener {
        fun onDismiss()
        fun onUploadsFinished(attachments: java.util.ArrayList<Attachment>)
    }
}

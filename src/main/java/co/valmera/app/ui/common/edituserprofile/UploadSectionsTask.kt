/*
 * Uploads each picked file of a profile section on a background thread, then hands the list to the
 * presenter on the main thread. For each row flagged for upload whose file passes the validity
 * check, it asks for a signed upload URL through a blocking Retrofit call and passes the file to
 * FileUploadTask. That task's success callback replaces the row's value with the returned
 * attachment URL. onPostExecute then calls presenter.onUploadComplete with the user id and this
 * same list.
 */
package co.valmera.app.ui.common.edituserprofile

import android.os.AsyncTask
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.model.s3Upload.UploadResponseModel
import co.valmera.app.data.model.studentprofile.info.InfoItemModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.common.utils.UploadListener
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.FileUploadTask
import co.valmera.app.utils.FileUtils
import com.google.gson.JsonObject
import retrofit2.Call
import java.io.File
import java.io.IOException

class UploadSectionsTask(val subSections: ArrayList<InfoItemModel>,
                         private var presenter: EditUserProfilePresenter<EditUserProfileView>,
                         private val userId: Int):
        AsyncTask<String, Void , Void>() {

    override fun doInBackground(vararg p0: String?): Void? {
        // The index is passed along so that a success callback can write the updated item back
        // into the same slot.
        subSections.forEachIndexed { index, infoItemModel -> uploadIfFile(infoItemModel, index) }
        return null
    }

    override fun onPostExecute(result: Void?) {
        super.onPostExecute(result)
        presenter.onUploadComplete(userId, subSections)
    }

    private fun uploadIfFile(item: InfoItemModel, position: Int) {
        // Rows without a value or without the upload flag keep their value unchanged.
        if (!item.getValue().isNullOrEmpty() && item.getUploadFile()) {
            val attachmentFile = File(item.getValue())
            if (ErrorLogger.isValidFile(attachmentFile))
                uploadFile(attachmentFile, item, position)
        }
    }

    private fun uploadFile(attachmentFile: File, item: InfoItemModel, position: Int) {
        // The request is built from the file's extension; only the first entry of the returned
        // list is used.
        val params = DateUtils.getUploadJson(FileUtils.getFileExtension(attachmentFile), 1, false)
        val uploadpath = fetchUploadResponse(params)?.getData()

        if (uploadpath != null && uploadpath.size > 0) {
            val uploadResponse: UploadResponseModel.UploadResponse = uploadpath[0]
            val uploadListener = FileUploadTask(
                    attachmentFile,
                    uploadResponse.getUploadSignedUrl(),
                    uploadResponse.getKey(),
                    FileUtils.getFileExtension(attachmentFile),
                    presenter.getDataManager())

            val callback = object : UploadListener {
                override fun onUploadSuccess(attachment: Attachment) {
                    item.setValue(attachment.url)
                    subSections[position] = item
                }

                override fun onProgress(size: Long) {
                }

                override fun onProgressUpdate(l1: Long) {
                    onProgress(l1)
                }

                override fun onUploadFailure(exception: Exception) {
                }
            }

            uploadListener.setUploadListener(callback)
            uploadListener.execute()
        }
    }

    /**
     * Runs synchronously, so it must be called off the main thread, as doInBackground does. A 200
     * response returns the body. A 401 builds a RetrofitException from the response and reads
     * isTokenExpired before returning null. Any other code, or an IOException, also gives null.
     */
    fun fetchUploadResponse(param: JsonObject): UploadResponseModel? {
        val apiResponse: Call<UploadResponseModel>
        apiResponse = presenter.getDataManager().getSignedUploadUrls(presenter.getDataManager().getAccessToken(), param)
        try {
            val response = apiResponse.execute()
            return if (response.code() == 200) { // SUCCESS
                response.body()
            } else if (response.code() == 401) {//Invalid Token
                RetrofitException.FACTORY.create(response.raw().request.url.toString(), response, null).isTokenExpired
                null
            } else {
                null
            }
        } catch (e: IOException) {
        }

        return null
    }
}

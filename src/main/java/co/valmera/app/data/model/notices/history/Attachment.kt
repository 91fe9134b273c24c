/*
 * Describes a file attached to a post, mixing fields exchanged with the server with upload
 * progress kept only on the device. The Transient fields are skipped by Gson, so the upload
 * status, local path and failure reason never reach the JSON and start at their defaults after
 * parsing.
 */
package co.valmera.app.data.model.notices.history

import com.google.gson.annotations.SerializedName

/**
 * A file attached to an announcement, homework, resource or test.
 */
class Attachment(
        @SerializedName("id")
        val id: Int = 0,
        @SerializedName("url")
        val url: String = "",
        @SerializedName("fileName")
        var fileName: String = ""
) {
    @SerializedName("fileType")
    var fileType: String = ""
    @SerializedName("key")
    var key: String = ""
    /** 0 not sent yet, 1 uploaded, 2 failed. */
    @Transient
    private var uploadStatus = 0
    /**
     * Transient like the status above, so a parsed attachment has an empty local path until
     * setLocalPath is called.
     */
    @Transient
    private var localFilePath = ""
    @Transient
    var failureReason = ""
        private set

    /** A file uploaded to the storage bucket under key and reachable at url. */
    constructor(fileType: String, url: String, key: String, fileName: String) : this(0, url, fileName) {
        // The primary constructor has already set id to 0 and stored url and fileName; only
        // fileType and key are filled here.
        this.fileType = fileType
        this.key = key
    }

    val isUploaded: Int get() = uploadStatus

    /**
     * Stores any Int given; the codes listed above are not checked here.
     */
    fun setIsUploaded(status: Int) {
        uploadStatus = status
    }

    val localPath: String get() = localFilePath

    fun setLocalPath(path: String) {
        localFilePath = path
    }

    fun setFailureReason(reason: String) {
        failureReason = reason
    }
}

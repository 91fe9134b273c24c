/*
 * Unwraps the recipients answer through two levels, data and then responseData, into three lists
 * of RecipientModel that share one shape and differ only by group.
 */
package co.valmera.app.data.model.notifications

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/**
 * Whom a notification can go to (/v2/notifications/receivers/data): app-download groups,
 * batches and courses.
 */
class NotificationRecipientsModel : BaseResponseModel() {

    @SerializedName("data")
    var data: Data? = null

    class Data {
        /**
         * Any of data, responseData or the three lists may be null when the answer omits them, so
         * each level needs its own check.
         */
        @SerializedName("responseData")
        var responseData: ResponseData? = null
    }

    class ResponseData {
        @SerializedName("appDownloads")
        var appDownloads: ArrayList<RecipientModel>? = null

        @SerializedName("batchData")
        var batchData: ArrayList<RecipientModel>? = null

        @SerializedName("courseData")
        var courseData: ArrayList<RecipientModel>? = null
    }
}

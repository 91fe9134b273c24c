/*
 * Holds a page of notifications with unread and scheduled counts, and makes each NotificationData
 * Parcelable by hand so it can be passed between screens. Gson fills the fields through the
 * no-argument constructor, while the Parcel constructor and writeToParcel rebuild the same fields
 * from a Parcel. Both sides must read and write the same fields in the same order, since a Parcel
 * carries values without names.
 */
package co.valmera.app.data.model.notifications

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/**
 * A page of the user's notifications (/v2/notifications): received, sent or scheduled.
 */
class NotificationResponseModel : BaseResponseModel() {

    @SerializedName("data")
    var notificationResponse: NotificationResponse? = null

    class NotificationResponse {
        @SerializedName("notifications")
        var notificationResponseList: ArrayList<NotificationData>? = null

        /**
         * Both counts are nullable and stay null when the answer omits them, so they are not read
         * as 0.
         */
        @SerializedName("unreadCount")
        var unreadCount: Int? = null

        @SerializedName("scheduledCount")
        var scheduledCount: Int? = null
    }

    /** One notification; type is its title, message its text. */
    class NotificationData() : Parcelable {
        @SerializedName("id")
        var id: Int? = null
        @SerializedName("type")
        var type: String? = null
        @SerializedName("message")
        var message: String? = null
        @SerializedName("notificationDate")
        var notificationDate: String? = null
        @SerializedName("createdAt")
        var createdAt: String? = null
        @SerializedName("scheduledAt")
        var scheduledAt: String? = null
        @SerializedName("imageUrl")
        var imageUrl: String? = null
        @SerializedName("imageName")
        var imageName: String? = null
        @SerializedName("iconUrl")
        var iconUrl: String? = null
        @SerializedName("isRead")
        var isRead: Int? = null
        @SerializedName("ctaText")
        var ctaText: String? = null
        @SerializedName("deeplink")
        var deeplink: String? = null
        @SerializedName("deeplinkForEdit")
        var deeplinkForEdit: String? = null
        @SerializedName("sendSMS")
        var sendSMS: Int? = null
        @SerializedName("recipients")
        var recipients: String? = null
        @SerializedName("tutorName")
        var tutorName: String? = null

        /**
         * Reads fields in exactly the order writeToParcel writes them; adding, removing or moving
         * a field on one side only would shift every later value into the wrong property.
         */
        constructor(parcel: Parcel) : this() {
            // Nullable Ints go through readValue, so a null written by writeValue comes back as
            // null, which readInt could not carry.
            id = parcel.readValue(Int::class.java.classLoader) as Int?
            type = parcel.readString()
            message = parcel.readString()
            notificationDate = parcel.readString()
            createdAt = parcel.readString()
            scheduledAt = parcel.readString()
            imageUrl = parcel.readString()
            imageName = parcel.readString()
            iconUrl = parcel.readString()
            isRead = parcel.readValue(Int::class.java.classLoader) as Int?
            ctaText = parcel.readString()
            deeplink = parcel.readString()
            deeplinkForEdit = parcel.readString()
            sendSMS = parcel.readValue(Int::class.java.classLoader) as Int?
            recipients = parcel.readString()
            tutorName = parcel.readString()
        }

        /**
         * writeValue is used for the Int? fields because it writes a type tag first and can write
         * null, which writeInt cannot.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(id)
            parcel.writeString(type)
            parcel.writeString(message)
            parcel.writeString(notificationDate)
            parcel.writeString(createdAt)
            parcel.writeString(scheduledAt)
            parcel.writeString(imageUrl)
            parcel.writeString(imageName)
            parcel.writeString(iconUrl)
            parcel.writeValue(isRead)
            parcel.writeString(ctaText)
            parcel.writeString(deeplink)
            parcel.writeString(deeplinkForEdit)
            parcel.writeValue(sendSMS)
            parcel.writeString(recipients)
            parcel.writeString(tutorName)
        }

        /**
         * 0 declares that the parcelled contents hold no file descriptors.
         */
        override fun describeContents(): Int = 0

        /**
         * Android finds the creator through a static field named CREATOR, which this named
         * companion provides, so the name must not change.
         */
        companion object CREATOR : Parcelable.Creator<NotificationData> {
            override fun createFromParcel(parcel: Parcel): NotificationData = NotificationData(parcel)

            /**
             * Supplies the typed array used when a Parcel reads an array of these.
             */
            override fun newArray(size: Int): Array<NotificationData?> = arrayOfNulls(size)
        }
    }
}

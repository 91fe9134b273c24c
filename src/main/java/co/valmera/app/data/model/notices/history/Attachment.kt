package co.valmera.app.data.model.notices.history

import com.google.gson.annotations.SerializedName

/**
 * A file attached to an announcement, homework or resource.
 */
class Attachment(
        @SerializedName("id")
        val id: Int = 0,
        @SerializedName("url")
        val url: String = "",
        @SerializedName("fileName")
        val fileName: String = ""
)

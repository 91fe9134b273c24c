/*
 * Gson fills ContentData from "data" by property name. folders and contents are null when absent,
 * and amount and isPurchased default to 0. A Folder's itemCount comes from the server, not from
 * loading the folder.
 */
package co.valmera.app.data.model.videostore.content

import com.google.gson.annotations.SerializedName

/** One folder of a course's content: its sub-folders and items, a page at a time. */
class GetBatchContentModel {
    @SerializedName("data")
    val contentData: ContentData? = null

    class ContentData {
        val folderName: String? = null
        val amount: Long = 0
        val isPurchased: Int = 0
        val folders: ArrayList<Folder>? = null
        val contents: ArrayList<ContentBaseModel>? = null
    }

    class Folder {
        val id: Int = 0
        val name: String? = null
        val itemCount: Int = 0
    }
}

package co.valmera.app.data.model.resources

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.freeresources.FolderModel

/** A folder's content: its folders and its resources (videos, documents, links). */
class FreeResourceV2ApiModel : BaseResponseModel() {
    var data: Data? = null

    class Data {
        var folders: ArrayList<FolderModel> = ArrayList()
        var videos: ArrayList<ResourceItem> = ArrayList()
        var foldersCount: Int = 0
        var videoCount: Int = 0
    }
}

/*
 * Extends BaseResponseModel with the object under data; isOpenModal is nullable, so a reply
 * without it reads as null, not 0.
 */
package co.valmera.app.data.model.videostore.overview

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/** The answer to a course's publish or unpublish: whether the share modal opens next. */
class PublishUnpublishResponseModel : BaseResponseModel() {
    @SerializedName("data")
    val publishUnpublishModel: PublishUnpublishModel? = null

    class PublishUnpublishModel {
        val isOpenModal: Int? = null
    }
}

package co.valmera.app.data.model.videostore.overview

import co.valmera.app.data.model.videostore.categories.CategoryResponseModel.CategoryResponse
import com.google.gson.annotations.SerializedName

/** A course's overview: its details, price, validity, restrictions, categories and owner. */
class GetOverviewModel {
    @SerializedName("data")
    val overviewModel: OverViewModel? = null

    class OverViewModel {
        @SerializedName("course")
        val overViewCourseModel: OverViewCourseModel? = null
    }

    class OverViewCourseModel {
        val details: OverviewCourseDetailModel? = null
        val metadata: MetaData? = null
        val priceDetails: PriceDetails? = null
        val duration: Duration? = null
        val taxDetails: TaxDetails? = null
        @SerializedName("videoRestrictions")
        val videoRestrictionModel: VideoRestrictionModel? = null
        val samplingData: SamplingData? = null
        val categories: ArrayList<CategoryResponse>? = null
        val createdBy: CreatedBy? = null
    }

    class OverviewCourseDetailModel {
        val id: Int = 0
        val name: String? = null
        val description: String? = null
        val thumbnail: String? = null
    }

    class MetaData {
        val isOwn: Int = 0
        val isReselling: Int = 0
        val isShareable: Int = 0
        val price: Float = 0f
        val discount: Float = 0f
        val canEditPermissions: Int = 0
        val isNameEditable: Int = 1
        val isDescriptionEditable: Int = 1
        val isImageEditable: Int = 1
        val isPriceEditable: Int = 1
    }

    class PriceDetails {
        val coursePrice: Float? = null
        val discount: Float? = null
        val handlingFactor: Double? = null
        val ifFeeHandledByTutor: Int = 0
        val resalePricing: ResalePricing? = null
    }

    class ResalePricing {
        val minPrice: String? = null
        val priceShare: String? = null
        val resellerMinimumPrice: String? = null
    }

    class Duration {
        val isLifetime: Int = 0
        val isExpiryFixed: Int = 0
        val fixedExpiryDate: String? = null
        val expiryDateValue: Int = 0
        val expiryDateType: Int = 0
    }

    class TaxDetails {
        val ifInclude: Int = 0
    }

    class VideoRestrictionModel {
        val isWebVideoAllowed: Int = 0
        val isVideoRestricted: Int = 0
        val videoMaxCount: Int = -1
        val videoMaxDuration: Long = -1
    }

    class SamplingData {
        val headerText: String? = null
        val text: String? = null
        val hintText: String? = null
        val showNewIcon: Int = 0
        val isEnabled: Int = 0
        val isEditable: Int = 0
        val showHint: Int = 0
    }

    class CreatedBy {
        val sharedPermissions: ArrayList<ResellPermissionModel>? = null
    }

    /** A state (region) a buyer picks for the order's tax. */
    class States {
        val id: Int = 0
        var name: String? = null
    }
}

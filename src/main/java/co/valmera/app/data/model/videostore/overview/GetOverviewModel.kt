/*
 * Gson reads a course overview reply into these nested classes, going from the object under data
 * through course into OverViewCourseModel and its parts. Every object or string field is nullable
 * and stays null when its key is missing, so readers go through safe calls. Flags are numbers
 * rather than Booleans. Where a field starts at a non-zero value, that value is what a missing key
 * leaves behind.
 */
package co.valmera.app.data.model.videostore.overview

import co.valmera.app.data.model.videostore.categories.CategoryResponseModel.CategoryResponse
import com.google.gson.annotations.SerializedName

/** A course's overview: its details, price, validity, restrictions, categories and owner. */
class GetOverviewModel {
    /**
     * Null when the reply has no data key; nothing below it can then be read.
     */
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
        val socialLinks: SocialLinks? = null
        val states: ArrayList<States>? = null
    }

    class OverviewCourseDetailModel {
        val id: Int = 0
        val name: String? = null
        val description: String? = null
        val thumbnail: String? = null
        /**
         * Separate from MetaData.discount and PriceDetails.discount; Gson fills each from its own
         * object, and only the PriceDetails one is nullable.
         */
        val discount: Float = 0f
        val label: Label? = null
        val tag: Label? = null
    }

    /** A text shown on a course, with its icon. */
    class Label {
        val text: String? = null
        val iconUrl: String? = null
    }

    class MetaData {
        /**
         * Numbers, not Booleans; each is 0 when its key is missing.
         */
        val isOwn: Int = 0
        val isReselling: Int = 0
        val isShareable: Int = 0
        val price: Float = 0f
        val discount: Float = 0f
        val canEditPermissions: Int = 0
        /**
         * The four editable flags start at 1, unlike the rest: a reply with no isPriceEditable key
         * leaves it at 1, while isPriceEditable: 0 gives 0.
         */
        val isNameEditable: Int = 1
        val isDescriptionEditable: Int = 1
        val isImageEditable: Int = 1
        val isPriceEditable: Int = 1
        val canPublishCourse: Int = 0
        val canEditCourse: Int = 0
        val canDeleteCourse: Int = 0
        val canMarkAsFeatured: Int = 0
        val singlePaymentLink: String? = null
        val tncUrl: String? = null
        val isRecommendedCourseAvailable: Int = 0
        /**
         * The JSON keys keep their is and toShow prefixes, the values land in private fields, and
         * the functions below hand back the raw Int.
         */
        @SerializedName("isPublished") private val published: Int = 0
        @SerializedName("isFeatured") private val featured: Int = 0
        /**
         * Nullable, unlike its neighbours, so a missing key reads as null and callers meet null, 0
         * or another number.
         */
        @SerializedName("isMoreOptionEnabled") private val moreOptionEnabled: Int? = null
        @SerializedName("toShowShareObjects") private val showShareObjects: Int? = null
        @SerializedName("isPurchased") private val purchased: Int = 0
        fun isPublished() = published
        fun isFeatured() = featured
        fun isMoreOptionEnabled() = moreOptionEnabled
        fun getToShowShareObjects() = showShareObjects
        fun isPurchased() = purchased
    }

    /** Where a course can be shared: the link to copy and one entry per app. */
    class SocialLinks {
        val copyUrl: String? = null
        val links: ArrayList<Links>? = null
    }

    class Links {
        val type: String? = null
        val appName: String? = null
        val shareUrl: String? = null
        val shareText: String? = null
        val icon: String? = null
    }

    class PriceDetails {
        /**
         * Nullable, so a missing price or discount is null rather than zero.
         */
        val coursePrice: Float? = null
        val discount: Float? = null
        val handlingFactor: Double? = null
        val ifFeeHandledByTutor: Int = 0
        val resalePricing: ResalePricing? = null
        val isPreview: Int = 0
        val totalPayableAmount: Long = 0
        /**
         * totalPayableAmount falls back to 0 but totalAmount to -1, so no totalAmount key gives -1
         * while totalAmount: 0 gives 0.
         */
        val totalAmount: Long = -1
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
        /**
         * Both limits start at -1, so an absent key differs from a limit of 0.
         */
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
        /**
         * name and key are var and can be reassigned after parsing; id cannot, and name is
         * non-null.
         */
        var name: String = ""
        var key: String? = null
    }
}


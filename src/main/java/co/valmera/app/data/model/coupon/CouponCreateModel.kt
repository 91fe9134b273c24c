package co.valmera.app.data.model.coupon

import com.google.gson.JsonArray

/**
 * A coupon being created or edited, handed from one step of the coupon wizard to the next (as
 * JSON in the intent) and sent as the variables of the create or update mutation. The applied
 * filters are the logs of what was chosen on the course and student steps.
 */
class CouponCreateModel(
    var name: String? = null,
    var code: String? = null,
    var discountType: String? = null,
    var creditMode: String? = null,
    var amount: Float? = null,
    var maxAmount: Float? = null,
    var startDateTime: String? = null,
    var endDateTime: String? = null,
    var minimumCartValueAllowed: Float = 1f,
    var couponType: String? = null,
    var isApplicableToAllCourses: Boolean? = null,
    var isApplicableToAllStudents: Boolean? = null,
    var totalLimit: Int? = null,
    var userLimit: Int? = null,
    var isVisible: Boolean? = null,
    var isActive: Boolean? = null,
    var appliedFiltersCourses: JsonArray? = null,
    var appliedFiltersUsers: JsonArray? = null
)

/*
 * Gson response model that extends the shared coupon base response and carries the student list
 * payload read from the "data" key.
 */
package co.valmera.app.ui.tutor.couponManagement.couponStudentSelection

import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseResponse
import com.google.gson.annotations.SerializedName

public class StudentListResponse() : CouponBaseResponse() {
    @SerializedName("data")
    val studentData: StudentListData? = null
}

/*
 * All six methods post to the same root-relative path, so a base URL's own path segment is
 * dropped, and none of them declares a token header. Gson ignores answer keys that the return type
 * lacks and leaves missing fields at their defaults.
 */
package co.valmera.app.data.network

import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponActionResponse
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponAmountValidationModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponStudentBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponStudentSelection.StudentListResponse
import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The coupon calls that ApiService does not declare. Each posts a GraphQL query or mutation (with
 * its variables) to the GraphQL endpoint; the body decides what is done, the method only what the
 * answer is read as.
 */
interface CouponApi {

    /** A coupon with its students or its courses. */
    @POST("/cams/graph-api")
    fun getCouponStudents(@Body body: JsonObject?): Observable<CouponStudentBaseModel>

    /** The org's students, searched and filtered. */
    @POST("/cams/graph-api")
    fun graphQlQuery(@Body body: JsonObject?): Observable<StudentListResponse>

    /** Creates or updates a coupon. */
    @POST("/cams/graph-api")
    fun graphQlMutation(@Body body: JsonObject?): Observable<CouponBaseModel>

    /**
     * Shares CouponBaseModel with graphQlMutation, so a lookup by code and a create or update are
     * read into the same shape.
     */
    @POST("/cams/graph-api")
    fun getCouponByCode(@Body body: JsonObject?): Observable<CouponBaseModel>

    /**
     * Read as a CouponAmountValidationModel; which checks run is set by the query in the body.
     */
    @POST("/cams/graph-api")
    fun getCouponAmountValidation(@Body body: JsonObject?): Observable<CouponAmountValidationModel>

    /** Activates or deactivates a coupon, or changes one of its limits. */
    @POST("/cams/graph-api")
    fun updateCoupon(@Body body: JsonObject?): Observable<CouponActionResponse>
}

package co.valmera.app.data.network

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings
import co.valmera.app.data.model.bundlerecommendation.BaseBundleModel
import co.valmera.app.data.model.bundlerecommendation.CartResponseModel
import co.valmera.app.data.model.videostore.categories.GetCategoryResponseModel
import co.valmera.app.data.model.videostore.overview.PublishUnpublishResponseModel
import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The course store's calls that ApiService does not declare: a course's page (tabs, status,
 * featured, shared permissions), its cart, order and purchase, bundles and the category listing.
 */
interface StoreApi {

    @GET("v2/course/tabs/{courseId}")
    fun getCourseTabs(@Header("x-access-token") token: String?, @Path("courseId") courseId: Int): Observable<BatchTabsOrderSettings>

    @PATCH("v2/course/status")
    fun updateCourseStatus(@Header("x-access-token") token: String?, @Body body: JsonObject?): Observable<PublishUnpublishResponseModel>

    @PATCH("v2/course/featured")
    fun markFeatured(@Header("x-access-token") token: String?, @Body body: JsonObject?): Observable<BaseResponseModel>

    @PUT("v2/course/sharedPermissions/{courseId}")
    fun updateSharedPermissions(@Header("x-access-token") token: String?, @Path("courseId") courseId: Int, @Body body: JsonObject?): Observable<BaseResponseModel>

    @POST("v2/course/cart")
    fun createCart(@Header("x-access-token") token: String?, @Body body: JsonObject?): Observable<CartResponseModel>

    @POST("v2/course/purchase")
    fun purchaseCourse(@Header("x-access-token") token: String?, @Body body: JsonObject?): Observable<BaseResponseModel>

    @GET("v2/course/bundles/{courseId}")
    fun getCourseBundles(@Header("x-access-token") token: String?, @Path("courseId") courseId: String?): Observable<BaseBundleModel>

    @GET("v2/course/categories/{categoryId}")
    fun getCategoryListing(@Header("x-access-token") token: String?, @Path("categoryId") categoryId: Int): Observable<GetCategoryResponseModel>
}

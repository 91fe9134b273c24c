/*
 * isSuccess is true only for an ApiSuccessResponse or a subtype of it, whatever its body type.
 */
package co.valmera.app.data.network.retrofit

/** Reads an ApiResponse's outcome. */
object ApiResponseUtils {
    fun isSuccess(response: ApiResponse<*>): Boolean = response is ApiSuccessResponse
}

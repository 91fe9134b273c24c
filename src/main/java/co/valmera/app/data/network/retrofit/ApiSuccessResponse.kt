/*
 * Success variant of ApiResponse whose equality, hash and string form depend only on the payload;
 * a null payload hashes to 0.
 */
package co.valmera.app.data.network.retrofit

class ApiSuccessResponse<T>(bodyValue: T) : ApiResponse<T>() {

    val payload: T = bodyValue

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ApiSuccessResponse<*>) return false
        return payload == other.payload
    }

    override fun hashCode(): Int {
        return payload?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "ApiSuccessResponse(body=$payload)"
    }
}

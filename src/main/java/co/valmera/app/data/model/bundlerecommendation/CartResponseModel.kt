/*
 * The status defaults to an empty string and the data to an empty CartData, so an absent key
 * yields no null.
 */
package co.valmera.app.data.model.bundlerecommendation

/** A created (or updated) cart of courses: its order and the server's status of it. */
class CartResponseModel {
    val status: String = ""
    val message: String? = null
    val data: CartData = CartData()

    class CartData {
        val orderId: String? = null
        val amount: Long = 0
    }
}

/*
 * Gson fills the course and its nested batches, tutors and resource counts by property name.
 * Strings and lists stay null when absent, and numbers default to 0. Resources holds each batch's
 * counts of videos, files and tests.
 */
package co.valmera.app.data.model.videostore.course

/** A course with its batches (sub courses), price and, once bought, its receipt. */
class CourseDetailModel {
    val id: Int = 0
    val name: String? = null
    val description: String? = null
    val thumbnail: String? = null
    val lifetime: Int = 0
    val expiryDateValue: Int = 0
    val expiryDateType: Int = 0
    val batches: ArrayList<CourseDetailBatchModel>? = null
    val isPurchased: Int = 0
    val price: Float = 0f
    val discount: Float = 0f
    /**
     * A separate Long from the server; this model does not derive it from price and discount.
     */
    val totalPayableAmount: Long = 0
    val receiptDate: String? = null
    val receiptUrl: String? = null
    val tncUrl: String? = null
    val shareUrl: String? = null

    class CourseDetailBatchModel {
        val batchCode: String? = null
        val name: String? = null
        val course: String? = null
        val subject: String? = null
        val tutor: Tutor? = null
        val resources: Resources? = null
    }

    class Tutor {
        val name: String? = null
        val imageUrl: String? = null
    }

    class Resources {
        val videos: Int = 0
        val files: Int = 0
        val tests: Int = 0
    }
}

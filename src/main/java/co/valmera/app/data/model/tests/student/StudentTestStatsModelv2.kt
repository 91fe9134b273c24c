/*
 * Wraps the "data" object, which is null when the response lacks it.
 */
package co.valmera.app.data.model.tests.student

class StudentTestStatsModelv2 {
    @com.google.gson.annotations.SerializedName("data")
    val studentTestStats: StudentTestStatsv2? = null
}

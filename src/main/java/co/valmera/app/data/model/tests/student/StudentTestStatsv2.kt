/*
 * The label and each attempt are null when the response omits them.
 */
package co.valmera.app.data.model.tests.student

/** A student's result in a test: the first and the latest attempt. */
class StudentTestStatsv2 {
    val resultLabel: String? = null
    val firstAttempt: StudentTestStats? = null
    val lastAttempt: StudentTestStats? = null
}

/*
 * Gson sets these vals by reflection from an attempt's keys. scoredMarks and avgMarks stay null
 * when absent, while maxMarks and rank fall back to 0. sectionsList is read from "sections".
 */
package co.valmera.app.data.model.tests.student

/** One attempt of a test: marks (null when absent), grade, times, rank, solution and sections. */
class StudentTestStats {
    val scoredMarks: Double? = null
    val maxMarks: Double = 0.0
    val avgMarks: Double? = null
    val studentObtainedGrade: String? = null
    val studentTimeTaken: String? = null
    val avgTimeTaken: String? = null
    val solutionUrl: String? = null
    val rank: Int = 0
    @com.google.gson.annotations.SerializedName("sections")
    val sectionsList: ArrayList<SectionStats>? = null

    class SectionStats {
        val name: String? = null
        val scoredMarks: Double = 0.0
        val maxMarks: Double = 0.0
    }
}

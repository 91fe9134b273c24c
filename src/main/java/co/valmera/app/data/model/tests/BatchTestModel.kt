/*
 * Gson fills the private constructor properties by their serialized names, and callers read them
 * only through the get functions. data is null when the response has no "data" object.
 */
package co.valmera.app.data.model.tests

import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.peerchallenge.FooterCard
import co.valmera.app.data.model.peerchallenge.ScoreBoardSummary
import com.google.gson.annotations.SerializedName

/** A page of a batch's tests, as {"data": {"tests": [...], "studentCount": n, ...}}. */
class BatchTestModel(@SerializedName("data") private val data: BatchTests? = null) {

    /**
     * The properties are private, so they generate no JVM getters, and these functions can take
     * the getX names without a clash.
     */
    fun getBatchTests(): BatchTests? = data

    class BatchTests(
        @SerializedName("tests") private val tests: List<TestBaseModel>? = null,
        @SerializedName("studentCount") private val studentCount: Int = 0,
        @SerializedName("scoreboardSummary") private val scoreboardSummary: ScoreBoardSummary? = null,
        @SerializedName("canWinCard") private val canWinCard: FooterCard? = null
    ) {
        /**
         * Turns a null or absent "tests" into an empty list, so callers can iterate without a null
         * check. The other getters return their fields as parsed.
         */
        fun getTests(): List<TestBaseModel> = tests ?: emptyList()
        fun getStudentCount(): Int = studentCount
        fun getScoreboardSummary(): ScoreBoardSummary? = scoreboardSummary
        fun getCanWinCard(): FooterCard? = canWinCard
    }
}

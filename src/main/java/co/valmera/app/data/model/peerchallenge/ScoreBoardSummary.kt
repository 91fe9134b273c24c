package co.valmera.app.data.model.peerchallenge

import com.google.gson.annotations.SerializedName

/** The batch's test scoreboard in short: its title, and the test (testId, batchTestId) whose leaderboard it sums up. */
class ScoreBoardSummary(
    @SerializedName("title") var title: String? = null,
    @SerializedName("testId") var testId: Int = -1,
    @SerializedName("batchTestId") var batchTestId: Int = -1
)

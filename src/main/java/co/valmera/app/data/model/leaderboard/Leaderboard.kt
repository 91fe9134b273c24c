package co.valmera.app.data.model.leaderboard

import com.google.gson.annotations.SerializedName

/** One student's row of a leaderboard: rank, marks, accuracy (%) and time taken (ISO 8601). */
class Leaderboard(
    @SerializedName("name") var name: String? = null,
    @SerializedName("rank") var rank: Int = -1,
    @SerializedName("imageUrl") var imageUrl: String? = null,
    @SerializedName("scoredMarks") var scoredMarks: Double? = null,
    @SerializedName("accuracy") var accuracy: Double? = null,
    @SerializedName("duration") var duration: String? = null
)

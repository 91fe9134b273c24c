package co.valmera.app.data.model.peerchallenge

import com.google.gson.annotations.SerializedName

/** The batch's test scoreboard in short. */
class ScoreBoardSummary(@SerializedName("title") var title: String? = null)

package co.valmera.app.data.model.peerchallenge

import com.google.gson.annotations.SerializedName

/** The card shown under a batch's tests. */
class FooterCard(@SerializedName("title") var title: String? = null)

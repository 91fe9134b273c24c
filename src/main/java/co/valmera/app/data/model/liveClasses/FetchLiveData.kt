package co.valmera.app.data.model.liveClasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * With no constructor parameters, Gson builds it through the default constructor, so each
 * initializer stays in place when its key is absent.
 */
class FetchLiveData {

    /**
     * Quota figures read from JSON: a percentage, the allotted and remaining duration as text, a
     * student limit and a recharge message.
     */
    @SerializedName("percentage")
    @Expose
    var percentage: Double? = null

    @SerializedName("durationAlloted")
    @Expose
    var durationAlloted: String? = ""

    @SerializedName("durationLeft")
    @Expose
    var durationLeft: String? = ""

    @SerializedName("maxStudents")
    @Expose
    var maxStudents: Int? = 0

    @SerializedName("rechargeMessage")
    @Expose
    var rechargeMessage: String = ""

}

package co.valmera.app.data.model.base

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A named choice (a filter option, a subject, a date unit) and its id.
 */
class NameId(
    @SerializedName("name") var name: String? = null,
    @SerializedName("id") var id: Int = 0
) : Serializable

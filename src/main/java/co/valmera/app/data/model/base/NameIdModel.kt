package co.valmera.app.data.model.base

import com.google.gson.annotations.SerializedName

/** A list of named values (subjects, chapters ...). */
class NameIdModel {
    @SerializedName("data")
    var data: ArrayList<NameId> = ArrayList()
}

/*
 * The list starts empty, so a response without "data" yields no topics.
 */
package co.valmera.app.data.model.tests

import com.google.gson.annotations.SerializedName

/** The topics of a chapter. */
class TopicsModel {
    @SerializedName("data")
    var data: ArrayList<Topic> = ArrayList()
}

/*
 * Holds a student as Gson reads it; studentId stays -1 when the response lacks it, and itemName
 * and id are read-only views of name and studentId.
 */
package co.valmera.app.data.model.base

import com.google.gson.annotations.SerializedName

open class StudentBaseModel {
    @SerializedName("studentId")
    var studentId: Int = -1

    @SerializedName("name")
    var name: String? = null

    /** What a list row shows for the student. */
    val itemName: String?
        get() = name

    @SerializedName("imageUrl")
    var imageUrl: String? = null

    /** The student's user id (a live room's participant). */
    val id: Int
        get() = studentId

    /**
     * The no-argument constructor lets Gson run the property initialisers, so studentId starts at
     * -1.
     */
    constructor()

    constructor(id: Int, name: String?, imageUrl: String?) {
        studentId = id
        this.name = name
        this.imageUrl = imageUrl
    }
}

/*
 * Extends the shared student model with one count of attachments, which is 0 when the key is
 * absent.
 */
package co.valmera.app.data.model.homework

import co.valmera.app.data.model.base.StudentBaseModel
import com.google.gson.annotations.SerializedName

/** A student of a homework, with the number of answer files sent. */
class AssignmentStudentInfoModel : StudentBaseModel() {
    @SerializedName("attachments")
    var attachments: Int = 0
}

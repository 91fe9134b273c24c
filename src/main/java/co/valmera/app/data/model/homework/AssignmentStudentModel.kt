/*
 * Wraps the page of students under the data key, and it is null when that key is absent.
 */
package co.valmera.app.data.model.homework

import com.google.gson.annotations.SerializedName

class AssignmentStudentModel(@SerializedName("data") var data: AssignmentStudentDetailsModel? = null)

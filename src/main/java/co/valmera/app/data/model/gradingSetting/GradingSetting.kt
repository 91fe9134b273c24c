/*
 * The annotations map six nullable bands from the single-letter keys A to F.
 */
package co.valmera.app.data.model.gradingSetting

import com.google.gson.annotations.SerializedName

/** The tutor's grade bands, A to F, each a range of marks. */
class GradingSetting {
    @SerializedName("A") var gradeA: Grade? = null
    @SerializedName("B") var gradeB: Grade? = null
    @SerializedName("C") var gradeC: Grade? = null
    @SerializedName("D") var gradeD: Grade? = null
    @SerializedName("E") var gradeE: Grade? = null
    @SerializedName("F") var gradeF: Grade? = null

    /**
     * Both bounds are nullable and default to null, so a band may lack a minimum, a maximum or
     * both.
     */
    class Grade(@SerializedName("min") var min: Int? = null, @SerializedName("max") var max: Int? = null)
}

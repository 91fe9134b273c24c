/*
 * Extends the base response. The list is null when absent, and scores are doubles, for example
 * 37.5 out of a maxScore of 50.
 */
package co.valmera.app.data.model.studentprofile.performance

import co.valmera.app.data.model.base.BaseResponseModel

/** The tests the profile's user took and their scores. */
class PerformanceResponseModel : BaseResponseModel() {
    var data: ArrayList<TestScore>? = null

    class TestScore {
        var name: String? = null
        var score: Double = 0.0
        var maxScore: Double = 0.0
    }
}

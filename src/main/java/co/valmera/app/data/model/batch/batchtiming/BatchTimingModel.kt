/*
 * data and its timings are null, not empty, when the response leaves them out, so readers need
 * null checks.
 */
package co.valmera.app.data.model.batch.batchtiming

import co.valmera.app.data.model.batch.overview.Timing
import com.google.gson.annotations.SerializedName

/** A day's classes of a batch, as {"data": {"timings": [...]}}. */
class BatchTimingModel(@SerializedName("data") var data: Data? = null) {
    class Data(@SerializedName("timings") var timings: ArrayList<Timing>? = null)
}

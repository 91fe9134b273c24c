/*
 * Gson maps data to BatchSettings, whose owner and batchCoownerSettings start as empty lists, so
 * an absent key reads as empty rather than null; data itself stays null when missing. Each
 * CoownerSetting keeps type "" and value 0 when those keys are left out.
 */
package co.valmera.app.data.model.batch.settings

import com.google.gson.annotations.SerializedName

/** Who owns a batch and what its co-owners may do. */
class BatchSettingsModel {
    @SerializedName("data")
    var data: BatchSettings? = null

    class BatchSettings {
        @SerializedName("owner")
        var owner: ArrayList<Owner> = ArrayList()
        @SerializedName("batchCoownerSettings")
        var batchCoownerSettings: ArrayList<CoownerSetting> = ArrayList()
    }

    class Owner {
        @SerializedName("id")
        var id: Int = 0
        @SerializedName("name")
        var name: String? = null
    }

    /** A kind of access (e.g. "BATCH") co-owners have. */
    class CoownerSetting {
        @SerializedName("type")
        var type: String = ""
        @SerializedName("name")
        var name: String? = null
        @SerializedName("value")
        var value: Int = 0
    }
}

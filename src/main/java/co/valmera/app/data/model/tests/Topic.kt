/*
 * Parsed by Gson, and parcelled as its own Gson JSON string; the companion's CREATOR is a
 * GsonCreator given the Topic class. The selection state is kept only in memory.
 */
package co.valmera.app.data.model.tests

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.base.GsonCreator
import co.valmera.app.ui.base.Selectable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/** A topic of a chapter that a test can cover. */
class Topic : Selectable {
    @SerializedName("id")
    var id: Int = 0
    @SerializedName("name")
    var name: String? = null

    override fun getItemId(): String = id.toString()

    override fun getItemName(): String = name ?: ""

    @Transient
    private var selected = false

    /**
     * A null or non-numeric id becomes 0: "12" gives 12, while "12a" gives 0.
     */
    override fun setItemId(itemId: String?) {
        id = itemId?.toIntOrNull() ?: 0
    }

    override fun isSelected() = selected

    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    /**
     * Writes only the JSON string. selected is transient, so Gson leaves it out and the parcel
     * does not carry it.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = GsonCreator(Topic::class.java)
    }
}

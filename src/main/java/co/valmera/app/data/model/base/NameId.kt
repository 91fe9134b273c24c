/*
 * A name and id that also carries a selection flag for pickers, through Selectable. Gson and Java
 * serialisation skip selected, since Kotlin's @Transient makes the field transient. The parcel
 * still keeps it: writeToParcel writes name, then id, then 1 or 0, and CREATOR reads them back in
 * that order.
 */
package co.valmera.app.data.model.base

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.ui.base.Selectable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A named choice (a filter option, a subject, a date unit, a landing screen's parameter) and its id.
 */
class NameId(
        @SerializedName("name")
        var name: String? = null,
        @SerializedName("id")
        var id: Int = 0
) : Parcelable, Serializable, Selectable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(id)
        parcel.writeInt(if (selected) 1 else 0)
    }

    override fun describeContents(): Int = 0

    override fun toString(): String = "$name ($id)"

    @Transient
    private var selected = false

    /**
     * Gives id as text, so setItemId(getItemId()) restores the same id.
     */
    override fun getItemId() = id.toString()

    override fun setItemId(itemId: String?) {
        // A null or non-numeric value, e.g. "abc" or "12a", becomes 0, while "42" becomes 42.
        id = itemId?.toIntOrNull() ?: 0
    }

    override fun getItemName() = name

    override fun isSelected() = selected

    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    fun setIsSelected(selected: Boolean) = setSelected(selected)

    companion object CREATOR : Parcelable.Creator<NameId> {
        // the pick travels with the tag, as the tag picker hands its selection back
        override fun createFromParcel(parcel: Parcel): NameId = NameId(parcel.readString(), parcel.readInt()).apply { selected = parcel.readInt() == 1 }

        override fun newArray(size: Int): Array<NameId?> = arrayOfNulls(size)
    }
}

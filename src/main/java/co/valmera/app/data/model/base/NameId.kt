package co.valmera.app.data.model.base

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.ui.base.Selectable
import com.google.gson.annotations.SerializedName

/**
 * A named choice (a subject, a faculty, a filter option) and its id.
 */
class NameId(
    @SerializedName("name") var name: String? = null,
    @SerializedName("id") var id: Int = 0
) : Parcelable, Selectable {

    @Transient
    private var selected = false

    override fun getItemId() = id.toString()

    override fun setItemId(itemId: String?) {
        id = itemId?.toIntOrNull() ?: 0
    }

    override fun getItemName() = name

    override fun isSelected() = selected

    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    /** The same choice: an equal id. */
    override fun equals(other: Any?) = other is NameId && other.id == id

    override fun hashCode() = id

    override fun toString() = name.orEmpty()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(id)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NameId> {
            override fun createFromParcel(parcel: Parcel) = NameId(parcel.readString(), parcel.readInt())
            override fun newArray(size: Int) = arrayOfNulls<NameId>(size)
        }
    }
}

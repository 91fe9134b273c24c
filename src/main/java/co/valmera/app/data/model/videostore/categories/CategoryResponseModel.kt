/*
 * The outer class only namespaces CategoryResponse, a selectable category that Gson fills. A
 * CategoryResponse is written to a Parcel and rebuilt from it in matching order: id, name, then
 * subCat.
 */
package co.valmera.app.data.model.videostore.categories

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.base.Selectable

/** The store's categories; a category of a course carries its chosen sub-categories (subCat). */
class CategoryResponseModel {

    class CategoryResponse() : Selectable {
        var id: Int? = null
        var name: String? = null
        var subCat: ArrayList<NameId>? = null

        @Transient
        private var selected = false

        constructor(parcel: Parcel) : this() {
            // readValue pairs with the writeValue below, so a null id survives the round trip
            // instead of becoming 0.
            id = parcel.readValue(Int::class.java.classLoader) as Int?
            name = parcel.readString()
            // createTypedArrayList returns null when writeTypedList was given null, so a missing
            // subCat stays null.
            subCat = parcel.createTypedArrayList(NameId.CREATOR)
        }

        /**
         * A null id reads as "-1", and setItemId turns non-numeric text back into null.
         */
        override fun getItemId() = id?.toString() ?: "-1"

        override fun setItemId(itemId: String?) {
            id = itemId?.toIntOrNull()
        }

        override fun getItemName() = name

        override fun isSelected() = selected

        override fun setSelected(selected: Boolean) {
            this.selected = selected
        }

        /**
         * selected is not written, so a category rebuilt from a Parcel starts unselected.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(id)
            parcel.writeString(name)
            parcel.writeTypedList(subCat)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<CategoryResponse> {
            override fun createFromParcel(parcel: Parcel) = CategoryResponse(parcel)
            override fun newArray(size: Int) = arrayOfNulls<CategoryResponse>(size)
        }
    }
}

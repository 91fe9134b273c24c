/*
 * Reads back a model parcelled as a single JSON string into the class given at construction;
 * newArray builds the typed array by reflection, because T's class is erased at runtime.
 */
package co.valmera.app.data.model.base

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * Parcels a model as its JSON, the form the server gives it in: writeToParcel writes
 * Gson().toJson(this) and this creator reads it back.
 */
class GsonCreator<T>(private val type: Class<T>) : Parcelable.Creator<T> {

    override fun createFromParcel(source: Parcel): T = Gson().fromJson(source.readString(), type)

    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<T?> = java.lang.reflect.Array.newInstance(type, size) as Array<T?>
}

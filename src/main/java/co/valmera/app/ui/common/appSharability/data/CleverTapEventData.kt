/*
 * Holds a feature name and an optional map of event values. It parcels the map as a presence flag,
 * then a count, then each key followed by its value.
 */
package co.valmera.app.ui.common.appSharability.data

import android.os.Parcel
import android.os.Parcelable

data class CleverTapEventData(
    val featureName: String?,
    val dataMap: Map<String, Any?>?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(featureName)
        // A null map is written as a single 0, so the reader can tell it apart from an empty map,
        // which writes 1 and a count of 0.
        if(dataMap != null){
            out.writeInt(1)
            out.writeInt(dataMap.size)
            dataMap.forEach {
                out.writeString(it.key)
                // writeValue handles only the types Parcel knows how to write and throws for any
                // others, so every value put in the map must be such a type.
                out.writeValue(it.value)
            }
        }else {
            out.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CleverTapEventData> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): CleverTapEventData {
                val featureName = parcel.readString()
                val dataMap = if(parcel.readInt() == 0) null else {
                    val size = parcel.readInt()
                    val map = LinkedHashMap<String?, Any?>(size)
                    repeat(size) {
                        val key = parcel.readString()
                        // readValue needs a class loader to rebuild Parcelable or Serializable
                        // values, so this class's own loader is passed.
                        val value = parcel.readValue(CleverTapEventData::class.java.classLoader)
                        map[key] = value
                    }
                    map
                }

                // Entries are kept exactly as read, including null keys and values
                return CleverTapEventData(
                    featureName = featureName,
                    dataMap = dataMap as Map<String, Any?>?
                )
            }

            override fun newArray(size: Int): Array<CleverTapEventData?> {
                return arrayOfNulls(size)
            }
        }
    }
}

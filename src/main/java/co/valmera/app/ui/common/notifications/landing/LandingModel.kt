/*
 * Holds a name, a value and two NameId parameters that Gson maps from the JSON keys of the same
 * names, and that Android can pass between components as a Parcelable. The secondary constructor
 * rebuilds an instance by reading the four fields in the same order that writeToParcel writes
 * them, and CREATOR hands that constructor to the framework. Changing one of these orders without
 * the other scrambles the fields.
 */
package co.valmera.app.ui.common.notifications.landing

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.base.NameId

class LandingModel() : Parcelable {

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("name")
    var name: String? = null

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("value")
    var value: String? = null

    /**
     * The JVM getter and setter are renamed to paramOne so they do not clash with the explicit
     * getParamOne and setParamOne functions below, which would otherwise have the same JVM
     * signatures.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("paramOne")
    @get:JvmName("paramOne") @set:JvmName("paramOne")
    var paramOne: NameId? = null

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("paramTwo")
    @get:JvmName("paramTwo") @set:JvmName("paramTwo")
    var paramTwo: NameId? = null

    // the screens read and set the parameters through these accessors
    fun getParamOne(): NameId? = paramOne
    fun setParamOne(param: NameId?) { paramOne = param }
    fun getParamTwo(): NameId? = paramTwo
    fun setParamTwo(param: NameId?) { paramTwo = param }

    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        value = parcel.readString()
        paramOne = parcel.readParcelable(NameId::class.java.classLoader)
        paramTwo = parcel.readParcelable(NameId::class.java.classLoader)
    }

    override fun toString(): String {
        return "Name: $name\nValue: $value\nParamOne: $paramOne\nParamTwo: $paramTwo"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(value)
        parcel.writeParcelable(paramOne, flags)
        parcel.writeParcelable(paramTwo, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LandingModel> {
        override fun createFromParcel(parcel: Parcel): LandingModel {
            return LandingModel(parcel)
        }

        override fun newArray(size: Int): Array<LandingModel?> {
            return arrayOfNulls(size)
        }
    }


}

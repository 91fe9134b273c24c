/*
 * @Parcelize generates the Parcelable code from the constructor properties, so adding a property
 * there also adds it to the parcel. Because every parameter has a default, Gson gets a no-argument
 * constructor: id and type start at -1, and exists and signedUp at 0, when absent.
 */
package co.valmera.app.data.model.base

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
class UserBaseModel(
    @SerializedName("id")
    var id: Int = -1,

    @SerializedName("name")
    var name: String? = null,

    @SerializedName("email")
    var email: String? = null,

    @SerializedName("mobile")
    var mobile: String? = null,

    @SerializedName("imageUrl")
    var imageUrl: String? = null,

    @SerializedName("dob")
    var dob: String? = null,

    @SerializedName("bio")
    var bio: String? = null,

    @SerializedName("type")
    var type: Int = -1,

    /** Login: whether the verified number or e-mail has an account (YesNo), and whether it signed up. */
    @SerializedName("exists")
    var exists: Int = 0,

    @SerializedName("signedUp")
    var signedUp: Int = 0,
) : Parcelable

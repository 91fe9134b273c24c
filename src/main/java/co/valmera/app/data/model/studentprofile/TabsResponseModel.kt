package co.valmera.app.data.model.studentprofile

import android.os.Parcelable
import co.valmera.app.data.model.base.BaseResponseModel
import kotlinx.android.parcel.Parcelize

/** The tabs of a user's profile (getTabs) and who the profile belongs to. */
class TabsResponseModel : BaseResponseModel() {
    var data: TabsResponse? = null

    class TabsResponse(val metaData: MetaData, val tabs: ArrayList<Tab> = ArrayList())

    /** One tab; tabCategoryId asks for its data. */
    @Parcelize
    class Tab(var tabName: String? = null, var tabCategoryId: Int = 0) : Parcelable
}

package co.valmera.app.data.model.base

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * A test of a batch as the wizard builds it and the server keeps it: its type, subject, chapter
 * and topic, marks, times, SMS choices and the students it is assigned to.
 */
class TestBaseModel : Parcelable {
    @SerializedName("testId")
    var testId: Int = 0
    @SerializedName("testName")
    var testName: String? = null
    @SerializedName("testType")
    var testType: Int = 0
    @SerializedName("onlineTestType")
    var onlineTestType: Int = 0
    @SerializedName("userId")
    var userId: Int = 0
    @SerializedName("tutorName")
    var tutorName: String? = null
    @SerializedName("batchId")
    var batchId: Int = 0
    @SerializedName("batchCode")
    var batchCode: String? = null
    @SerializedName("batchName")
    var batchName: String? = null
    @SerializedName("subjectId")
    var subjectId: Int = 0
    @SerializedName("subjectName")
    var subjectName: String? = null
    @SerializedName("chapterId")
    var chapterId: Int = 0
    @SerializedName("chapterName")
    var chapterName: String? = null
    @SerializedName("topicIds")
    var topicIds: ArrayList<Int>? = null
    @SerializedName("maxMarks")
    var maxMarks: Double? = null
    @SerializedName("startTime")
    var startTime: String? = null
    @SerializedName("endTime")
    var endTime: String? = null
    @SerializedName("resultTime")
    var resultTime: String? = null
    @SerializedName("resultCheck")
    var resultCheck: Int = 0
    @SerializedName("numberOfAttempts")
    var numberOfAttempts: Long = 1
    @SerializedName("sendSMS")
    var sendSMS: Boolean = false
    @SerializedName("resultSMS")
    var resultSMS: Int = 0
    /** YES: every student of the batch but unselectedIds; NO: selectedIds only. */
    @SerializedName("isAllSelected")
    var isAllSelected: Int = 1
    @SerializedName("selectedIds")
    var selectedIds: ArrayList<Int>? = null
    @SerializedName("unselectedIds")
    var unselectedIds: ArrayList<Int>? = null

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = GsonCreator(TestBaseModel::class.java)
    }
}

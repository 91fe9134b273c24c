/*
 * A batch row that survives Java serialisation. The plain fields go through defaultWriteObject,
 * and selected, being transient, comes back false. batchCoownerSettings is moved aside and written
 * after them as an int array. toBaseModel copies the fields a BatchBaseModel shares, leaving its
 * subjectId at the default of 0.
 */
package co.valmera.app.data.model.batch.list

import co.valmera.app.utils.AppConstants

/** One of the tutor's batches; isSelected is the screen's own mark, not the server's. */
class BatchList : java.io.Serializable {
    var batchId: Int = 0
    var batchCode: String = ""
    var name: String = ""

    @Transient
    private var selected: Boolean = false

    val isSelected: Boolean
        get() = selected

    fun setIsSelected(selected: Boolean) {
        this.selected = selected
    }

    var ownerId: Int = -1
    var ownerUserId: Int = -1
    var ownerName: String? = null
    var ownerPremiumStatus: Int = AppConstants.YesNo.YES.value
    var courseId: Int = 0
    var shareMessage: String? = null
    var categoryName: String = ""
    var subjectName: String = ""
    var courseName: String = ""
    var subjects: String? = null
    var batchCoownerSettings: BatchCoownerSettings? = null

    /**
     * BatchCoownerSettings is only Parcelable (being Serializable too would make putExtra ambiguous),
     * so an intent carrying the batch writes the settings here as their permissions.
     */
    private fun writeObject(out: java.io.ObjectOutputStream) {
        val settings = batchCoownerSettings
        // Nulling the field first keeps defaultWriteObject from serialising a non-Serializable
        // object, which would throw NotSerializableException.
        batchCoownerSettings = null
        try {
            out.defaultWriteObject()
        } finally {
            batchCoownerSettings = settings
        }
        // Written after the defaults, or null when there are no settings, and readObject reads it
        // in the same place; e.g. settings with only testPermission 1 write [0,0,0,1,0,0,0].
        out.writeObject(settings?.run { intArrayOf(resourceManagementPermission, studentManagementPermission, homeworkManagementPermission,
            testPermission, attendancePermission, announcementPermission, batchEditPermission) })
    }

    private fun readObject(input: java.io.ObjectInputStream) {
        // batchCoownerSettings comes back null here, because it was written null; the array that
        // follows rebuilds it in the writer's order.
        input.defaultReadObject()
        (input.readObject() as IntArray?)?.let { batchCoownerSettings = BatchCoownerSettings(it[0], it[1], it[2], it[3], it[4], it[5], it[6]) }
    }

    /** The batch as the screens that take a BatchBaseModel read it. */
    fun toBaseModel(): co.valmera.app.data.model.base.BatchBaseModel = co.valmera.app.data.model.base.BatchBaseModel().also {
        // subjectId is not copied, so the BatchBaseModel keeps 0 for it.
        it.batchId = batchId
        it.batchCode = batchCode
        it.name = name
        it.courseId = courseId
        it.subjectName = subjectName
        it.ownerId = ownerId
    }
}

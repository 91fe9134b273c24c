package co.valmera.app.data.model.batch.list

/** One of the tutor's batches; isSelected is the screen's own mark, not the server's. */
class BatchList : java.io.Serializable {
    var batchId: Int = 0
    var batchCode: String? = null
    var name: String = ""

    @Transient
    private var selected: Boolean = false

    val isSelected: Boolean
        get() = selected

    fun setIsSelected(selected: Boolean) {
        this.selected = selected
    }
}

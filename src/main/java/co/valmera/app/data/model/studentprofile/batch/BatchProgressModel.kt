/*
 * Gson fills these by property name. progress defaults to 0 when absent; for example, 45 stands
 * for 45%.
 */
package co.valmera.app.data.model.studentprofile.batch

/** A batch of the profile's user and how far the user has got in it (percent). */
class BatchProgressModel {
    var batchCode: String? = null
    var name: String? = null
    var progress: Int = 0
}

/*
 * Holds only an id, 0 by default, and a nullable name.
 */
package co.valmera.app.data.model.freeresources

/** A folder of resources. */
class FolderModel {
    var id: Int = 0
    var name: String? = null
}

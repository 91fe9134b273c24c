/*
 * Holds a course id, name and subscriber count, where only the count can be changed.
 */
package co.valmera.app.data.model.liveClasses

data class Course(
    val id: Int? = -1,
    val name: String? = "",
    var subscribers: Int? = -1
)

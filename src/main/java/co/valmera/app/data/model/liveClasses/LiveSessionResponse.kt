/*
 * Carries a live session's settings as all-nullable fields, so any key the answer omits stays null
 * instead of taking a default.
 */
package co.valmera.app.data.model.liveClasses

/** A live session's settings: what it is for, when, how long and for how many students. */
class LiveSessionResponse {
    var liveSessionId: Int? = null
    var title: String? = null
    var entityId: Int? = null
    var type: Int? = null
    var expectedStudents: Int? = null
    /** In seconds. */
    var expectedDuration: Long? = null
    /** Epoch milliseconds. */
    var scheduleTime: Long? = null
    var isSchedule: Int? = null
    var isWeb: Int? = null
    var showVideoOnWeb: Int? = null
    /**
     * Course is the type from this same package.
     */
    var courses: List<Course>? = null
}

/*
 * Holds an existing session's settings with non-null defaults, -1 for ids and type and 0 for
 * counts and flags; only title, scheduleTime and courses may be null.
 */
package co.valmera.app.data.model.openvidu.getExistingSession

import co.valmera.app.data.model.liveClasses.Course

/** A scheduled OpenVidu live session's settings. */
class ExistingData {
    var liveSessionId: Int = -1
    var title: String? = null
    var entityId: Int = -1
    var type: Int = -1
    var expectedStudents: Int = 0
    /** In seconds. */
    var expectedDuration: Long = 0
    /** Epoch milliseconds. */
    var scheduleTime: Long? = null
    var isSchedule: Int = 0
    var isWeb: Int = 0
    var showVideoOnWeb: Int = 0
    var courses: List<Course>? = null
}

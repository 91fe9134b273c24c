/*
 * Gson fills data by property name. events defaults to an empty list, and start and end are kept
 * as the server's strings, unparsed.
 */
package co.valmera.app.data.model.timetable

/** A day's classes and events (v2/events), each with its batch and time. */
class TimetableEventModel {
    var data: Data? = null

    class Data {
        var events: ArrayList<Event> = ArrayList()
    }

    class Event {
        var id: Int = 0
        var title: String? = null
        var batchName: String? = null
        var start: String? = null
        var end: String? = null
    }
}

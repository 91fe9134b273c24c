/*
 * The student dashboard also uses this Data. Values are strings that hold each figure as sent, for
 * example "92%".
 */
package co.valmera.app.data.model.tutordashboard

/** The tutor's reports tab (tutors/dashboard): each figure with its label, e.g. "Students", "42". */
class TutorDashboardModel {
    var data: Data? = null

    class Data {
        var stats: ArrayList<Stat> = ArrayList()
    }

    class Stat {
        var label: String? = null
        var value: String? = null
    }
}

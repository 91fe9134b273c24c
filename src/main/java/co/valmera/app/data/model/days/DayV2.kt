/*
 * Each day holds its own list of slots, which starts empty. A new Timing defaults to an unselected
 * slot from 09:00 to 10:00.
 */
package co.valmera.app.data.model.days

import java.io.Serializable

/** A weekday picked for a class, with its time slots ("HH:mm:ss"). */
class DayV2(var dayText: String, var dayNumber: Int, var isSelected: Boolean = false) : Serializable {

    var timingList: ArrayList<Timing> = ArrayList()

    class Timing(var dayStartTime: String = "09:00:00", var dayEndTime: String = "10:00:00", var isSelected: Boolean = false) : Serializable
}

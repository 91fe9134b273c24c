/*
 * Holds the given day list, or an empty one, and returns that same instance.
 */
package co.valmera.app.ui.tutor.createclass

import co.valmera.app.data.model.days.Day

/** The days an edited class is held on; UpdateClassActivity's range check is given them. */
class DaysAdapter(private val days: ArrayList<Day> = ArrayList()) {
    fun getDays(): ArrayList<Day> = days
}

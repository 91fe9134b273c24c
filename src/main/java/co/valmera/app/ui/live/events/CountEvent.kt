/*
 * Carries the room's count, as getCount gives it, after a join or leave.
 */
package co.valmera.app.ui.live.events

class CountEvent(private val count: Int) : LiveEvent() {
    fun getCount() = count
}

/*
 * The companion parses time strings and builds or counts day lists. Parsing never throws, because
 * a missing or non-numeric part falls back to 0.
 */
package co.valmera.app.data.model.days

/**
 * A weekday (1 Monday .. 7 Sunday) of a batch's week, selected or not, with its class start and
 * end ("HH:mm:ss"); its companion reads the hour and minute of such a time.
 */
class Day(var dayNumber: Int = 0, var isSelected: Boolean = false, var dayStartTime: String? = null, var dayEndTime: String? = null) {
    companion object {
        /**
         * For example, "09:30:00" gives 9, while null or "ab:30" gives 0.
         */
        @JvmStatic
        fun getHour(time: String?): Int = time?.split(":")?.getOrNull(0)?.toIntOrNull() ?: 0

        /**
         * For example, "09:30:00" gives 30, while "09" has no second part and gives 0.
         */
        @JvmStatic
        fun getMinute(time: String?): Int = time?.split(":")?.getOrNull(1)?.toIntOrNull() ?: 0

        /** The seven weekdays, Monday first, each selected or not. */
        @JvmStatic
        fun getDaysList(selected: Boolean): ArrayList<Day> = ArrayList((1..7).map { Day(it, selected) })

        /**
         * Counts only the days flagged as selected, so a list from getDaysList(true) gives 7.
         */
        @JvmStatic
        fun getSelectedDaysCount(days: List<Day>): Int = days.count { it.isSelected }
    }
}

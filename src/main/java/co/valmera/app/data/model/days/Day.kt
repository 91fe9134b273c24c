package co.valmera.app.data.model.days

/** A weekday; its companion reads the hour and minute of an "HH:mm:ss" time. */
class Day {
    companion object {
        @JvmStatic
        fun getHour(time: String?): Int = time?.split(":")?.getOrNull(0)?.toIntOrNull() ?: 0

        @JvmStatic
        fun getMinute(time: String?): Int = time?.split(":")?.getOrNull(1)?.toIntOrNull() ?: 0
    }
}

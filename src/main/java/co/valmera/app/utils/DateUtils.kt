package co.valmera.app.utils

object DateUtils {

    /** "7" gives "07"; longer numbers are kept. */
    @JvmStatic
    fun toTwoDigits(number: String): String = number.padStart(2, '0')
}

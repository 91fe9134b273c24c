package droidninja.filepicker.utils

import android.os.Build

/**
 * Stand-in for the file picker library's platform helper (the library is not served here), under
 * the obfuscated names the app calls: imp.cAo() tells whether the device runs Android 10 (Q) or
 * later.
 */
class e {
    fun cAo(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    companion object {
        @JvmField
        val imp = e()
    }
}

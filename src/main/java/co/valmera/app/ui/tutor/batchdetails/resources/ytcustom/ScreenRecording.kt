package co.valmera.app.ui.tutor.batchdetails.resources.ytcustom

import android.content.Context
import android.hardware.display.DisplayManager
import co.valmera.app.ui.base.BaseActivity

/** Whether the screen is being recorded or mirrored: a second display is attached. */
fun BaseActivity.checkScreenRecording(): Boolean =
    (getSystemService(Context.DISPLAY_SERVICE) as DisplayManager?)?.displays?.let { it.size > 1 } ?: false

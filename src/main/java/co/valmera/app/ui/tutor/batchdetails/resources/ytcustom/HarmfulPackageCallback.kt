/*
 * Receives from SecureLayer the package names it flagged. If the list has entries and the given
 * coroutine scope is still active, it logs the names to Firebase Analytics, pauses the activity's
 * player and shows a dialog that cannot be cancelled, whose only button finishes the activity. In
 * every other case it only writes a verbose log line.
 */
package co.valmera.app.ui.tutor.batchdetails.resources.ytcustom

import android.app.AlertDialog
import android.os.Bundle

import co.valmera.app.utils.SecureLayer

import com.google.firebase.analytics.FirebaseAnalytics

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

class HarmfulPackageCallback constructor(private val scope: CoroutineScope, private val activity: YTPlayerActivity) : SecureLayer.ResultCallback {
    override fun result(harmfulPackageNames: List<String>) {
        // A cancelled scope means the launching coroutine ended, for example after onDestroy
        // cancels the activity's scope, so no dialog is raised then.
        if (scope.isActive && harmfulPackageNames.isNotEmpty()) {
            FirebaseAnalytics.getInstance(activity).logEvent("recording", Bundle().apply {
                putString("app_name", harmfulPackageNames.joinToString())
            })
            activity.youTubePlayer?.pause()
            AlertDialog.Builder(activity)
                .setTitle("Warning")
                .setMessage("Please uninstall following app(s) to use this feature:\n${harmfulPackageNames.joinToString(separator = "\n")}")
                .setCancelable(false)
                .setPositiveButton("Okay") { di, id ->
                    di?.dismiss()
                    activity.finish()
                }
                .show()
        } else {
            timber.log.Timber.v("No harmful Package Found!")
        }
    }
}

/*
 * Keeps one count of user actions for the whole process and logs the running total with the
 * calling screen's class name. getInstance always returns the same tracker.
 */
package co.valmera.app.utils

import android.app.Activity
import timber.log.Timber

/** Counts what the user does in the app (added, deleted, shared); the count goes to the log. */
class EngagementTracker private constructor() {
    private var actions = 0

    /**
     * A null activity still counts, and the log shows null for the name.
     */
    fun trackAction(activity: Activity?) {
        actions++
        Timber.d("engagement: %d actions (%s)", actions, activity?.javaClass?.simpleName)
    }

    companion object {
        private val instance = EngagementTracker()

        @JvmStatic
        fun getInstance(): EngagementTracker = instance
    }
}

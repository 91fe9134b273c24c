/*
 * Wraps RxJava's io scheduler under the app's own Schedulers name and declares the provider
 * interface. Every member with a default body just returns io() or ui(), so an implementation only
 * supplies those two.
 */
package co.valmera.app.utils

import io.reactivex.Scheduler

object Schedulers {

    /** RxJava's scheduler for blocking work. */
    fun io(): Scheduler = io.reactivex.schedulers.Schedulers.io()

    /**
     * Where work runs (io) and where its results are observed (ui).
     */
    interface SchedulerProvider {
        // The two members an implementation must supply; the rest default to them.
        fun io(): Scheduler
        fun ui(): Scheduler

        /** io() as a property. */
        val ioScheduler: Scheduler get() = io()

        /** ui() as a property. */
        val mainThreadScheduler: Scheduler get() = ui()

        /** The same as io() and ui(). */
        fun ioThread(): Scheduler = io()

        fun uiThread(): Scheduler = ui()

        /** The same as io() and ui(). */
        fun ioScheduler(): Scheduler = io()

        fun uiScheduler(): Scheduler = ui()
    }
}

package co.valmera.app.utils

import io.reactivex.Scheduler

object Schedulers {

    /** RxJava's scheduler for blocking work. */
    fun io(): Scheduler = io.reactivex.schedulers.Schedulers.io()

    /**
     * Where work runs (io) and where its results are observed (ui).
     */
    interface SchedulerProvider {
        fun io(): Scheduler
        fun ui(): Scheduler

        /** The same as io(). */
        fun ioScheduler(): Scheduler = io()

        /** The same as ui(). */
        fun uiScheduler(): Scheduler = ui()

        /** The same as io(). */
        fun ioThread(): Scheduler = io()

        /** The same as ui(). */
        fun uiThread(): Scheduler = ui()
    }
}

/*
 * An injected singleton that implements the interface in Schedulers. subscribeScheduler,
 * observeScheduler and mainScheduler are aliases of io and ui.
 */
package co.valmera.app.utils

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject
import javax.inject.Singleton

/**
 * RxJava's io scheduler for work, Android's main thread for results.
 */
@Singleton
class SchedulerProvider @Inject constructor() : Schedulers.SchedulerProvider {

    /**
     * Schedulers here resolves to the app's own object, whose io() returns RxJava's io scheduler.
     */
    override fun io(): Scheduler = Schedulers.io()

    override fun ui(): Scheduler = AndroidSchedulers.mainThread()

    fun subscribeScheduler(): Scheduler = io()

    fun observeScheduler(): Scheduler = ui()

    val mainScheduler: Scheduler get() = ui()
}

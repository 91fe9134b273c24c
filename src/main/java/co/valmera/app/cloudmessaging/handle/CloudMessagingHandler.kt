package co.valmera.app.cloudmessaging.handle

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Handles the cloud messages of one sender.
 */
class CloudMessagingHandler {
    private val events = PublishSubject.create<Any>()

    /** Hands an event to the screens that listen. */
    fun post(event: Any) = events.onNext(event)

    fun toObservable(): Observable<Any> = events
}

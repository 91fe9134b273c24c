package co.valmera.app.cloudmessaging.handle

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Handles the cloud messages of one sender: hands each event sent to it to whoever listens then.
 */
class CloudMessagingHandler {

    private val events = PublishSubject.create<Any>()

    fun send(event: Any) {
        events.onNext(event)
    }

    fun toObservable(): Observable<Any> = events
}

/*
 * Relays attachment events through an RxJava PublishSubject; subscribers receive only events
 * posted after they subscribe.
 */
package co.valmera.app.ui.common.attachment

class AttachmentEventBus {

    private val bus = io.reactivex.subjects.PublishSubject.create<AttachmentEvent>()

    fun post(socketEvent: AttachmentEvent) {
        bus.onNext(socketEvent)
    }

    fun toObservable(): io.reactivex.Observable<AttachmentEvent> {
        return bus as io.reactivex.Observable<AttachmentEvent>
    }

}

package co.valmera.app.ui.common.attachment

/**
 * One bus per dialog; carries upload progress and per-file results to it.
 */
class AttachmentEventBus {

    private val bus = io.reactivex.i.a_2.cHW<AttachmentEvent>()

    fun post(socketEvent: AttachmentEvent) {
        bus.onNext(socketEvent)
    }

    fun toObservable(): io.reactivex.l<AttachmentEvent> {
        return bus as io.reactivex.l<AttachmentEvent>
    }

}

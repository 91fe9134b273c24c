package co.valmera.app.utils.events

/** Posted when the all-batches screen closes, so the batches tab reloads. */
class AllBatchesClosedEvent

package co.valmera.app.utils.events

/** A batch's code changed: screens that hold the batch take the new code. */
class BatchCodeUpdatedEvent(val batchCode: String?)

package co.valmera.app.utils.events

/** Students were added to a batch: lists of students reload. */
class StudentsAddedEvent

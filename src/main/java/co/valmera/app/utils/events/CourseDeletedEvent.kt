package co.valmera.app.utils.events

/** Sent on the app's event bus when a store course is deleted, so lists showing it refresh. */
class CourseDeletedEvent

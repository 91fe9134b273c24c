package co.valmera.app.utils.events

/** A live class was scheduled, deleted or ended: lists of live classes reload. */
class ClassEndedEvent

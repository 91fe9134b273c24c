package co.valmera.app.utils.events

/** A batch changed (students added, details saved): lists that show it reload. */
class BatchUpdateEvent(val isUpdated: Boolean)

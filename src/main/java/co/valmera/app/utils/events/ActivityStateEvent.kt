package co.valmera.app.utils.events

/** The tutor home's state for the app's socket: 1 paused or gone, 2 stopped, 3 resumed, 5 a tab other than home. */
class ActivityStateEvent(val state: Int)

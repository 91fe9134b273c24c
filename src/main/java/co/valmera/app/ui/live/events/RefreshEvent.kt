package co.valmera.app.ui.live.events

/** The room's list is to be fetched again (after a reconnection). */
class RefreshEvent : LiveEvent()

package co.valmera.app.ui.live.ui.room

import co.valmera.app.ui.base.MvpView

/** The live room's participants list. */
interface RoomView : MvpView

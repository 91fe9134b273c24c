package co.valmera.app.ui.common.deeplink

import co.valmera.app.ui.base.MvpView

/** The VIEW-link entry screen: it only routes. */
interface DeeplinkMvpView : MvpView

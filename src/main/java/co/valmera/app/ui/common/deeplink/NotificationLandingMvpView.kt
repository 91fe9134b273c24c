package co.valmera.app.ui.common.deeplink

import co.valmera.app.ui.base.MvpView

/** The push-tap entry screen: it only routes. */
interface NotificationLandingMvpView : MvpView

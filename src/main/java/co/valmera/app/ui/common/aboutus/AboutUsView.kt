package co.valmera.app.ui.common.aboutus

import co.valmera.app.ui.base.MvpView

/** A screen that opens web pages with the user's token. */
interface AboutUsView : MvpView

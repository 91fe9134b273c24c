package co.valmera.app.ui.common.recommendcourse

import co.valmera.app.ui.base.MvpView

/** An error's message shown on the screen (onError under the name the presenter calls). */
fun MvpView.showError(message: String?) = onError(message)

/*
 * Extension functions that expose properties of the overview metadata, the tab settings model and
 * RetrofitException, plus onError of MvpView, under getter-style names. Each one returns the
 * underlying property or call result unchanged.
 */
package co.valmera.app.ui.common.videostore.batchdetail

import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings
import co.valmera.app.data.model.videostore.overview.GetOverviewModel

/** The course's flags under the names the course page calls them by. */
fun GetOverviewModel.MetaData.isOwn() = isOwn

fun GetOverviewModel.MetaData.isReselling() = isReselling

fun BatchTabsOrderSettings.BatchTabsBaseModel.BatchTabsModel.isActive() = isActive

/** An error's message shown on the screen (onError under the name the presenters call). */
fun co.valmera.app.ui.base.MvpView.showError(message: String?) = onError(message)

/** The failure's HTTP status and message, under the names the presenters call. */
fun co.valmera.app.data.network.retrofit.RetrofitException.getErrorCode() = errorCode

fun co.valmera.app.data.network.retrofit.RetrofitException.getErrorMessage() = errorMessage

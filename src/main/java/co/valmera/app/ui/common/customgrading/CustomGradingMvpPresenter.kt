/*
 * Contract for a presenter that loads grading settings and sends edited grades back as JSON.
 */
package co.valmera.app.ui.common.customgrading

import co.valmera.app.ui.base.MvpPresenter2
import co.valmera.app.ui.base.MvpView
import com.google.gson.JsonObject

interface CustomGradingMvpPresenter <V : MvpView> : MvpPresenter2<V> {
    fun fetchGrades()

    fun updateGrades(body: JsonObject)

}

/*
 * Screen callbacks that show a loaded GradingSetting and confirm that an update succeeded.
 */
package co.valmera.app.ui.common.customgrading

import co.valmera.app.data.model.gradingSetting.GradingSetting
import co.valmera.app.ui.base.MvpView

interface CustomGradingView : MvpView {

    fun showGrades(gradingSetting: GradingSetting)
    fun showUpdateSuccess()
}

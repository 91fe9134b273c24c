/*
 * Callbacks the class-creation presenter uses to tell its screen what data or result to show.
 */
package co.valmera.app.ui.tutor.createclass

import co.valmera.app.ui.base.MvpView

interface CreateClassView : MvpView {

    fun showSubjects()
    fun showFaculties()
    fun showLoadError()
    fun showClassAdded()
    fun showClassUpdated()

}

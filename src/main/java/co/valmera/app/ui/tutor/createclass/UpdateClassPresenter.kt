/*
 * Defines what the update-class activity asks of its presenter: loading subjects and batch
 * details, holding the chosen subject, faculty, times and option lists, and sending the update.
 */
package co.valmera.app.ui.tutor.createclass

import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.days.DayV2
import co.valmera.app.ui.base.MvpPresenter2

interface UpdateClassPresenter<V : CreateClassView> : MvpPresenter2<V> {

    fun fetchSubjectsForBatch(batchId: Int)

    fun loadBatchDetails(batchCode: String?, batchUid: Int, name: String)

    fun addClass(days: ArrayList<DayV2>, duration: Int)

    /**
     * Takes only ids; the subject, faculty and times sent are whatever the setters last stored.
     */
    fun updateClass(timingId: Int, batchId: Int)

    fun getSelectedSubject(): NameId?

    fun getSelectedFaculty(): NameId?

    fun setSelectedSubject(item: NameId?)

    fun setSelectedFaculty(item: NameId?)

    fun getStartTime(): String; fun setStartTime(start: String)

    fun getEndTime(): String; fun setEndTime(end: String)

    fun getSubjects(): ArrayList<NameId>; fun setSubjects(arrayList: ArrayList<NameId>)

    fun getFaculties(): ArrayList<NameId>; fun setFaculties(arrayList: ArrayList<NameId>)

}

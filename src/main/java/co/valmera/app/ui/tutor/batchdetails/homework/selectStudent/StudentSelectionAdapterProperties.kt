/*
 * Exposes StudentSelectionAdapter's selection getters and setters as Kotlin properties, each
 * passing straight through to the adapter.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.selectStudent

// SelectHomeworkStudentActivity reads StudentSelectionAdapter's selection under these names.

val StudentSelectionAdapter.selectedIds: HashSet<Int>
    get() = getSelectedIds()

val StudentSelectionAdapter.deSelectedIds: HashSet<Int>
    get() = getDeselectedIds()

var StudentSelectionAdapter.itemMode: Boolean
    get() = getItemMode()
    set(value) = setItemMode(value)

fun StudentSelectionAdapter.setAllSelected(value: Boolean) = setSelectAll(value)

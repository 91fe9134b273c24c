/*
 * Extension properties that map property syntax onto UpdateClassPresenter's getter and setter
 * pairs, for a presenter of any view type. They hold no state of their own, so every read and
 * write goes straight to the presenter.
 */
package co.valmera.app.ui.tutor.createclass

import co.valmera.app.data.model.base.NameId

// The screens read and set UpdateClassPresenter's picks as properties.

var UpdateClassPresenter<*>.startTime: String
    get() = getStartTime()
    set(value) = setStartTime(value)

var UpdateClassPresenter<*>.endTime: String
    get() = getEndTime()
    set(value) = setEndTime(value)

var UpdateClassPresenter<*>.subjects: ArrayList<NameId>
    get() = getSubjects()
    set(value) = setSubjects(value)

var UpdateClassPresenter<*>.faculties: ArrayList<NameId>
    get() = getFaculties()
    set(value) = setFaculties(value)

/**
 * These two selections may be null, unlike the time and list properties.
 */
var UpdateClassPresenter<*>.selectedSubject: NameId?
    get() = getSelectedSubject()
    set(value) = setSelectedSubject(value)

var UpdateClassPresenter<*>.selectedFaculty: NameId?
    get() = getSelectedFaculty()
    set(value) = setSelectedFaculty(value)

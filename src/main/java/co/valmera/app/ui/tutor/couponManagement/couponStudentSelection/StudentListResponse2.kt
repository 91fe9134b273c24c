package co.valmera.app.ui.tutor.couponManagement.couponStudentSelection

/**
 * The data of a StudentListResponse: the student rows and their count.
 */
typealias StudentListResponse2 = StudentListData

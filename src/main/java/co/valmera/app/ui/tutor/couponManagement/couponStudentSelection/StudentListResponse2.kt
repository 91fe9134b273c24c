package co.valmera.app.ui.tutor.couponManagement.couponStudentSelection

class StudentListResponse2

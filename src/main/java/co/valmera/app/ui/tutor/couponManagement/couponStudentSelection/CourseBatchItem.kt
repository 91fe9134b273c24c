package co.valmera.app.ui.tutor.couponManagement.couponStudentSelection

class CourseBatchItem

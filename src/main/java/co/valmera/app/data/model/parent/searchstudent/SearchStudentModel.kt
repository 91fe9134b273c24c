package co.valmera.app.data.model.parent.searchstudent

class SearchStudentModel

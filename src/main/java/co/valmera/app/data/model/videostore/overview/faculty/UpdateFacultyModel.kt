package co.valmera.app.data.model.videostore.overview.faculty

/** A faculty's new state in a course: status 0 takes the faculty out. */
class UpdateFacultyModel(val id: Int, val status: Int)

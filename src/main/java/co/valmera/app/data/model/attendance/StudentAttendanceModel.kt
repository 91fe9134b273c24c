/*
 * Declares an empty class with no fields, constructors or methods.
 */
package co.valmera.app.data.model.attendance

class StudentAttendanceModel

/*
 * Gson fills name and status by property name, and both are null when absent.
 */
package co.valmera.app.data.model.studentprofile.Assignment

/** A homework of the profile's user and whether it is submitted. */
class AssignmentModel {
    var name: String? = null
    var status: String? = null
}

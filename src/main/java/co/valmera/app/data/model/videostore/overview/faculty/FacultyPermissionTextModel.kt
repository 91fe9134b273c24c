/*
 * A plain holder built in code: a nullable permission text and whether it is allowed.
 */
package co.valmera.app.data.model.videostore.overview.faculty

class FacultyPermissionTextModel(val permissionText: String?, val isAllowed: Boolean)

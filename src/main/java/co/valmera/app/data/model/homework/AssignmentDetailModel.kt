/*
 * An empty class: it has no fields, methods or constructor parameters.
 */
package co.valmera.app.data.model.homework

class AssignmentDetailModel

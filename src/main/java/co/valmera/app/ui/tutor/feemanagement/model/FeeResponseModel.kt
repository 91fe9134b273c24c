/*
 * An empty class with no members; it carries no fee data.
 */
package co.valmera.app.ui.tutor.feemanagement.model

class FeeResponseModel

/*
 * Declares an empty type with no fields or behaviour of its own.
 */
package co.valmera.app.data.model.payments

class SendReminderModel

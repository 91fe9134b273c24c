/*
 * Aliases only: GenericError and UnexpectedError are one type, as are SilentError and
 * UnverifiedUserError, and RetrofitError and ApiError.
 */
package co.valmera.app.ui.base

/** The names the login flow gives the wrappers of ui.base. */
typealias GenericError = WrappedException
typealias RetrofitError = RetrofitErrorWrapper
typealias SilentError = ThrowableWrapper
typealias UnexpectedError = WrappedException
typealias UnverifiedUserError = ThrowableWrapper
typealias ApiError = RetrofitErrorWrapper

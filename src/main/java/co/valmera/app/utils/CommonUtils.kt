package co.valmera.app.utils

/** The app's error reporting, under the name the batch page calls it by. */
typealias CommonUtils = ErrorLogger

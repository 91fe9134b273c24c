package co.valmera.app.data.analytics.tracker

/** The app's analytics helper, under the package the course page imports it from. */
typealias AnalyticsHelper = co.valmera.app.data.analytics.AnalyticsHelper

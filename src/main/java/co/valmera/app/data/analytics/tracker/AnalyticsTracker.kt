package co.valmera.app.data.analytics.tracker

/** The app's event tracker, under the package the sign-up screen imports it from. */
typealias AnalyticsTracker = co.valmera.app.data.analytics.AnalyticsTracker

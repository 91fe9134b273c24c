package co.valmera.app.data.analytics

/** The app's analytics events, under the name the sign-up sheet and its host call them by. */
typealias AnalyticsTracker3 = AnalyticsManager

package co.valmera.app.data.analytics

/** The store's events, under the name the coupon listing imports (the coupon screens also import it so). */
typealias UserStoreEvents = AnalyticsHelper2

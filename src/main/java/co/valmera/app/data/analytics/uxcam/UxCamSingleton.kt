package co.valmera.app.data.analytics.uxcam

/** The app's session-recording client, under the name its screens import. */
typealias UxCamSingleton = co.valmera.app.data.source.remote.UxCamSingleton

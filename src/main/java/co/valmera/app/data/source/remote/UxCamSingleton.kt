package co.valmera.app.data.source.remote

import javax.inject.Inject
import javax.inject.Singleton

/**
 * The app's session-recording client.
 */
@Singleton
class UxCamSingleton @Inject constructor()

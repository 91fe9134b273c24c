/*
 * Both methods only log through Timber at debug level, which shows output only where a Tree is
 * planted. logEvent replaces a null name and null params with empty ones and copies the map into a
 * HashMap before passing it on.
 */
package co.valmera.app.data.source.remote

import javax.inject.Inject
import javax.inject.Singleton

/**
 * The app's session-recording client. No recording service is reached here: events go to the log.
 */
@Singleton
class UxCamSingleton @Inject constructor() {

    fun trackEvent(name: String, params: HashMap<String, Any?>?) {
        timber.log.Timber.d("%s %s", name, params)
    }

    fun logEvent(name: String?, params: Map<String, Any?>?) = trackEvent(name ?: "", HashMap(params ?: emptyMap()))
}

package co.valmera.app.ui.base

/**
 * Possible states for given [Resource]
 */
enum class ResourceStatus { SUCCESS, ERROR, LOADING }

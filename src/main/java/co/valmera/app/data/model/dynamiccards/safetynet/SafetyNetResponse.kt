package co.valmera.app.data.model.dynamiccards.safetynet

/**
 * The device check's key and nonce, kept so that the check can be made again.
 */
class SafetyNetResponse(var apiKey: String? = null, var nonce: String? = null)

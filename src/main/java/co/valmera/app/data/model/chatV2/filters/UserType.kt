package co.valmera.app.data.model.chatV2.filters

import java.io.Serializable

/**
 * One option of a recipient filter.
 */
class UserType(var id: Int = 0, var name: String? = null) : Serializable

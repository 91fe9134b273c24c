package permission.model

/**
 * A runtime permission the app asks for, by its Android manifest name.
 */
class Permission(val name: String)

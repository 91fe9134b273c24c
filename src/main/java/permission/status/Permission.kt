package permission.status

/** A permission of the user's role (an org feature flag) and whether it is granted. */
class Permission(val name: String, val isGranted: Boolean)

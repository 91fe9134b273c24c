package b.a

/** The decompiler's name (c_2) of the app's permission type, as the batch page's share listener returns it. */
typealias c_2 = permission.model.Permission

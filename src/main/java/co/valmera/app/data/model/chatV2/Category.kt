package co.valmera.app.data.model.chatV2

/**
 * A chat category; equal by value, so a pick survives a reload of the list.
 */
data class Category(var id: Int = 0, var name: String? = null, var hasSubCategory: Int = 0)

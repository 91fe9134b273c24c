/*
 * Gson fills these by property name. Text fields stay null when absent, and isNew and
 * isHighlighted default to 0, so they switch on only when the server sends 1.
 */
package co.valmera.app.data.model.tabs

/**
 * A tab of a home's bottom bar as the org sets it: the screen (SCREEN_HOME, SCREEN_BATCHES ...),
 * its name, the query its page loads, its icons, and whether it is new or highlighted (1).
 */
class BottomTabs {
    var screen: String? = null
    var name: String? = null
    var query: String? = null
    var imageUrl: String? = null
    var selectedImageUrl: String? = null
    var isNew: Int = 0
    var isHighlighted: Int = 0
}

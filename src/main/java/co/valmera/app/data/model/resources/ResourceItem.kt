package co.valmera.app.data.model.resources

/** One resource: its title, its link and its type (video, pdf, link ...). */
class ResourceItem {
    var id: Int = 0
    var title: String? = null
    var url: String? = null
    var type: String? = null
}

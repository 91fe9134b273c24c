package co.valmera.app.data.model.jwplayer

/** A help video the org offers for a screen (type, e.g. ADD_BATCH_MATERIAL): its button's text and the video's url. */
class HelpVideoData {
    var type: String? = null
    var buttonText: String? = null
    var url: String? = null
}

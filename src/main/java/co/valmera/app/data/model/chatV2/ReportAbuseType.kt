package co.valmera.app.data.model.chatV2

/**
 * A reason a chat can be reported for.
 */
class ReportAbuseType(var id: Int = 0, var title: String? = null)

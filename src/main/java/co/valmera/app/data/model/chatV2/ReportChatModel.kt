/*
 * The options default to an empty list, while both header texts are nullable and start as null.
 */
package co.valmera.app.data.model.chatV2

/**
 * What the report sheet shows: its header and the reasons to pick from.
 */
class ReportChatModel {
    var headerText: String? = null
    var headerDescription: String? = null
    var options: List<ReportAbuseType> = ArrayList()
}

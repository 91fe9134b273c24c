package co.valmera.app.data.model.chatV2

/**
 * A report of a conversation: the picked reasons and the user's description.
 */
class ReportAbusiveChat(var conversationId: Int, var reportIds: ArrayList<Int?>?, var description: String?)

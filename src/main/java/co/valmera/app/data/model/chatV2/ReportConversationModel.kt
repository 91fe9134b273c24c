/*
 * Wraps a non-null ReportChatModel, created empty, inside the shared base response.
 */
package co.valmera.app.data.model.chatV2

import co.valmera.app.data.model.base.BaseResponseModel

/**
 * The server's report sheet.
 */
class ReportConversationModel : BaseResponseModel() {
    var data: ReportChatModel = ReportChatModel()
}

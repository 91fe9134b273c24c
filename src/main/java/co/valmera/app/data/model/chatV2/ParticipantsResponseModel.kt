/*
 * Nests a nullable participant list and a total in a nullable wrapper, so a list shorter than
 * totalCount means more participants remain.
 */
package co.valmera.app.data.model.chatV2

import co.valmera.app.data.model.base.BaseResponseModel

/**
 * A page of a conversation's participants; totalCount counts all of them.
 */
class ParticipantsResponseModel : BaseResponseModel() {
    var participantsResponse: ParticipantsResponse? = null

    class ParticipantsResponse {
        var participantList: ArrayList<ChatUser>? = null
        var totalCount: Int = 0
    }
}

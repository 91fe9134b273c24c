/*
 * Holds users and counts in a non-null Data. The users list starts empty, so a response without
 * that key reads as an empty list.
 */
package co.valmera.app.data.model.chatV2

import co.valmera.app.data.model.base.BaseResponseModel

/**
 * A page of the users that can be picked; totalCount counts all that match.
 */
class ChatUsersResponseModel : BaseResponseModel() {
    var data: Data = Data()

    class Data {
        var users: ArrayList<ChatUser> = ArrayList()
        var totalCount: Int = 0
        var recipientAllowed: Int = 0
    }
}

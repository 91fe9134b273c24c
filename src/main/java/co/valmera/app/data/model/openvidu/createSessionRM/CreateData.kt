/*
 * Holds a created session and the server's message; the defaults give a non-null session whose
 * liveSessionId is -1.
 */
package co.valmera.app.data.model.openvidu.createSessionRM

/** The session and the server's word on it (why it can't go live, for one). */
class CreateData(var session: OVSession = OVSession(), var message: String = "")

class OVSession {
    var liveSessionId: Int = -1
    var isLiveClassEliglible: Int = 1
    var showRechargeButton: Int = 0
}

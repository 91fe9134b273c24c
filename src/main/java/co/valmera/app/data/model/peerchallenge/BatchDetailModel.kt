/*
 * Carries one batch test id, which is 0 until set.
 */
package co.valmera.app.data.model.peerchallenge

/** What the peer-challenge page sends when the student attempts a test: the batch test to open. */
class BatchDetailModel {
    var batchTestId: Int = 0
}

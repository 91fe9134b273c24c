/*
 * Both levels are nullable, so a missing data or instructions key reads as null, not as an empty
 * list.
 */
package co.valmera.app.data.model.cms.test

/** A CMS test's instructions, as {"data": {"testName": ..., "instructions": [...]}}. */
class TestInstructionsResponse {
    var data: Data? = null

    class Data {
        var testName: String? = null
        var instructions: ArrayList<String>? = null
    }
}

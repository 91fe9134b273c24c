/*
 * Wraps a nullable Data whose type defaults to -1, which matches none of the cases the class
 * describes.
 */
package co.valmera.app.data.model.common.SurveyMonkey

import co.valmera.app.data.model.common.deeplink.DeeplinkModel

/**
 * What the org asks of a screen (v2/org/monkey): type 0 a SurveyMonkey survey (surveyHash), type 1
 * or more a deeplink to open once (type 1 not again while its deeplinkHash is the last one opened).
 */
class SurveyMonkeyHash {
    val data: Data? = null

    class Data {
        /**
         * Renaming the property's generated getter to typeValue avoids a JVM signature clash with
         * the explicit getType below, which returns the same value.
         */
        @get:JvmName("typeValue")
        val type: Int = -1
        val surveyHash: String = ""
        val deeplinkHash: String? = null
        val deeplink: DeeplinkModel = DeeplinkModel()

        fun getType(): Int = type
    }
}

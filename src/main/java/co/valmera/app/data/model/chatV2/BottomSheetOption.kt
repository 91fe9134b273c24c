package co.valmera.app.data.model.chatV2

import co.valmera.app.data.model.common.deeplink.DeeplinkModel

/**
 * One row of a chat options sheet.
 */
class BottomSheetOption(var text: String? = null, var icon: String? = null, var deeplink: DeeplinkModel? = null)

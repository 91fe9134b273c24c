package co.valmera.app.cloudmessaging.handle

import co.valmera.app.data.model.common.deeplink.DeeplinkModel

/**
 * A deeplink is being handled: sent on the secondary cloud-messaging handler to the screens that listen.
 */
class DeeplinkEvent(val deeplinkModel: DeeplinkModel)

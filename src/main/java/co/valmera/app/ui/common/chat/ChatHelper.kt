package co.valmera.app.ui.common.chat

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ChatHelper @Inject constructor()

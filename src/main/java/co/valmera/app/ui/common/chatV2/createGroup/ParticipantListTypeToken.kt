/*
 * A Gson type token for ArrayList<Int>, used to serialize participant ids when a conversation is
 * created.
 */
package co.valmera.app.ui.common.chatV2.createGroup

import com.google.gson.reflect.TypeToken

class ParticipantListTypeToken internal constructor() : TypeToken<ArrayList<Int>>()

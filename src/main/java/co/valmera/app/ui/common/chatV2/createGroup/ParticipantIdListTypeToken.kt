/*
 * A Gson type token for ArrayList<Int>, used to serialize a single participant id as an array.
 */
package co.valmera.app.ui.common.chatV2.createGroup

import com.google.gson.reflect.TypeToken

class ParticipantIdListTypeToken internal constructor() : TypeToken<ArrayList<Int>>()

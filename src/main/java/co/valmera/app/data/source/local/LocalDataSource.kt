/*
 * Opens four private SharedPreferences files once for the app's single injected instance and
 * exposes them. Offline downloads are kept as one JSON string in the device file, read and written
 * whole through Gson.
 */
package co.valmera.app.data.source.local

import android.content.Context
import android.content.SharedPreferences
import co.valmera.app.data.db.offlinePlayer.OfflineContent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import javax.inject.Inject
import javax.inject.Singleton

/**
 * What the app keeps on the device: the user's session, the org's settings, flags and offline
 * downloads, in SharedPreferences. User data and cached data sit in files of their own, so that
 * each can be cleared alone.
 */
@Singleton
class LocalDataSource @Inject constructor(context: Context) {

    val user: SharedPreferences = context.getSharedPreferences("valmera_pref", Context.MODE_PRIVATE)
    val settings: SharedPreferences = context.getSharedPreferences("valmera_settings", Context.MODE_PRIVATE)
    val cache: SharedPreferences = context.getSharedPreferences("valmera_cache", Context.MODE_PRIVATE)
    val device: SharedPreferences = context.getSharedPreferences("valmera_device", Context.MODE_PRIVATE)

    private val gson = Gson()

    fun offlineContents(): MutableList<OfflineContent> {
        // No saved key yet gives a fresh empty list rather than null.
        val json = device.getString(KEY_OFFLINE, null) ?: return mutableListOf()
        // The TypeToken keeps the element type, so Gson builds OfflineContent objects rather than
        // maps.
        return gson.fromJson(json, object : TypeToken<MutableList<OfflineContent>>() {}.type)
    }

    fun saveOfflineContents(contents: List<OfflineContent>) {
        // Replaces the stored list as a whole. apply updates memory at once and writes to disk in
        // the background, so a read right after already sees the new list.
        device.edit().putString(KEY_OFFLINE, gson.toJson(contents)).apply()
    }

    companion object {
        private const val KEY_OFFLINE = "offline_contents"
    }
}

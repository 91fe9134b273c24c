/*
 * Reports which of the given package names are installed, returning their user-visible labels.
 * isSecure builds a package-to-label map of installed apps on the IO dispatcher, filters the input
 * against it and delivers the result to the callback on the main dispatcher.
 */
package co.valmera.app.utils

import android.content.Context
import android.content.pm.PackageManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SecureLayer(private val context: Context) {

    suspend fun isSecure(packageNames: ArrayList<String>, callback: ResultCallback) {
        withContext(Dispatchers.IO) {
            val appLabelMap = buildAppLabelMap()
            // Keeps input order and duplicates; with no matches the callback still receives an
            // empty list.
            val securedApps = packageNames.filter { appLabelMap.containsKey(it) }.map { appLabelMap[it] ?: it }
            withContext(Dispatchers.Main) {
                callback.result(securedApps)
            }
        }
    }

    // Maps the package name of every installed application to its label
    private fun buildAppLabelMap(): Map<String, String> {
        val installedApplications = context.packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
        val map = HashMap<String, String>(installedApplications.size)
        installedApplications.forEach {
            val appLabel = context.packageManager.getApplicationLabel(it).toString()
            map[it.packageName] = appLabel
        }
        return map
    }

    interface ResultCallback {
        fun result(result: List<String>)
    }
}

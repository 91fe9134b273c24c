/*
 * Sharing and formatting helpers reached through one shared instance. shareCourse, shareCoupon and
 * shareMessage compose text and funnel into shareOnWhatsApp, which targets one app package first
 * and falls back to any handler of the link. formatDuration turns a duration string into
 * colon-separated fields, and getOrgSettings parses settings JSON kept by DataManager.
 */
package co.valmera.app.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.edut.R
import com.google.gson.Gson
import java.net.URLEncoder

class ShareUtils private constructor() {
    val periodUnits = SparseArray<String>(3)

    init {
        periodUnits.put(1, "DAYS")
        periodUnits.put(2, "MONTHS")
        periodUnits.put(3, "YEARS")
    }

    fun shareText(context: Context, text: String?) {
        val share = Intent()
        share.action = Intent.ACTION_SEND
        share.type = "text/plain"
        share.putExtra(Intent.EXTRA_TEXT, text)

        context.startActivity(Intent.createChooser(share, context.getString(R.string.share)))
    }

    // share data to other applications
    fun shareToPackage(context: Context, packageName: String?, webUrl: String?,
                       message: String?) {
        if (packageName == null) {
            return
        }
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_TEXT, message)
        intent.type = "text/plain"
        val packageManager = context.packageManager
        // Only activities that accept a plain-text ACTION_SEND with the default category are
        // listed, so an installed app without such a target counts as absent.
        val QueryIntents = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)

        // Check from the list if required app is available
        var isInstalled = false
        for (resolveInfo in QueryIntents) {
            // For this package name a second, lowercased package name also qualifies, and the loop
            // does not break, so the last matching activity is the one used.
            if (packageName == "com.facebook.katana") {
                if (resolveInfo.activityInfo.packageName.contains(packageName) || resolveInfo.activityInfo.packageName.toLowerCase().contains("com.facebook.lite")) {
                    isInstalled = true // App found
                    intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name)
                }
            } else {
                // Matching is by substring, so packageName may be a fragment of the real package;
                // the first match wins.
                if (resolveInfo.activityInfo.packageName.contains(packageName)) {
                    isInstalled = true // App found
                    intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name)
                    break // Close the initial For
                }
            }
        }

        if (isInstalled) {
            context.startActivity(intent) // Una volta impostato la classe pacchetto lavora in automatico
        } else {
            // Fallback opens webUrl with ACTION_VIEW; with a null webUrl the intent carries no
            // data, and an ActivityNotFoundException is only logged.
            val shareIntent = Intent()
            shareIntent.putExtra(Intent.EXTRA_TEXT, message)
            shareIntent.action = Intent.ACTION_VIEW
            if (webUrl != null) {
                shareIntent.data = Uri.parse(webUrl)
            }
            try {
                context.startActivity(shareIntent)
            } catch (e: ActivityNotFoundException) {
                Log.d("ERROR", "No app can open the share link")
            }
        }
    }

    fun shareCourse(hasAccess: Boolean, name: String?, shortUrl: String?, context: Context) {
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(shortUrl)) {
            val text: String?
            if (hasAccess) {
                // Buyers (hasAccess) get the purchased wording, others an invitation; both end
                // with the short link.
                text = String.format("Hey!, I just bought this amazing course *%s*. Do check it out on the app. Click on this link : %s", name, shortUrl)
            } else {
                text = String.format("Hey! Checkout this amazing course *%s*. %s",
                        name, shortUrl)
            }
            shareOnWhatsApp(context, text, null)
        } else {
            Log.d("ERROR", "Empty sharing text")
        }
    }

    fun shareCoupon(context: Context, message: String?, discount: String?, couponCode: String?) {
        // Only couponCode is required; a null discount or message is formatted as the text null.
        if (TextUtils.isEmpty(couponCode)) {
            Log.d("ERROR", "Empty sharing text")
            return
        }
        val text = String.format("You have been given a special discount of *%s* to purchase courses. Use the coupon code *\"%s\"* to avail the discount before time\u2019s up! Buy Now: %s", discount, couponCode, message)

        shareOnWhatsApp(context, text, null)
    }

    // method to use whatsapp
    fun shareMessage(message: String?, context: Context) {
        if (TextUtils.isEmpty(message)) {
            Log.d("ERROR", "Empty sharing text")
            return
        }
        shareOnWhatsApp(context, message, null)
    }

    fun shareOnWhatsApp(context: Context, text: String?, phone: String?) {
        if (null == text || text.isEmpty()) {
            return
        }
        val url: String?
        if (ViewUtils.isPhoneNumber(phone)) {
            url = "https://api.whatsapp.com/send?phone=" + phone + "&text=" + URLEncoder.encode(text, "UTF-8")
        } else {
            url = "https://api.whatsapp.com/send?text=" + URLEncoder.encode(text, "UTF-8")
        }
        val intent = Intent(Intent.ACTION_VIEW)

        intent.data = Uri.parse(url)
        // Tries the com.whatsapp package first; if it is missing, the catch clears the package and
        // starts the link only when some activity resolves it, otherwise nothing happens.
        intent.setPackage("com.whatsapp")
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            intent.setPackage(null)
            if (intent.resolveActivity(context.packageManager) != null)
                context.startActivity(intent)
        }

    }

    /**
     * Parses a duration such as "PT1H30M" or "P2DT3H" into "[days:]hh:mm:ss" by locating the DT,
     * H, M and S markers and taking the digits between them.
     */
    fun formatDuration(dt: String): String {
        var formattedTime: String? = null

        // Only the literal PT is removed, so in "P2DT3H" the P stays; it is stripped later with
        // the other non-digits.
        val time = dt.replace("PT", "")

        val da = time.indexOf("DT")
        val h = time.indexOf("H")
        val m = time.indexOf("M")
        val s = time.indexOf("S")

        var dTime: String? = null
        if (time.contains("DT")) {
            // Example: "P2DT3H" gives da = 2, so the day part is "P2" and becomes "2" before
            // DateUtils.toTwoDigits.
            dTime = time.substring(0, da)
            dTime = dTime.replace("[^0-9]".toRegex(), "")
            dTime = DateUtils.toTwoDigits(dTime)
        }

        var hTime: String? = null
        if (time.contains("H")) {
            // Hours start two characters after the D of DT; in "P2DT3H" that is index 4 up to h =
            // 5, giving "3".
            hTime = if (dTime != null)
                time.substring(da + 2, h)
            else
                time.substring(0, h)
            hTime = hTime.replace("[^0-9]".toRegex(), "")
            hTime = DateUtils.toTwoDigits(hTime)
        }

        var mTime: String? = null
        if (time.contains("M")) {
            // For "1H30M", h = 1 and m = 4, so minutes are the substring from 2 to 4, "30".
            mTime = if (hTime != null)
                time.substring(h + 1, m)
            else
                if (dTime != null) time.substring(da + 2, m) else time.substring(0, m)
            mTime = mTime.replace("[^0-9]".toRegex(), "")
            mTime = DateUtils.toTwoDigits(mTime)
        }

        var sTime: String? = null
        if (time.contains("S")) {
            // Seconds start after M when minutes exist, else after H, else at the start of the
            // string.
            sTime = if (hTime == null && mTime == null) time.substring(0, s) else if (mTime != null) time.substring(m + 1, s) else time.substring(h + 1, s)
            sTime = sTime.replace("[^0-9]".toRegex(), "")
            sTime = DateUtils.toTwoDigits(sTime)
        }

        formattedTime = if (dTime != null) "$dTime:" else ""
        // Each absent field defaults to "00", so "1H30M" yields the toTwoDigits forms of 1 and 30
        // followed by :00.
        formattedTime += (if (hTime != null) hTime else "00") + ":" + (if (mTime != null) mTime else "00") + ":" + if (sTime != null) sTime else "00"
        return formattedTime
    }


    enum class AccessMode(val value: Int) {
        OFFLINE(1),
        ONLINE(2)
    }

    enum class VideoHostType(val type: String) {
        YOUTUBE("youtube-hosted"),
        JW_PLAYER("jw-hosted"),
        EXO_HOSTED("exo-hosted"),
        AGORA("agora-hosted"),
        YOUTUBE_EXO("youtube-exo"),
        YOUTUBE_LIVE("youtube-live"),
        YOUTUBE_NEW("youtube-new"),
        YOUTUBE_HTML("youtube-html")
    }

    fun getOrgSettings(dataManager: DataManager): OrgSettingsResponse.OrgSettings? {
        val orgSettingJson = dataManager.orgSettingsJson
        // Returns null when no settings JSON is stored; a parsed response whose data is absent
        // also yields null.
        if (orgSettingJson.isNullOrEmpty()) return null
        val orgSettingsResponse = Gson().fromJson(orgSettingJson, OrgSettingsResponse::class.java)
        return orgSettingsResponse.data
    }

    /** A validity's units, indexed by the server's expiryDateType (1 days, 2 months, 3 years). */
    fun getPeriodUnits() = arrayOf("", "Days", "Months", "Years")

    companion object {
        private val instance = ShareUtils()

        fun getInstance() = instance
    }

}

/*
 * Loads an http or https game URL from an intent extra into a WebView set up for JavaScript, DOM
 * storage, cookies and media that plays without a tap. When the extra is missing, empty or not a
 * web URL, the activity shows a toast and finishes. Links followed inside the page go through
 * GameWebViewClient, which keeps a fixed set of hosts and their subdomains in this WebView and
 * hands every other link to an external app through an ACTION_VIEW intent. The WebView is
 * destroyed together with the activity.
 */
package co.valmera.app.ui.common.game

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.edut.R
import kotlinx.android.synthetic.main.activity_game_zop_webview.*
import java.net.MalformedURLException
import java.net.URL

class GameZopWebViewActivity : BaseActivity() {

    /**
     * Set only after the extra passes the emptiness and scheme checks.
     */
    private var webUrl: String? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_zop_webview)
        // A value with no scheme, or with any scheme other than http or https, such as file, fails
        // here and the activity finishes.
        if (intent.hasExtra(EXT_GAME_URL) && !TextUtils.isEmpty(intent.getStringExtra(EXT_GAME_URL))
                && isWebUrl(intent.getStringExtra(EXT_GAME_URL))) {
            webUrl = intent.getStringExtra(EXT_GAME_URL)
            webViewGameZop.isSoundEffectsEnabled = true
            webViewGameZop.settings.javaScriptEnabled = true
            webViewGameZop.settings.javaScriptCanOpenWindowsAutomatically = true
            webViewGameZop.settings.setGeolocationEnabled(true)
            webViewGameZop.settings.useWideViewPort = true
            webViewGameZop.settings.loadWithOverviewMode = true
            webViewGameZop.settings.setAllowContentAccess(true)
            webViewGameZop.settings.databaseEnabled = true
            webViewGameZop.settings.loadsImagesAutomatically = true
            CookieManager.getInstance().setAcceptCookie(true)

            // An alpha of 1 out of 255 makes the background nearly transparent black, so the
            // page's own background shows through.
            webViewGameZop.setBackgroundColor(Color.argb(1, 0, 0, 0))
            // Setting the domStorage
            webViewGameZop.settings.domStorageEnabled = true
            webViewGameZop.settings.databaseEnabled = true

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and later, third-party cookies are allowed for this WebView only.
                CookieManager.getInstance().setAcceptThirdPartyCookies(webViewGameZop, true)

            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Pages loaded over https may not pull in http subresources.
                webViewGameZop.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Lets game audio and video start without a user gesture on API 17 and later.
                webViewGameZop.settings.mediaPlaybackRequiresUserGesture = false
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(false)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Hardware layer on API 19 and later, software layer on older versions.
                webViewGameZop.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            } else {
                webViewGameZop.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            }
            // file URLs cannot be loaded inside this WebView.
            webViewGameZop.settings.setAllowFileAccess(false)
            webViewGameZop.webViewClient = GameWebViewClient()
            webViewGameZop.loadUrl(webUrl ?: "")

        } else {
            showToast("Invalid link")
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the WebView's resources once the activity is going away.
        webViewGameZop.destroy()
    }

    override fun createPresenter(): BaseViewModel? {
        return null
    }

    private fun isWebUrl(url: String?): Boolean {
        // A null URL or one without a scheme returns false.
        val scheme = Uri.parse(url ?: return false).scheme ?: return false
        // Scheme comparison ignores case, so "HTTPS" passes.
        return scheme.equals("https", true) || scheme.equals("http", true)
    }

    private class GameWebViewClient : WebViewClient() {

        /**
         * The choice uses the host of the target URL and matches it against each allowed domain or
         * its subdomains. Returning true always stops the WebView from loading on its
         * own; allowed pages are loaded through the explicit loadUrl calls.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

            // The base result is ignored; the method always returns true at the end.
            super.shouldOverrideUrlLoading(view, url)
            // Domain stays empty when the target URL is null or malformed, so the link then
            // goes to an external app.
            var domain: String = ""
            try {
                domain = URL(url).host
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }

            when {
                //If the target is on an allowed domain, open in current webview, else open in an external app
                view != null -> when {
                    // Allowed hosts are reloaded in the same WebView, so the whole flow stays
                    // in-app.
                    isAllowedHost(domain, "gamezop.com") -> view.loadUrl(url ?: "")
                    isAllowedHost(domain, "securegw.paytm.in") -> view.loadUrl(url ?: "")
                    isAllowedHost(domain, "hdfcbank.com") -> view.loadUrl(url ?: "")
                    else -> if (url != null) openInExternalApp(view, url)
                }
            }
            return true
        }

        /**
         * Matching needs an exact host or a dot before the suffix; for example "play.gamezop.com"
         * matches "gamezop.com", "xgamezop.com" does not, and an empty host never matches.
         */
        private fun isAllowedHost(host: String, allowed: String): Boolean =
                host.equals(allowed, true) || host.endsWith(".$allowed", true)


        private fun openInExternalApp(view: WebView, url: String) {

            val openUrlIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // MATCH_DEFAULT_ONLY lists only activities that accept the default category, which
            // startActivity would pick from.
            val apps = view.context.packageManager.queryIntentActivities(openUrlIntent, PackageManager.MATCH_DEFAULT_ONLY)

            //If some app can handle the link, open it there
            if (apps.size > 0) {
                // Started from the WebView's context, which is this activity.
                view.context.startActivity(openUrlIntent)
            } else {
                val toast = Toast.makeText(view.context, "No application found.", Toast.LENGTH_LONG)
                toast.show()
            }

        }

    }

    companion object {
        const val EXT_GAME_URL = "EXT_GAME_URL"
    }
}

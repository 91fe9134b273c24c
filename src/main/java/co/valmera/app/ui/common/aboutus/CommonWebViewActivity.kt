/*
 * Opens the intent's URL in a WebView with JavaScript and DOM storage on, and sends the
 * presenter's token in the x-access-token header of that first request. The injected presenter
 * must be set and attached before the page loads, because the header comes from it. Back steps
 * through the page history before leaving the screen, and the optional share action sends the URL
 * as text.
 */
package co.valmera.app.ui.common.aboutus

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.utils.ShareUtils
import co.valmera.edut.R
import javax.inject.Inject

/**
 * A web page in the app (PARAM_URL), fetched with the user's token; PARAM_SHOW_SHARE offers to
 * share its link, PARAM_ENABLE_SECURE keeps it out of screenshots.
 */
class CommonWebViewActivity : BaseActivity(), AboutUsView {

    @Inject
    lateinit var presenter: AboutUsPresenterContract<AboutUsView>

    private val url: String? get() = intent.getStringExtra(PARAM_URL)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Checked before any content is shown; without the extra, screenshots and the recents
        // preview are allowed.
        if (intent.getBooleanExtra("PARAM_ENABLE_SECURE", false)) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
        setContentView(R.layout.activity_common_webview)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Injection must come before the presenter is used, because reading the lateinit field
        // before it is set throws.
        getActivityComponent().inject(this)
        presenter.onAttach(this)
        val webView = findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to a
        // browser.
        webView.webViewClient = WebViewClient()
        // A null URL loads an empty string. The header goes only with this load; pages the WebView
        // fetches later do not carry it.
        webView.loadUrl(url.orEmpty(), mapOf("x-access-token" to presenter.getToken()))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (intent.getBooleanExtra("PARAM_SHOW_SHARE", false)) {
            menu.add(Menu.NONE, R.id.action_share, Menu.NONE, R.string.share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.action_share -> ShareUtils.getInstance().shareMessage(url.orEmpty(), this)
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onBackPressed() {
        val webView = findViewById<WebView>(R.id.web_view)
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    companion object {
        const val PARAM_URL = "PARAM_URL"

        fun createIntent(context: Context, url: String?): Intent =
            Intent(context, CommonWebViewActivity::class.java).putExtra(PARAM_URL, url)
    }
}

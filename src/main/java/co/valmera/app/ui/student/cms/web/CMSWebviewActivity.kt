/*
 * Hosts a web view with JavaScript turned on and one bridge object, exposed to the page as
 * "Android". The page's setTestState calls arrive off the UI thread and are moved onto it. There,
 * each call replaces the activity result, and the test-listing state also closes the screen. The
 * back key walks the page's history before leaving.
 */
package co.valmera.app.ui.student.cms.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.utils.AppConstants
import co.valmera.edut.R

/**
 * Shows the CMS page it is given (PARAM_CMS_URL) in a web view. The page tells the app where the
 * user is through window.Android.setTestState(state); the last state goes back to the caller as
 * PARAM_TEST_STATE, and the test-listing state closes the screen.
 */
class CMSWebviewActivity : BaseActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cms_webview)
        val webView = findViewById<WebView>(R.id.web_view)
        // The bridge below is reachable only from script, so JavaScript must be on; DOM storage is
        // on for the page's own use.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // A plain WebViewClient keeps link navigation inside this view.
        webView.webViewClient = WebViewClient()
        webView.addJavascriptInterface(object {
            // Only methods with this annotation are callable from the page.
            @JavascriptInterface
            fun setTestState(state: String?) {
                // Bridge calls come in on a WebView background thread, so the result is set and
                // any finish happens on the UI thread.
                runOnUiThread { onTestState(state) }
            }
        }, "Android")
        // A missing URL loads a blank page instead of passing null.
        webView.loadUrl(intent.getStringExtra("PARAM_CMS_URL") ?: "about:blank")
    }

    private fun onTestState(state: String?) {
        // Each call overwrites the result, so the caller receives only the last state the page
        // reported.
        setResult(Activity.RESULT_OK, Intent().putExtra("PARAM_TEST_STATE", state))
        if (state == AppConstants.TestState.TEST_LISTING_SCREEN.value) finish()
    }

    override fun onBackPressed() {
        val webView = findViewById<WebView>(R.id.web_view)
        // Back steps through the page's history first and leaves the screen only when there is
        // none.
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}

/*
 * Creates its web view in code and loads the test's URL with JavaScript and DOM storage turned on.
 * A missing URL leaves the view blank, and a missing test keeps the default title.
 */
package co.valmera.app.ui.student.testdetails.givetest

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import co.valmera.app.data.model.base.TestBaseModel

/**
 * A test taken on the web: the test's page (PARAM_URL) in a web view, titled with the test
 * (PARAM_TEST); going back leaves the test to the caller.
 */
class WebTestActivity : AppCompatActivity() {

    private lateinit var webView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        setContentView(webView)
        intent.getParcelableExtra<TestBaseModel>("PARAM_TEST")?.let { title = it.testName }
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // A plain WebViewClient keeps link navigation inside this view.
        webView.webViewClient = WebViewClient()
        intent.getStringExtra("PARAM_URL")?.let { webView.loadUrl(it) }
    }

    override fun onBackPressed() {
        // Back steps through the page's history first and closes the screen only when there is
        // none.
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}

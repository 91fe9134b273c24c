package co.valmera.app.ui.common.dynamicscreen

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/**
 * A page the server names: EXTRA_PARAM_ONE its address, EXTRA_PARAM_TWO its title, shown in a web
 * view (EXTRA_PARAM_THREE and EXTRA_PARAM_SOURCE are kept with the intent).
 */
class DynamicScreenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val web = WebView(this)
        setContentView(web)
        title = intent.getStringExtra("EXTRA_PARAM_TWO") ?: ""
        web.settings.javaScriptEnabled = true
        web.webViewClient = WebViewClient()
        intent.getStringExtra("EXTRA_PARAM_ONE")?.let { web.loadUrl(it) } ?: finish()
    }
}

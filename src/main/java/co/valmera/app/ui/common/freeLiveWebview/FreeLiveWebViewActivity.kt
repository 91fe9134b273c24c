package co.valmera.app.ui.common.freeLiveWebview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/** A free live class's page (PARAM_URL) in a web view, with whether the user is the tutor (PARAM_IS_TUTOR). */
class FreeLiveWebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val web = WebView(this)
        setContentView(web)
        web.settings.javaScriptEnabled = true
        web.settings.mediaPlaybackRequiresUserGesture = false
        web.webViewClient = WebViewClient()
        intent.getStringExtra("PARAM_URL")?.let { web.loadUrl(it) } ?: finish()
    }

    companion object {
        fun getIntent(context: Context, url: String, isTutor: Boolean): Intent =
                Intent(context, FreeLiveWebViewActivity::class.java).putExtra("PARAM_URL", url).putExtra("PARAM_IS_TUTOR", isTutor)
    }
}

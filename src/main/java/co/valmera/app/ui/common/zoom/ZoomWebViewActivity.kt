/*
 * Hosts a WebView that loads a page named in the launching intent and lets that page drive the
 * screen through a script bridge registered as "mobile". Bridge calls go to a listener that does
 * its UI work on the main thread: it shows or hides a paste button, opens a link only when a given
 * app package is installed, or leaves the screen. The paste button opens a dialog whose text goes
 * to ZoomViewModel, and a success status closes the activity. Leaving through back always tears
 * the WebView down in releaseWebView.
 */
package co.valmera.app.ui.common.zoom

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.NetworkUtils
import co.valmera.app.utils.SchedulerProvider
import co.valmera.edut.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class ZoomWebViewActivity : BaseActivity() {

    companion object

    private var zoomViewModel: ZoomViewModel? = null
    @Inject
    lateinit var schedulerProvider: SchedulerProvider
    @Inject
    lateinit var dataManager: DataManager
    @Inject
    lateinit var compositeDisposable: CompositeDisposable

    /**
     * On API 21 and 22 the override configuration is dropped, so the activity keeps its base
     * configuration there; every other level passes it to the superclass.
     */
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1) {
            super.applyOverrideConfiguration(overrideConfiguration)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE blocks screenshots and hides the window content from screen recording and
        // the recent-apps preview.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.activity_zoom_web_view)
        setupToolbar()
        // Injection must run before the factory below is built, since the factory reads the
        // lateinit fields and would throw if they were still unset.
        injectDependencies()

        zoomViewModel = ViewModelProviders.of(this, ZoomViewModelFactory(dataManager, compositeDisposable, schedulerProvider)).get(ZoomViewModel::class.java)
        zoomViewModel?.zoomResponse?.observe(this, Observer {
            showToast(it.message)
            // The server message is shown for every response, but the screen closes only when
            // status matches "success" ignoring case, so a "SUCCESS" reply also finishes it.
            if (it.status.equals("success", ignoreCase = true))
                finish()
        })
        zoomViewModel?.zoomError?.observe(this, Observer {
            showToast(it)
        })

        val webView = findViewById<WebView>(co.valmera.app.R.id.web_zoom)
        // Bridge methods are invoked on a WebView background thread, which is why each listener
        // callback wraps its view work in runOnUiThread.
        webView.addJavascriptInterface(ZoomJsInterface(object : ZoomJsListener {
            override fun onFabVisibilityChanged(showFabButton: Boolean) {
                if (showFabButton) {
                    // enable Fab button
                    runOnUiThread {
                        val fabButton = findViewById<FloatingActionButton>(co.valmera.app.R.id.fab_paste_zoom_url)
                        fabButton.visibility = View.VISIBLE
                        // The click listener is set again each time the page asks to show the
                        // button, replacing the previous one.
                        fabButton.setOnClickListener {
                            showZoomLinkDialog()
                        }
                    }
                } else {
                    // disable Fab button
                    runOnUiThread {
                        findViewById<FloatingActionButton>(co.valmera.app.R.id.fab_paste_zoom_url).visibility = View.GONE
                    }
                }
            }

            override fun onZoomLinkOpened(url: String) {
                runOnUiThread {
                    // The link is loaded in this WebView only if the named package is installed;
                    // otherwise the user is told and the screen is left via onBackPressed, which
                    // also destroys the WebView.
                    val isPackageInstalled = ErrorLogger.isPackageInstalled("us.zoom.videomeetings", packageManager)
                    if (isPackageInstalled) {
                        findViewById<WebView>(co.valmera.app.R.id.web_zoom).loadUrl(url)
                    } else {
                        showToast("Please install Zoom App to Go Live")
                        onBackPressed()
                    }
                }
            }

            override fun onBackRequested() {
                runOnUiThread {
                    //finish the activity
                    onBackPressed()
                }
            }
        }), "mobile")

        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)

                //offline case is handled here.
                if (!NetworkUtils.isNetworkConnected(view.context)) {
                    view.visibility = View.INVISIBLE
                    Toast.makeText(view.context, "No internet connection", Toast.LENGTH_SHORT).show()
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Toast.makeText(view.context, error.description.toString(), Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(view.context, "Error Loading!", Toast.LENGTH_SHORT).show()
                    }
                }
            }

            // Always returns true, so the WebView never navigates on its own: http and https links
            // reload in the same view, and any other scheme is handed to an ACTION_VIEW intent,
            // which is skipped without notice when no app can handle it.
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                if (url != null && URLUtil.isNetworkUrl(url)) {
                    view.loadUrl(url)
                } else {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent)
                    }
                }
                return true
            }
        }

        val webSettings = findViewById<WebView>(co.valmera.app.R.id.web_zoom).settings
        // Caching is turned off entirely, so each load fetches fresh content from the network.
        webSettings.setAppCacheEnabled(false)
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        // JavaScript is required for the bridge; windows opened by scripts are allowed without a
        // user gesture.
        webSettings.javaScriptEnabled = true
        webSettings.setSupportZoom(true)
        webSettings.javaScriptCanOpenWindowsAutomatically = true

        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.allowFileSchemeCookies()

        // Third-party cookies are off by default from API 21, so they are allowed explicitly for
        // this view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(findViewById(co.valmera.app.R.id.web_zoom), true)
        }

        // API 19 and up renders in hardware; API 11 to 18 falls back to software, so a device on
        // API 16 gets LAYER_TYPE_SOFTWARE; below 11 nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            findViewById<WebView>(co.valmera.app.R.id.web_zoom).setLayerType(View.LAYER_TYPE_HARDWARE, null)
        } else if (Build.VERSION.SDK_INT in 11..18) {
            findViewById<WebView>(co.valmera.app.R.id.web_zoom).setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
        // An absent PARAM_ZOOM_URL extra loads an empty string instead of throwing.
        findViewById<WebView>(co.valmera.app.R.id.web_zoom).loadUrl(intent.getStringExtra("PARAM_ZOOM_URL") ?: "")
    }

    /**
     * No BaseViewModel is given to the base activity; this screen's state lives in zoomViewModel
     * instead.
     */
    override fun getViewModel(): BaseViewModel? = null

    private fun injectDependencies() {
        val activityComponent = getActivityComponent()
        activityComponent.inject(this)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Zoom Live"
        supportActionBar?.setHomeButtonEnabled(true)
    }

    /**
     * Clears history and navigates to a blank page before pausing and destroying, so the loaded
     * page is unloaded before the view is freed; the WebView must not be used after this call.
     */
    private fun releaseWebView() {
        val webView = findViewById<WebView>(co.valmera.app.R.id.web_zoom)
        webView.clearHistory()
        webView.clearCache(false)
        webView.loadUrl("about:blank")
        webView.onPause()
        webView.removeAllViews()
        webView.destroyDrawingCache()
        webView.destroy()
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up navigation goes through onBackPressed so it also releases the WebView; the superclass
        // result is still returned.
        if (item.itemId == android.R.id.home)
            onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    private fun showZoomLinkDialog() {
        val builder = AlertDialog.Builder(this)
        val resultBox = EditText(this)
        resultBox.gravity = Gravity.CENTER
        resultBox.hint = "Paste url here"
        resultBox.setTextColor(ContextCompat.getColor(this, R.color.black))
        builder.setTitle("Zoom Live Link")
        builder.setView(resultBox)
        // The dialog can be closed only with Save or Cancel, not by tapping outside or pressing
        // back.
        builder.setCancelable(false)

        builder.setPositiveButton("Save") { _, _ ->
            val newLink = resultBox.text.toString()
            // Whitespace-only input is rejected; otherwise the trimmed text is sent, so "  abc  "
            // is saved as "abc".
            if (!TextUtils.isEmpty(newLink.trim())) {
                zoomViewModel?.saveZoomUrl(newLink.trim())
            } else {
                showToast("Please enter valid link")
            }
        }

        builder.setNegativeButton("Cancel") { dialog, _ ->
            dialog.dismiss()
        }

        builder.show()

    }

    /**
     * The superclass handles navigation first, then the WebView is torn down and the activity
     * finished.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        releaseWebView()
    }

    /**
     * Exposed to page scripts under the name "mobile"; only the annotated methods can be called
     * from JavaScript.
     */
    class ZoomJsInterface(
            private val listener:ZoomJsListener
    ) {
        @JavascriptInterface
        fun openZoomLink(urlToLoad: String) {
            listener.onZoomLinkOpened(urlToLoad)
        }

        @JavascriptInterface
        fun clickBackPressed() {
            listener.onBackRequested()
        }

        @JavascriptInterface
        fun showFabButton(isEnable: String) {
            // Only "0", after trimming, hides the button; any other value, including an empty one,
            // shows it, so " 0 " hides and "1" shows.
            if (isEnable.trim().equals("0", ignoreCase = true)) {
                listener.onFabVisibilityChanged(false)
            } else {
                listener.onFabVisibilityChanged(true)
            }
        }
    }

    /**
     * Receives bridge calls on a non-UI thread, so implementations must switch threads before
     * touching views.
     */
    interface ZoomJsListener {
        fun onZoomLinkOpened(url: String)
        fun onBackRequested()
        fun onFabVisibilityChanged(isVisible: Boolean)
    }

}

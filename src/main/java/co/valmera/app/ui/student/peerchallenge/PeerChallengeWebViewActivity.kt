/*
 * Shows a peer-challenge web page in a secure WebView and carries out what the page asks for
 * through a JavaScript object named "mobile". The address comes from the PARAM_URL extra, or, for
 * a VIEW deep link, from a Base64 path segment. onCreate checks for a restart, builds the view
 * model, resolves the address and title, and then calls setupWebView. setupWebView wires the
 * LiveData observers, cookies, clients and bridge before loading the page. A bridge call such as
 * attemptTestCallback goes to the view model, and its LiveData result leads to handleTestLink,
 * which opens the test screen. When that screen returns, onActivityResult or onResume closes this
 * one with the same result code.
 */
package co.valmera.app.ui.student.peerchallenge

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import co.valmera.app.data.DataManager
import co.valmera.app.data.analytics.AnalyticsManager
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.peerchallenge.BatchDetailModel
import co.valmera.app.data.model.student.TestLinkModel
import co.valmera.app.data.network.NetworkClientsProvider
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.student.cms.instructions.InstructionsActivity
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity
import co.valmera.app.ui.student.testdetails.givetest.WebTestActivity
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.NetworkUtils
import co.valmera.app.utils.ShareUtils
import co.valmera.app.utils.SchedulerProvider
import co.valmera.edut.R

import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_peer_challenge_web_view.*

import javax.inject.Inject

class PeerChallengeWebViewActivity : BaseActivity() {

    companion object

    @Inject
    lateinit var schedulerProvider: SchedulerProvider
    @Inject
    lateinit var compositeDisposable: CompositeDisposable
    @Inject
    lateinit var dataManager: DataManager

    private var viewModel: PeerChallengeViewModel? = null
    private var url: String? = null
    private var progressBar: ProgressBar? = null
    var testName: String? = null
        private set

    override fun getViewModel(): BaseViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the window out of screenshots and the recent-apps preview.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.activity_peer_challenge_web_view)
        progressBar = findViewById(R.id.pbPeerChallenge)
        // The injected lateinit fields are first used when the view model is built, and reading
        // one before injection throws UninitializedPropertyAccessException.
        injectDependencies()

        // Returning here skips all setup, so viewModel stays null and no page is loaded.
        if (needsRestart()) {
            restartApp()
            return
        }

        // The factory passes the injected dependencies in, and the provider keeps the same
        // instance across configuration changes.
        viewModel = ViewModelProviders.of(this, PeerChallengeViewModelFactory(dataManager, compositeDisposable, schedulerProvider)).get(PeerChallengeViewModel::class.java)

        val action = intent.action

        // For a VIEW intent when logged out, or when decoding fails, no PARAM_URL is added, and
        // url falls back to "". The missing-URL check only covers intents that are not VIEW.
        if (action != null && intent.action == Intent.ACTION_VIEW) {
            if (viewModel?.isLoggedIn() == true) {
                try {
                    val uri = intent.data
                    val pathSegments = uri!!.pathSegments
                    // For a path like /x/y/<base64 address>/<title>, segment 2 is decoded into the
                    // address and the optional segment 3 becomes the title.
                    if (pathSegments.size > 2) {
                        val data = android.util.Base64.decode(pathSegments[2], android.util.Base64.DEFAULT)
                        var decodedOutput = String(data, Charsets.UTF_8)
                        // The {hash} placeholder is filled with the current token only when the
                        // decoded address is on the API host; otherwise it stays as written.
                        if (decodedOutput.contains("{hash}") && isAppHost(decodedOutput)) {
                            decodedOutput = decodedOutput.replace("{hash}", viewModel?.getToken()
                                    ?: "")
                        }
                        intent.putExtra("PARAM_URL", decodedOutput)
                        if (pathSegments.size > 3) {
                            intent.putExtra("PARAM_TITLE", pathSegments[3])
                        }
                    }
                } catch (e: Exception) {
                    // A null URI (through !!) or invalid Base64 lands here, and the screen goes on
                    // with whatever extras it already has.
                    e.printStackTrace()
                }
            }
        } else if (!intent.hasExtra("PARAM_URL")) {
            showToast("Error loading data!!")
            finish()
            return
        }

        val title = intent.getStringExtra("PARAM_TITLE")
                ?: getString(R.string.app_name)

        url = intent.getStringExtra("PARAM_URL")
                ?: ""

        testName = intent.getStringExtra("PARAM_TEST_NAME")
                ?: ""

        setupToolbar(title)

        // The web view setup reads the url field, so it must run after url has been assigned.
        setupWebView()
    }

    private fun injectDependencies() {
        getActivityComponent().inject(this)
    }

    private fun setupToolbar(title: String) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.title = title
        actionBar?.setHomeButtonEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupWebView() {
        // These observers follow the activity lifecycle, so results that arrive while the activity
        // is stopped are delivered when it starts again.
        viewModel?.testLinkLiveData?.observe(this, Observer { testLinkModel ->
            handleTestLink(testLinkModel)
        })

        viewModel?.testLinkErrorLiveData?.observe(this, Observer { message ->
            showToast(if (message.isNullOrEmpty()) "Error loading data!!" else message)
        })

        // goBack ignores the value, so both a new token and the empty failure string close the
        // screen.
        viewModel?.tokenLiveData?.observe(this, Observer {
            goBack(it)
        })

        wvPeerChallenge.settings.javaScriptEnabled = true

        // The CookieManager is a process-wide singleton, so these settings apply to every WebView
        // in the app.
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        CookieManager.allowFileSchemeCookies()
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(wvPeerChallenge, true)
        }
        wvPeerChallenge.webViewClient = PeerWebViewClient(progressBar)
        wvPeerChallenge.webChromeClient = ConsoleChromeClient()
        // Screens opened from inside the app always get the bridge. A deep-linked page gets it
        // only when its address is on the API host.
        if (intent.action != Intent.ACTION_VIEW || isAppHost(url)) {
            wvPeerChallenge.addJavascriptInterface(JsBridge(viewModel, this, dataManager.organizationId, object : OnBackListener {
                override fun onBackRequested() {
                    // JavascriptInterface methods run on a WebView background thread, so
                    // navigation has to be posted to the UI thread.
                    runOnUiThread {
                        navigateBack()
                    }
                }
            }), "mobile")
        }
        // On KitKat and later, the version check below replaces this with a hardware layer,
        // because the last setLayerType call wins.
        wvPeerChallenge.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null)
        wvPeerChallenge.settings.javaScriptCanOpenWindowsAutomatically = true

        val webSettings = wvPeerChallenge.settings
        webSettings.setAppCacheEnabled(false)

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // With this setting an HTTPS page will not load HTTP subresources.
            wvPeerChallenge.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            wvPeerChallenge.setLayerType(WebView.LAYER_TYPE_HARDWARE, null)
        } else if (android.os.Build.VERSION.SDK_INT in android.os.Build.VERSION_CODES.HONEYCOMB..android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            wvPeerChallenge.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null)
        }

        wvPeerChallenge.loadUrl(url ?: "")
    }

    /** A link's address gets the session token and the page's bridge only on the app's own API host. */
    private fun isAppHost(address: String?) =
            Uri.parse(address ?: "").host.equals(NetworkClientsProvider().getRetrofit().baseUrl().host, true)

    private fun handleTestLink(testLinkModel: TestLinkModel) {
        val testLink = testLinkModel.testLink
        // Setting this flag makes onResume close this screen when the launched screen returns. A
        // PRO_PROFS test opens WebTestActivity. A non-null isNative other than YES opens the CMS
        // web view. Anything else, including a null isNative, opens InstructionsActivity and
        // finishes at once.
        finishOnResume = true

        if (testLink.onlineTestType == AppConstants.OnlineTestType.PRO_PROFS.value) {
            val testBaseModel = TestBaseModel()
            testBaseModel.testName = testName

            val intent = Intent(this, WebTestActivity::class.java)
                    .putExtra("PARAM_TEST", testBaseModel)
                    .putExtra("PARAM_URL", testLink.url)

            startActivityForResult(intent, 1324)
        } else if (testLink.isNative != null && testLink.isNative != AppConstants.YesNo.YES.value) {
            startActivityForResult(Intent(this, CMSWebviewActivity::class.java).putExtra("PARAM_CMS_URL", testLink.url), 101)
        } else {
            startActivity(Intent(this, InstructionsActivity::class.java).putExtra("PARAM_TEST_ID", testLink.testId)
                    .putExtra("PARAM_CMS_ACT", testLink.cmsAccessToken))
            finish()
        }
    }

    /**
     * Any request code or result from either launched screen closes this one with the same result
     * code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        setResult(2333)
        finish()
    }

    override fun onResume() {
        super.onResume()
        // This check repeats on every resume, not only on creation.
        if (needsRestart()) {
            restartApp()
        } else {
            resetRestart()
        }
        // This is true only after handleTestLink has launched another screen.
        if (finishOnResume) {
            onBackPressed()
        }
    }

    var finishOnResume = false

    override fun onBackPressed() {
        // The result has to be set before super finishes the activity, or the caller will not
        // receive it.
        setResult(2333)
        super.onBackPressed()
        finish()
    }

    private class ConsoleChromeClient : WebChromeClient() {
        /**
         * The page's console.log and console.error output goes to the debug log under the tag
         * "MSG".
         */
        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            // Call java script console.log or console.error, the text will be printed here
            Log.d("MSG", consoleMessage.message())
            return super.onConsoleMessage(consoleMessage)
        }
    }

    private fun goBack(message: String?) {
        onBackPressed()
    }

    private fun navigateBack() {
        onBackPressed()
    }

    interface OnBackListener {
        fun onBackRequested()
    }

    class JsBridge(private val viewModel: PeerChallengeViewModel?, private val context: Context,
                   private val orgId: Int, private val listener: OnBackListener) {

        @JavascriptInterface
        fun attemptTestCallback(message: String) {
            // The JSON is parsed into BatchDetailModel, and only its batchTestId is passed on.
            val batchDetailModel = Gson().fromJson(message, BatchDetailModel::class.java)
            viewModel?.fetchTestLink(batchDetailModel.batchTestId)
        }

        @JavascriptInterface
        fun onShareWhatsapp(message: String) {
            val deeplinkModel = Gson().fromJson(message, DeeplinkModel::class.java)
            // Only the paramOne field of the parsed model is handed to the share utility.
            ShareUtils.getInstance().shareMessage(deeplinkModel.paramOne, context)
        }

        @JavascriptInterface
        fun clevertapEventsFire(message: String) {
            try {
                // Gson turns JSON numbers in an untyped map into Double, so {"score":3} arrives as
                // 3.0. Parse or send errors are printed and then dropped.
                val messageMap = Gson().fromJson(message, HashMap::class.java) as HashMap<String, Any>
                AnalyticsManager.sendEvents(messageMap, context)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @JavascriptInterface
        fun backButtonPressed() {
            listener.onBackRequested()
        }

        @JavascriptInterface
        fun getRefreshAccessToken() {
            // orgId is the value read from the data manager when the bridge was created, not when
            // the page calls this.
            viewModel?.refreshAccessToken(orgId)
        }
    }

    /**
     * Shows the progress bar while a page loads and hides it when loading finishes.
     */
    class PeerWebViewClient(private val progressBar: ProgressBar?) : WebViewClient() {

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            progressBar?.visibility = View.GONE
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            progressBar?.visibility = View.VISIBLE
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {

            super.onReceivedError(view, request, error)

            // When offline, the web view is hidden and a short toast is shown. When online, the
            // error description is shown on M and later, where this callback also fires for failed
            // subresources.
            if (!NetworkUtils.isNetworkConnected(view.context)) {
                view.visibility = View.INVISIBLE
                Toast.makeText(view.context, "No internet connection", Toast.LENGTH_SHORT).show()
            } else {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    Toast.makeText(view.context, error.description.toString(), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(view.context, "Error Loading!", Toast.LENGTH_SHORT).show()
                }
            }
        }

        /**
         * Returning true after loadUrl keeps every navigation inside this WebView instead of
         * handing it to another app.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }
    }
}

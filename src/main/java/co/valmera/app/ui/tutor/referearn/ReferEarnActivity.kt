/*
 * Fetches the referral card with a GraphQL query that carries the stored access token. The request
 * runs on the io scheduler and the card is shown on the main thread, in the shared router-list
 * layout. That layout's list is hidden, so only its header text and action button are used. A
 * loaded card fills the header and turns the button into a share action for the card's shareText.
 * Errors show in a toast, and onDestroy disposes the single subscription.
 */
package co.valmera.app.ui.tutor.referearn

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import co.valmera.app.ValmeraApplication
import co.valmera.edut.R
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** The referral card (fetchReferCard), its text shared with the share button. */
class ReferEarnActivity : AppCompatActivity() {

    /**
     * Resolved on first use in onCreate, because the activity's application is not yet set while
     * its fields are initialised.
     */
    private val dataManager by lazy { (application as ValmeraApplication).appComponent.dataManager() }
    private val disposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_router_list)
        setTitle(R.string.router_refer_earn)
        findViewById<ListView>(R.id.lvRouterItems).visibility = View.GONE
        val body = JsonObject()
        // The backslash stops Kotlin from templating $token, so the server receives the GraphQL
        // variable name; the next line adds its value under "variables".
        body.addProperty("query", "query(\$token: String!) { referCard(token: \$token) { title description shareText } }")
        body.add("variables", JsonObject().apply { addProperty("token", dataManager.accessToken) })
        disposable.add(dataManager.fetchReferCard(body, "referCard")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ model ->
                    val card = model.data?.referCard ?: return@subscribe
                    findViewById<TextView>(R.id.tvRouterHeader).text = "${card.title}\n\n${card.description}"
                    val share = findViewById<Button>(R.id.btnRouterAction)
                    share.visibility = View.VISIBLE
                    share.setText(R.string.router_share)
                    share.setOnClickListener {
                        // The chooser offers every app that accepts a plain-text ACTION_SEND, and
                        // its title reuses the button's label.
                        startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain")
                                .putExtra(Intent.EXTRA_TEXT, card.shareText), getString(R.string.router_share)))
                    }
                }, { Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show() }))
    }

    override fun onDestroy() {
        // Disposing first stops a late response from reaching the views of a destroyed activity.
        disposable.dispose()
        super.onDestroy()
    }
}

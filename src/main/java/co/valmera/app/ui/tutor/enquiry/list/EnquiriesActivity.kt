/*
 * Shows two screens from one activity. Without PARAM_ENQUIRY_ID, it lists enquiries and shows an
 * add button. Tapping an enquiry starts a new instance of this activity carrying that enquiry's
 * id, which then shows the enquiry's history instead. The list reloads in onResume, so an enquiry
 * added in AddEnquiryActivity appears on return, while the history loads once in onCreate.
 * Requests share one CompositeDisposable disposed in onDestroy.
 */
package co.valmera.app.ui.tutor.enquiry.list

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.tutor.enquiry.create.AddEnquiryActivity
import co.valmera.edut.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The institute's enquiries, with a button to add one; an enquiry (PARAM_ENQUIRY_ID) opens here
 * with its history.
 */
class EnquiriesActivity : AppCompatActivity() {

    private val dataManager by lazy { (application as ValmeraApplication).appComponent.dataManager() }
    private val disposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_router_list)
        setTitle(R.string.router_enquiries)
        // The id travels as a string extra and is parsed here; a number that does not parse gives
        // null.
        val enquiryId = intent.getStringExtra("PARAM_ENQUIRY_ID")?.toIntOrNull()
        if (enquiryId != null) showHistory(enquiryId) else {
            val add = findViewById<Button>(R.id.btnRouterAction)
            add.visibility = View.VISIBLE
            add.setText(R.string.router_add_enquiry)
            add.setOnClickListener { startActivity(Intent(this, AddEnquiryActivity::class.java)) }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, including the first start, which is why onCreate
        // does not load the list itself.
        if (!intent.hasExtra("PARAM_ENQUIRY_ID")) showEnquiries()
    }

    private fun showEnquiries() {
        // The Total header counts the items in this response.
        disposable.add(dataManager.getEnquiries(dataManager.accessToken, 50, 0, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ model ->
                    findViewById<TextView>(R.id.tvRouterHeader).text = "Total (${model.data.size})"
                    val list = findViewById<ListView>(R.id.lvRouterItems)
                    list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
                            model.data.map { "${it.name} · ${it.mobile ?: ""}\n${it.subject ?: ""} · ${it.source ?: ""}" })
                    // Reads the model of the response that built these rows, so a tapped position
                    // always matches its row.
                    list.setOnItemClickListener { _, _, position, _ ->
                        startActivity(Intent(this, EnquiriesActivity::class.java).putExtra("PARAM_ENQUIRY_ID", model.data[position].id.toString()))
                    }
                }, { error(it) }))
    }

    private fun showHistory(enquiryId: Int) {
        // Each history row shows createdAt, blank when null, before the message.
        disposable.add(dataManager.getEnquiryHistory(dataManager.accessToken, enquiryId, 50, 0, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ model ->
                    findViewById<ListView>(R.id.lvRouterItems).adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
                            model.data.map { "${it.createdAt ?: ""}  ${it.message}" })
                }, { error(it) }))
    }

    private fun error(e: Throwable) = Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()

    override fun onDestroy() {
        disposable.dispose()
        super.onDestroy()
    }
}

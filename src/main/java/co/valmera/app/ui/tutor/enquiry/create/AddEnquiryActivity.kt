/*
 * Fills two spinners with the server's enquiry sources and subjects when the screen opens. On
 * save, it sends the name, mobile and the names of the selected source and subject to
 * createEnquiry, and closes on success. The two list requests run independently, so either spinner
 * may fill first, or stay empty if its request fails. The sources and subjects lists line up by
 * index with their spinner's rows, which is how save finds the picked item. All requests share one
 * CompositeDisposable, disposed in onDestroy.
 */
package co.valmera.app.ui.tutor.enquiry.create

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.enquiry.GetTutorResponse
import co.valmera.edut.R
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** A new enquiry: name, mobile, and its source and subject from the server's lists (createEnquiry). */
class AddEnquiryActivity : AppCompatActivity() {

    private val dataManager by lazy { (application as ValmeraApplication).appComponent.dataManager() }
    private val disposable = CompositeDisposable()
    /**
     * Replaced wholesale by the response; its order is the spinner adapter's order, which save
     * relies on.
     */
    private var sources = ArrayList<GetTutorResponse.Item>()
    private var subjects = ArrayList<GetTutorResponse.Item>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_enquiry)
        setTitle(R.string.router_add_enquiry)
        disposable.add(dataManager.getEnquirySources(dataManager.accessToken)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ sources = it.data; fill(R.id.spEnquirySource, sources) }, { error(it) }))
        disposable.add(dataManager.getEnquirySubjects(dataManager.accessToken)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ subjects = it.data; fill(R.id.spEnquirySubject, subjects) }, { error(it) }))
        findViewById<android.view.View>(R.id.btnSaveEnquiry).setOnClickListener { save() }
    }

    private fun fill(spinner: Int, items: List<GetTutorResponse.Item>) {
        // The spinner shows names only; its selected position is the only link back to the item.
        findViewById<Spinner>(spinner).adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, items.map { it.name })
    }

    private fun save() {
        val name = findViewById<EditText>(R.id.etEnquiryName).text.toString().trim()
        val mobile = findViewById<EditText>(R.id.etEnquiryMobile).text.toString().trim()
        // Both fields are trimmed first, so whitespace-only input counts as empty.
        if (name.isEmpty() || mobile.isEmpty()) {
            Toast.makeText(this, R.string.router_enquiry_name_required, Toast.LENGTH_SHORT).show()
            return
        }
        val body = JsonObject()
        body.addProperty("name", name)
        body.addProperty("mobile", mobile)
        // For an empty or not yet filled spinner selectedItemPosition is INVALID_POSITION (-1);
        // getOrNull then yields null and the property is left out of the body.
        sources.getOrNull(findViewById<Spinner>(R.id.spEnquirySource).selectedItemPosition)?.let { body.addProperty("source", it.name) }
        subjects.getOrNull(findViewById<Spinner>(R.id.spEnquirySubject).selectedItemPosition)?.let { body.addProperty("subject", it.name) }
        // The activity finishes only on success; on error the form stays filled for another try.
        disposable.add(dataManager.createEnquiry(dataManager.accessToken, body, null)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ finish() }, { error(it) }))
    }

    private fun error(e: Throwable) = Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()

    override fun onDestroy() {
        disposable.dispose()
        super.onDestroy()
    }
}

/*
 * Lets a parent search students by text and link one. search posts the trimmed text, lists each
 * result as name, mobile and a linked mark, and makes only unlinked rows tappable. link posts the
 * student id and, on success, runs the same search again so the row now shows as linked. Errors
 * from either call appear as a short toast.
 */
package co.valmera.app.ui.parent.linkstudent

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import co.valmera.app.ValmeraApplication
import co.valmera.edut.R
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** A parent searches a student by name or mobile and links the one tapped (updateStudentParent). */
class SearchStudentActivity : AppCompatActivity() {

    private val dataManager by lazy { (application as ValmeraApplication).appComponent.dataManager() }
    private val disposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_router_list)
        setTitle(R.string.router_link_student)
        findViewById<View>(R.id.llRouterSearch).visibility = View.VISIBLE
        findViewById<View>(R.id.btnRouterSearch).setOnClickListener { search() }
    }

    private fun search() {
        val body = JsonObject()
        // The trimmed text is sent even when it is empty; no minimum length is checked here.
        body.addProperty("search", findViewById<EditText>(R.id.etRouterSearch).text.toString().trim())
        disposable.add(dataManager.searchStudent(dataManager.accessToken, body)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ model ->
                    val list = findViewById<ListView>(R.id.lvRouterItems)
                    // An isLinked of 1 means linked, and a null mobile shows as empty text; an
                    // unlinked student named A with no mobile reads "A · ".
                    list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, model.data.map {
                        "${it.name} · ${it.mobile ?: ""}" + if (it.isLinked == 1) " · " + getString(R.string.router_linked) else ""
                    })
                    // The listener captures this response's model, so positions match the rows
                    // just drawn; taps on linked rows do nothing.
                    list.setOnItemClickListener { _, _, position, _ -> if (model.data[position].isLinked != 1) link(model.data[position].id) }
                }, { error(it) }))
    }

    private fun link(studentId: Int) {
        val body = JsonObject()
        body.addProperty("studentId", studentId)
        disposable.add(dataManager.updateStudentParent(dataManager.accessToken, body)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ search() }, { error(it) }))
    }

    private fun error(e: Throwable) = Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()

    override fun onDestroy() {
        // Disposing keeps a late search or link result from touching the destroyed activity.
        disposable.dispose()
        super.onDestroy()
    }
}

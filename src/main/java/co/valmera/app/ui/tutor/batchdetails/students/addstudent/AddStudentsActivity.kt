package co.valmera.app.ui.tutor.batchdetails.students.addstudent

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.contact.ContactModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.common.utils.adapter.TextRowAdapter
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.addfromcontacts.AddStudentFromContactsActivity
import co.valmera.edut.R
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Adds students (name and mobile, typed or picked from contacts) to the batch PARAM_BATCH_CODE; the
 * ones added go back to the batch page (param_added_students).
 */
class AddStudentsActivity : BaseActivity() {

    lateinit var presenter: BasePresenter<AddStudentsActivity>
    private val students = ArrayList<ContactModel>()
    private val rows = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_students)
        component.inject(this)
        presenter.onAttach(this)
        findViewById<RecyclerView>(R.id.rv_students).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = TextRowAdapter(rows)
        }
        findViewById<android.view.View>(R.id.btn_add_row).setOnClickListener {
            val name = findViewById<EditText>(R.id.et_name)
            val mobile = findViewById<EditText>(R.id.et_mobile)
            if (name.text.isBlank() || mobile.text.length < 10) {
                showToast(getString(R.string.batch2_name_and_mobile))
            } else {
                addStudents(listOf(ContactModel().apply { this.name = name.text.toString().trim(); this.mobile = mobile.text.toString().trim() }))
                name.setText("")
                mobile.setText("")
            }
        }
        findViewById<android.view.View>(R.id.btn_from_contacts).setOnClickListener {
            startActivityForResult(Intent(this, AddStudentFromContactsActivity::class.java), REQUEST_CONTACTS)
        }
        findViewById<android.view.View>(R.id.btn_save).setOnClickListener { save() }
    }

    private fun addStudents(picked: List<ContactModel>) {
        students.addAll(picked)
        rows.clear()
        students.forEach { rows.add("${it.name} · ${it.mobile}") }
        findViewById<RecyclerView>(R.id.rv_students).adapter?.notifyDataSetChanged()
    }

    private fun save() {
        if (students.isEmpty()) return
        val list = JsonArray()
        students.forEach { list.add(JsonObject().apply { addProperty("name", it.name); addProperty("mobile", it.mobile) }) }
        val body = JsonObject().apply { add("students", list); addProperty("addType", intent.getIntExtra("param_add_type", 0)) }
        val dataManager = presenter.dataManager
        presenter.compositeDisposable.add(dataManager.addStudentsToBatch(dataManager.accessToken, intent.getStringExtra("PARAM_BATCH_CODE"), body)
            .subscribeOn(presenter.schedulerProvider.io())
            .observeOn(presenter.schedulerProvider.ui())
            .subscribe({ answer ->
                val failed = answer.data?.failed ?: ArrayList()
                setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra("param_added_students",
                    ArrayList(students.filter { it.mobile !in failed })))
                finish()
            }, { onError(it.message) }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CONTACTS && resultCode == Activity.RESULT_OK) {
            addStudents(data?.getParcelableArrayListExtra<ContactModel>("param_contacts") ?: ArrayList())
        }
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    companion object {
        private const val REQUEST_CONTACTS = 41
    }
}

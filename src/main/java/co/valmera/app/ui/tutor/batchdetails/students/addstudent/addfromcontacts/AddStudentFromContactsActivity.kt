package co.valmera.app.ui.tutor.batchdetails.students.addstudent.addfromcontacts

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.ContactsContract
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import co.valmera.app.data.model.contact.ContactModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.edut.R
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Picks people from the phone's contacts. With PARAM_ADD_FACULTY they are added as faculties of the
 * course param_course_id; otherwise the picked contacts go back to the caller (param_contacts).
 */
class AddStudentFromContactsActivity : BaseActivity() {

    private val contacts = ArrayList<ContactModel>()
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_student_from_contacts)
        supportActionBar?.title = getString(R.string.add_from_contacts)
        findViewById<ListView>(R.id.lv_contacts).choiceMode = ListView.CHOICE_MODE_MULTIPLE
        findViewById<Button>(R.id.btn_add_contacts).setOnClickListener { onAddClick() }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadContacts()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_CONTACTS), 1)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) loadContacts() else finish()
    }

    private fun loadContacts() {
        contacts.clear()
        contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER),
            null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
        )?.use {
            while (it.moveToNext()) {
                contacts.add(ContactModel().apply { name = it.getString(0); mobile = it.getString(1) })
            }
        }
        findViewById<ListView>(R.id.lv_contacts).adapter = ArrayAdapter(
            this, android.R.layout.simple_list_item_multiple_choice, contacts.map { "${it.name}\n${it.mobile}" })
    }

    private fun picked(): ArrayList<ContactModel> {
        val checked = findViewById<ListView>(R.id.lv_contacts).checkedItemPositions
        return ArrayList(contacts.filterIndexed { i, _ -> checked.get(i) })
    }

    private fun onAddClick() {
        val picked = picked()
        if (picked.isEmpty()) {
            showMessage(getString(R.string.select_contacts))
            return
        }
        if (!intent.getBooleanExtra("PARAM_ADD_FACULTY", false)) {
            setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra("param_contacts", picked))
            finish()
            return
        }
        val dataManager = (application as co.valmera.app.ValmeraApplication).appComponent.dataManager()
        val faculties = JsonArray()
        picked.forEach { faculties.add(JsonObject().apply { addProperty("name", it.name); addProperty("mobile", it.mobile) }) }
        showLoading()
        disposables.add(
            dataManager.addFacultyCoowners(dataManager.accessToken, intent.getIntExtra("param_course_id", -1),
                JsonObject().apply { add("faculties", faculties) })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideLoading()
                    showMessage(it.message)
                    setResult(Activity.RESULT_OK)
                    finish()
                }, {
                    hideLoading()
                    onError(it.localizedMessage)
                })
        )
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}

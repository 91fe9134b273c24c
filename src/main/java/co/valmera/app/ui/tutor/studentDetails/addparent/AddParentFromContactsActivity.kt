/*
 * Lists every phone number in the device contacts, sorted by display name. The tapped one goes
 * back to the caller as "name" and "number" extras with RESULT_OK. Contacts are read only once
 * READ_CONTACTS is granted: either at onCreate or after the permission request, whose outcome
 * arrives in onPermissionResult. The layout's add button becomes a Cancel that finishes with no
 * result.
 */
package co.valmera.app.ui.tutor.studentDetails.addparent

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
import co.valmera.app.ui.base.BaseActivity
import co.valmera.edut.R

/**
 * Picks a student's parent from the phone's contacts: a tap on a contact returns its "name" and
 * "number" to the caller.
 */
class AddParentFromContactsActivity : BaseActivity() {

    /**
     * One pair per phone row, so a contact with two numbers appears twice; the order matches the
     * list, so a tap's position maps straight to its pair.
     */
    private val contacts = ArrayList<Pair<String, String>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_student_from_contacts)
        supportActionBar?.title = getString(R.string.add_from_contacts)
        findViewById<Button>(R.id.btn_add_contacts).setOnClickListener { finish() }
        findViewById<Button>(R.id.btn_add_contacts).setText(R.string.cancel)
        findViewById<ListView>(R.id.lv_contacts).setOnItemClickListener { _, _, position, _ ->
            val (name, number) = contacts[position]
            setResult(Activity.RESULT_OK, Intent().putExtra("name", name).putExtra("number", number))
            finish()
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadContacts()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_CONTACTS), 1)
        }
    }

    override fun onPermissionResult(requestCode: Int, isGranted: Boolean) {
        // A refusal closes the picker without setResult, so the caller receives RESULT_CANCELED.
        if (isGranted) loadContacts() else finish()
    }

    private fun loadContacts() {
        // Cleared first, so loading a second time does not duplicate rows.
        contacts.clear()
        // A null cursor leaves the list empty, and use closes the cursor once it has been read.
        contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER),
            null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
        )?.use {
            // Column indexes follow the projection order (0 name, 1 number); a missing value
            // becomes "".
            while (it.moveToNext()) contacts.add(Pair(it.getString(0) ?: "", it.getString(1) ?: ""))
        }
        findViewById<ListView>(R.id.lv_contacts).adapter =
            ArrayAdapter(this, android.R.layout.simple_list_item_1, contacts.map { "${it.first}\n${it.second}" })
    }
}

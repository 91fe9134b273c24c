/*
 * Opens the system picker over phone numbers and, when a number comes back, reads its display name
 * and number and returns them to the caller as PARAM_NAME and PARAM_MOBILE. The activity finishes
 * as soon as the picker answers, whatever the answer is.
 */
package co.valmera.app.ui.common.pickcontact

import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import androidx.appcompat.app.AppCompatActivity

/**
 * Picks a contact from the phone's contacts and returns its name and number (PARAM_NAME,
 * PARAM_MOBILE) to the caller.
 */
class PickContactActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The picker opens only on first creation. After recreation it is already running, and its
        // result still arrives in onActivityResult.
        if (savedInstanceState == null) {
            startActivityForResult(Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), REQUEST_CONTACT)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled pick, another request code, a missing URI or an empty cursor sets no result,
        // so the caller gets RESULT_CANCELED with no data.
        if (requestCode == REQUEST_CONTACT && resultCode == RESULT_OK && uri != null) {
            contentResolver.query(uri, arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER), null, null, null)?.use {
                if (it.moveToFirst()) {
                    setResult(RESULT_OK, Intent().putExtra("PARAM_NAME", it.getString(0)).putExtra("PARAM_MOBILE", it.getString(1)))
                }
            }
        }
        finish()
    }

    companion object {
        private const val REQUEST_CONTACT = 7
    }
}

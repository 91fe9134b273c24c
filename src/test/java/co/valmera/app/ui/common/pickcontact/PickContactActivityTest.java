/*
 * Checks the contact picker's round trip. The activity starts an ACTION_PICK for result at launch,
 * and the test answers it with one contact's uri. The activity then reads the name and number from
 * the cursor registered for that uri and returns them as PARAM_NAME and PARAM_MOBILE with
 * RESULT_OK.
 */
package co.valmera.app.ui.common.pickcontact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import co.valmera.app.testing.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PickContactActivityTest extends AppTest {

    @Test
    public void returnsThePickedContact() {
        Uri contact = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "5");
        // The fake cursor is registered for the exact uri the result carries, so the activity's
        // query on that uri gets it.
        shadowOf(app().getContentResolver()).setCursor(contact, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                // Returning true makes the cursor look as if it has one row to read.
                return true;
            }

            // close is overridden as a no-op so the activity can close the cursor when it is done.
            @Override
            public void close() {
            }

            @Override
            public String getString(int column) {
                // Column 0 gives the name and any other column gives the number, so the result
                // does not depend on the exact index the activity reads the number from.
                return column == 0 ? "Lata Singh" : "+91 98450 00005";
            }
        });
        // UTIL_CONTACTS
        PickContactActivity pick = Robolectric.buildActivity(PickContactActivity.class, new Intent(app(), PickContactActivity.class)).setup().get();
        ShadowActivity.IntentForResult contacts = shadowOf(pick).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, contacts.intent.getAction());
        // receiveResult hands the picked uri to the activity's result callback, as a returning
        // picker would.
        shadowOf(pick).receiveResult(contacts.intent, Activity.RESULT_OK, new Intent().setData(contact));

        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals("Lata Singh", shadowOf(pick).getResultIntent().getStringExtra("PARAM_NAME"));
        assertEquals("+91 98450 00005", shadowOf(pick).getResultIntent().getStringExtra("PARAM_MOBILE"));
    }
}

/*
 * Walks the tutor's enquiry screens under Robolectric and checks how they work together. The list
 * screen starts the add screen, and the add screen finishes after a save. Resuming the list then
 * shows the new row, and tapping that row opens another list screen holding its history. A second
 * test checks that an enquiry with no mobile number is refused on the device and never reaches the
 * server.
 */
package co.valmera.app.ui.tutor.enquiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.tutor.enquiry.create.AddEnquiryActivity;
import co.valmera.app.ui.tutor.enquiry.list.EnquiriesActivity;
import co.valmera.edut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EnquiriesActivityTest extends AppTest {

    @Test
    public void addedEnquiryIsListedWithItsHistory() {
        // Only the access token is stored here. There is no @Before, so each test sets it itself.
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        // SCREEN_ENQUIRY
        ActivityController<EnquiriesActivity> controller = Robolectric.buildActivity(EnquiriesActivity.class, new Intent(app(), EnquiriesActivity.class)).setup();
        EnquiriesActivity enquiries = controller.get();
        ListView list = enquiries.findViewById(R.id.lvRouterItems);
        await(() -> list.getAdapter() != null);
        // The seed holds one enquiry before anything is added.
        assertEquals(1, list.getAdapter().getCount());

        // CREATE_ENQUIRY
        enquiries.findViewById(R.id.btnRouterAction).performClick();
        // The add button does not build the screen itself. The intent it started is taken from the
        // shadow and used to build AddEnquiryActivity by hand.
        Intent create = shadowOf(enquiries).getNextStartedActivity();
        AddEnquiryActivity add = Robolectric.buildActivity(AddEnquiryActivity.class, create).setup().get();
        Spinner subject = add.findViewById(R.id.spEnquirySubject);
        Spinner source = add.findViewById(R.id.spEnquirySource);
        // Both spinners are filled after setup, so the test waits for both adapters before it
        // picks items.
        await(() -> subject.getAdapter() != null && source.getAdapter() != null);
        assertEquals(3, source.getAdapter().getCount());
        ((EditText) add.findViewById(R.id.etEnquiryName)).setText("Pooja Nair");
        ((EditText) add.findViewById(R.id.etEnquiryMobile)).setText("919822200099");
        // Index 1 of each spinner gives the "Website" source and the "Chemistry" subject seen in
        // the row checked below.
        source.setSelection(1);
        subject.setSelection(1);
        add.findViewById(R.id.btnSaveEnquiry).performClick();
        // The screen finishing is the sign that the save request succeeded.
        await(add::isFinishing);

        // A pause and resume is what makes the list load again. Without it the count would stay at
        // 1.
        controller.pause().resume();
        await(() -> list.getAdapter().getCount() == 2);
        // A row reads "name · mobile", a line break, then "subject · source".
        assertEquals("Pooja Nair · 919822200099\nChemistry · Website", list.getAdapter().getItem(1));
        // Tapping the new row opens a second EnquiriesActivity for that enquiry. Its list holds
        // that enquiry's history.
        shadowOf(list).performItemClick(1);
        Intent opened = shadowOf(enquiries).getNextStartedActivity();
        EnquiriesActivity one = Robolectric.buildActivity(EnquiriesActivity.class, opened).setup().get();
        ListView history = one.findViewById(R.id.lvRouterItems);
        await(() -> history.getAdapter() != null);
        assertEquals(1, history.getAdapter().getCount());
        assertEquals(true, String.valueOf(history.getAdapter().getItem(0)).endsWith("Enquiry created"));
    }

    @Test
    public void enquiryWithoutAMobileIsNotSent() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        AddEnquiryActivity add = Robolectric.buildActivity(AddEnquiryActivity.class, new Intent(app(), AddEnquiryActivity.class)).setup().get();
        ((EditText) add.findViewById(R.id.etEnquiryName)).setText("Pooja Nair");
        add.findViewById(R.id.btnSaveEnquiry).performClick();
        // With only a name filled in, the check fails and shows this toast. The screen stays open.
        assertEquals("Enter the name and mobile number", ShadowToast.getTextOfLatestToast());
        assertEquals(false, add.isFinishing());
        // last returns null here because no request was made to /enquiries.
        assertNull(stub.last("/enquiries"));
    }
}

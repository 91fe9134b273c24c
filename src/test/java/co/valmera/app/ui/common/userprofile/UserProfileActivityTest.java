/*
 * Robolectric tests that log in as a premium tutor, open the profile screen for user 21 against
 * the stub server, and drive it end to end. They cover the info sections and payments tab,
 * starting a chat, uploading and removing the profile photo, deactivating, reactivating and
 * removing the student, editing a section with a document proof, and adding and editing parents.
 * Setup waits for six tabs and three sections, so each test starts from a loaded info tab. Views
 * are read by child index, and stored results are checked in the stub's "profiles" array. Child
 * screens are built from the intents the profile starts, and their results are fed back through
 * the shadow activity.
 */
package co.valmera.app.ui.common.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.chat.DbParticipant;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.bottomSheet.BottomSheetDialog;
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity;
import co.valmera.app.ui.common.edituserprofile.EditUserProfile;
import co.valmera.app.ui.common.utils.DatePickerDialogFragment;
import co.valmera.app.utils.AppConstants;
import co.valmera.edut.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import droidninja.filepicker.FilePickerConst;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A premium tutor opens a student's profile, as CreateGroupActivity and the router's USER_PROFILE do. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class UserProfileActivityTest extends AppTest {

    /**
     * The screen under test, built anew for each test by openStudentProfile.
     */
    private UserProfileActivity profile;

    @Before
    public void openStudentProfile() {
        // The session is written into the DataManager before the activity is built, so it is
        // already in place when the screen starts.
        DataManager dataManager = app().getAppComponent().dataManager();
        dataManager.setAccessToken("tok-asha");
        dataManager.setLoginMode(AppConstants.LoginMode.MODE_LOGGED_IN);
        dataManager.setUserId(1);
        dataManager.setUserType(AppConstants.UserRole.TUTOR.getValue());
        dataManager.setPremiumType("premium");
        // Camera and storage are granted beforehand; the photo tests expect the next activity
        // started for a result to be the picker.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The id goes in as the string "21", which matches the numeric userId 21 that student()
        // looks for in the stub data.
        profile = Robolectric.buildActivity(UserProfileActivity.class, new Intent(app(), UserProfileActivity.class).putExtra("EXTRA_USER_ID", "21")).setup().get();
        // Loading is asynchronous, so setup waits for all six tabs and then for the three info
        // sections; tests then index sections 0 to 2 directly.
        await(() -> ((TabLayout) profile.findViewById(R.id.profileTabs)).getTabCount() == 6);
        awaitSections(3);
    }

    private RecyclerView sections() {
        return profile.findViewById(R.id.rvSections);
    }

    /**
     * Both conditions are needed: getChildCount counts only rows that are attached and laid out,
     * not adapter items, and it is zero until an adapter is set.
     */
    private void awaitSections(int count) {
        await(() -> sections().getAdapter() != null && sections().getChildCount() == count);
    }

    /**
     * A missing id throws a NullPointerException, and a view that is not a TextView throws a
     * ClassCastException, so a layout change fails loudly here.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The values of a section's fields as the info tab shows them. */
    private String fieldValue(int section, int field) {
        // section is a child position in rvSections and field a child position in that card's
        // nested list; both must be laid out for getChildAt to find them.
        RecyclerView fields = sections().getChildAt(section).findViewById(R.id.recyclerView);
        return text(fields.getChildAt(field), R.id.tvFieldValue);
    }

    private JsonObject student() {
        // Linear scan of the stub's "profiles" array; it returns null once the record is gone,
        // which the removal test relies on.
        for (JsonElement e : stub.data.getAsJsonArray("profiles")) {
            if (e.getAsJsonObject().get("userId").getAsInt() == 21) return e.getAsJsonObject();
        }
        return null;
    }

    /** The active flag the screen holds once the server's answer has reached it. */
    private int activeShown() {
        try {
            // Reads the private metaData field by reflection, so renaming that field or changing
            // its type fails here at run time with an AssertionError, not at compile time.
            java.lang.reflect.Field f = UserProfileActivity.class.getDeclaredField("metaData");
            f.setAccessible(true);
            return ((co.valmera.app.data.model.studentprofile.MetaData) f.get(profile)).isActive();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the row titled title of the bottom sheet the screen shows. */
    private void clickSheetRow(String title) {
        // Idling first lets the transaction that shows the sheet run, so findFragmentByTag can
        // find it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        BottomSheetDialog sheet = (BottomSheetDialog) profile.getSupportFragmentManager().findFragmentByTag(BottomSheetDialog.TAG);
        ViewGroup rows = sheet.requireView().findViewById(R.id.ll_options);
        // Rows are matched by their shown text, so every child of ll_options must be a TextView or
        // the cast fails.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i)).getText().toString().equals(title)) {
                rows.getChildAt(i).performClick();
                // Idling after the click runs whatever the click posted to the main looper before
                // the caller asserts.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        // No row with that title means the sheet offered other options, so the test fails naming
        // the missing row.
        throw new AssertionError("no row " + title);
    }

    @Test
    public void showsTheTabsTheInfoSectionsThePaymentsAndOpensChat() {
        // The name is read from the whole window, so the first view with this id in the hierarchy
        // is the one checked.
        assertEquals("Ravi Kumar", text(profile.getWindow().getDecorView(), R.id.userName));
        assertEquals("Personal Details", text(sections().getChildAt(0), R.id.sectionName));
        // Field 1 of the first section is the email row; field 0 holds the name.
        assertEquals("ravi@valmera.example", fieldValue(0, 1));
        // Section 2 lists the parents, with each parent's name in the row's field-name view.
        assertEquals("Sunita Kumar", text(((RecyclerView) sections().getChildAt(2).findViewById(R.id.recyclerView)).getChildAt(0), R.id.tvFieldName));

        ((ViewPager) profile.findViewById(R.id.viewPagerProfileTabs)).setCurrentItem(4);
        // Tab 4 is the payments page; its list fills only after the page is selected, hence the
        // wait for four cards.
        RecyclerView payments = profile.findViewById(R.id.rvPayments);
        await(() -> payments.getAdapter() != null && payments.getChildCount() == 4);
        // Amounts are shown with thousands separators, so 3000 appears as "3,000".
        assertEquals("3,000", text(payments.getChildAt(0), R.id.tv_due_amount));
        assertEquals("4,000", text(payments.getChildAt(0), R.id.tv_paid_amount));
        // Each payment card has its own rvInstalments list; the first instalment of card 1 is
        // unpaid and shows its due date.
        View unpaid = ((RecyclerView) payments.getChildAt(1).findViewById(R.id.rvInstalments)).getChildAt(0);
        assertEquals("Instalment 2", text(unpaid, R.id.tv_installment_name));
        assertEquals("UNPAID", text(unpaid, R.id.tv_instalment_status));
        assertEquals("10 Nov 2026", text(unpaid, R.id.tv_amount_date));
        View paid = ((RecyclerView) payments.getChildAt(3).findViewById(R.id.rvInstalments)).getChildAt(0);
        // A paid instalment's date row is labelled "Receipt Date".
        assertEquals("Receipt Date", text(paid, R.id.tv_date_label));

        // The start-conversation menu item opens the chat window with a DbParticipant parcel built
        // from the viewed user's id and name.
        shadowOf(profile).clickMenuItem(R.id.item_start_conversation);
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatWindowActivity.class.getName(), chat.getComponent().getClassName());
        DbParticipant participant = chat.getParcelableExtra("Participant_Parcel");
        assertEquals(21, participant.getUserId());
        assertEquals("Ravi Kumar", participant.getName());
    }

    @Test
    public void pickedPhotoIsUploadedShownFullScreenThenRemoved() throws IOException {
        // 4096 bytes is above the 1 KB lower limit tested below; the content does not matter for
        // the upload.
        File photo = new File(app().getCacheDir(), "ravi.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[4096]);
        }
        // The edit badge opens the bottom sheet, and its "Upload Photo" row starts the media
        // picker for a result.
        profile.findViewById(R.id.ediProfilePicture).performClick();
        clickSheetRow("Upload Photo");
        ShadowActivity.IntentForResult picker = shadowOf(profile).getNextStartedActivityForResult();
        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(Uri.fromFile(photo));
        // The file's URI is returned under KEY_SELECTED_MEDIA, in the same form the picker uses
        // for its result.
        shadowOf(profile).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA, picked));
        // The upload and the profile update both run asynchronously; the wait ends when the stub's
        // stored imageUrl points under its uploads path.
        await(() -> student().get("imageUrl").getAsString().startsWith(stub.baseUrl() + "uploads/"));
        String url = student().get("imageUrl").getAsString();
        // The profile update sends userId=21 as a query parameter.
        assertEquals("21", stub.last("/profiles").query("userId"));
        await(() -> "Profile image updated".equals(ShadowToast.getTextOfLatestToast()));

        // Tapping the picture opens the viewer with the stored URL as USER_PROFILE_IMAGE; the
        // viewer is then built from that intent to check that it shows the image.
        profile.findViewById(R.id.profilePicture).performClick();
        Intent viewer = shadowOf(profile).getNextStartedActivity();
        assertEquals(url, viewer.getStringExtra(ProfilePictureViewingActivity.USER_PROFILE_IMAGE));
        ProfilePictureViewingActivity full = Robolectric.buildActivity(ProfilePictureViewingActivity.class, viewer).setup().get();
        assertTrue(full.findViewById(R.id.civUserImage).isShown());

        profile.findViewById(R.id.ediProfilePicture).performClick();
        // "Delete Photo" clears the stored imageUrl to an empty string, followed by its own toast.
        clickSheetRow("Delete Photo");
        await(() -> student().get("imageUrl").getAsString().isEmpty());
        await(() -> "Profile image removed".equals(ShadowToast.getTextOfLatestToast()));
        // Going back after the photo changes ends the screen with RESULT_OK.
        profile.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
    }

    @Test
    public void photoUnderOneKilobyteIsNotUploaded() throws IOException {
        // 100 bytes is below 1 KB, so the size check refuses the photo before any network call.
        File photo = new File(app().getCacheDir(), "tiny.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[100]);
        }
        profile.findViewById(R.id.ediProfilePicture).performClick();
        clickSheetRow("Upload Photo");
        ShadowActivity.IntentForResult picker = shadowOf(profile).getNextStartedActivityForResult();
        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(Uri.fromFile(photo));
        shadowOf(profile).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA, picked));
        // An idle is enough because the refusal involves no request; the two assertNull checks
        // prove that neither the signed-URL call nor the profile update was made.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Profile Pic should be 1KB - 10MB", ShadowToast.getTextOfLatestToast());
        assertNull(stub.last("/v2/users/getS3SignedUrl"));
        assertNull(stub.last("/profiles"));
    }

    @Test
    public void studentIsDeactivatedActivatedThenDeletedAfterTheConfirmation() {
        // The more menu opens the bottom sheet; after deactivation the same sheet offers "Make
        // Active".
        shadowOf(profile).clickMenuItem(R.id.item_more);
        clickSheetRow("Make Inactive");
        // Both the stub record and the screen's metaData must reach 0, so the screen has applied
        // the server's answer and has not merely sent the request.
        await(() -> student().get("isActive").getAsInt() == 0 && activeShown() == 0);
        // Deactivation sends isActive=0 as a query parameter.
        assertEquals("0", stub.last("/v2/tutors/student/makeInactive").query("isActive"));

        shadowOf(profile).clickMenuItem(R.id.item_more);
        clickSheetRow("Make Active");
        await(() -> student().get("isActive").getAsInt() == 1 && activeShown() == 1);

        shadowOf(profile).clickMenuItem(R.id.item_more);
        // Removal first shows a confirmation dialog; no request to /v2/tutors/students/21 is made
        // until its positive button is pressed.
        clickSheetRow("Remove Student");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(stub.last("/v2/tutors/students/21"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // After confirmation the screen finishes and the stub no longer holds the record, so
        // student() returns null.
        await(profile::isFinishing);
        assertNull(student());
    }

    /** The info tab's editor for the first section, opened from its edit row. */
    private EditUserProfile openEditor(ShadowActivity.IntentForResult[] started) {
        // The first section's edit row starts EditUserProfile for a result.
        sections().getChildAt(0).findViewById(R.id.editLayout).performClick();
        // The one-element array is an out-parameter, so the caller also gets the started intent,
        // which it needs to feed the editor's result back to the profile.
        started[0] = shadowOf(profile).getNextStartedActivityForResult();
        EditUserProfile editor = Robolectric.buildActivity(EditUserProfile.class, started[0].intent).setup().get();
        RecyclerView fields = editor.findViewById(R.id.recyclerView);
        // The personal section has four fields: name, email, date and identity proof, at positions
        // 0 to 3.
        await(() -> fields.getChildCount() == 4);
        return editor;
    }

    /**
     * position is a child index and is valid only while that row is laid out.
     */
    private static View field(EditUserProfile editor, int position) {
        return ((RecyclerView) editor.findViewById(R.id.recyclerView)).getChildAt(position);
    }

    @Test
    public void editedSectionIsUploadedSavedAndShown() throws IOException {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        EditUserProfile editor = openEditor(started);
        ((EditText) field(editor, 0).findViewById(R.id.value)).setText("Ravi K Sharma");
        ((EditText) field(editor, 1).findViewById(R.id.value)).setText("ravi.sharma@valmera.example");

        // The date row opens a DatePickerDialogFragment, found by its tag after idling.
        field(editor, 2).findViewById(R.id.datePicker).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag(DatePickerDialogFragment.TAG);
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        // Months are zero-based, so (2008, 0, 5) is 5 January 2008, shown day first as
        // "05/01/2008".
        dialog.updateDate(2008, 0, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("05/01/2008", text(field(editor, 2), R.id.datePicker));

        pickProof(editor);

        // option_1 saves: the proof is uploaded, the section is stored, and the editor finishes
        // with RESULT_OK.
        shadowOf(editor).clickMenuItem(R.id.option_1);
        await(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        JsonObject personal = student().getAsJsonArray("sections").get(0).getAsJsonObject();
        // Subsection 3 of the personal section stores the proof's URL.
        String proofUrl = personal.getAsJsonArray("subSections").get(3).getAsJsonObject().get("value").getAsString();
        assertTrue(proofUrl.startsWith(stub.baseUrl() + "uploads/"));
        // The stub keeps each upload base64-encoded under the URL's last path segment; decoding it
        // gives back the exact bytes pickProof wrote.
        assertEquals("%PDF-1.4 proof of identity", new String(java.util.Base64.getDecoder().decode(
                stub.data.getAsJsonObject("uploads").get(proofUrl.substring(proofUrl.lastIndexOf('/') + 1)).getAsString())));

        // The editor's result intent is passed to the profile as the result of its request; the
        // profile then shows the new values, including the header name.
        shadowOf(profile).receiveResult(started[0].intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        await(() -> fieldValue(0, 0).equals("Ravi K Sharma"));
        assertEquals("ravi.sharma@valmera.example", fieldValue(0, 1));
        assertEquals("05/01/2008", fieldValue(0, 2));
        assertEquals(proofUrl, fieldValue(0, 3));
        assertEquals("Ravi K Sharma", text(profile.getWindow().getDecorView(), R.id.userName));
    }

    /** The identity proof row's upload sheet picks a new PDF. */
    private void pickProof(EditUserProfile editor) throws IOException {
        // The file starts with a PDF header, so the stored upload can be checked byte for byte.
        File proof = new File(app().getCacheDir(), "id-proof.pdf");
        try (FileOutputStream out = new FileOutputStream(proof)) {
            out.write("%PDF-1.4 proof of identity".getBytes());
        }
        // The proof row's upload button opens a material bottom sheet dialog, whose
        // attach-document row starts the file picker.
        field(editor, 3).findViewById(R.id.documentUploadButton).performClick();
        com.google.android.material.bottomsheet.BottomSheetDialog attach =
                (com.google.android.material.bottomsheet.BottomSheetDialog) ShadowDialog.getLatestDialog();
        attach.findViewById(R.id.tv_attach_doc).performClick();
        ShadowActivity.IntentForResult filePicker = shadowOf(editor).getNextStartedActivityForResult();
        // The document picker is started with request code 3.
        assertEquals(3, filePicker.requestCode);
        ArrayList<Uri> files = new ArrayList<>();
        files.add(Uri.fromFile(proof));
        // The document comes back under KEY_SELECTED_DOCS, not under the media key used for
        // photos.
        shadowOf(editor).receiveResult(filePicker.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(FilePickerConst.KEY_SELECTED_DOCS, files));
    }

    @Test
    public void pickedDocumentOpensThroughTheFileProvider() throws IOException {
        EditUserProfile editor = openEditor(new ShadowActivity.IntentForResult[1]);
        pickProof(editor);
        // Once a document is picked, the same upload button opens that document instead of the
        // attach sheet.
        field(editor, 3).findViewById(R.id.documentUploadButton).performClick();
        Intent view = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is shared through the app's FileProvider under its "posters" path, not as a
        // file URI.
        assertEquals("content://co.valmera.edut.fileprovider/posters/id-proof.pdf", view.getData().toString());
        assertEquals("application/pdf", view.getType());
        // Without FLAG_GRANT_READ_URI_PERMISSION the receiving app could not read the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void emailEndingLikeAFileNameCanBeCorrected() {
        EditUserProfile editor = openEditor(new ShadowActivity.IntentForResult[1]);
        EditText email = field(editor, 1).findViewById(R.id.value);
        // The first address is replaced before saving; the stub must store only the final text, at
        // subsection index 1.
        email.setText("ravi@valmera.co.jp");
        email.setText("ravi@valmera.co.in");
        shadowOf(editor).clickMenuItem(R.id.option_1);
        await(editor::isFinishing);
        assertEquals("ravi@valmera.co.in", student().getAsJsonArray("sections").get(0).getAsJsonObject()
                .getAsJsonArray("subSections").get(1).getAsJsonObject().get("value").getAsString());
    }

    @Test
    public void emptyMandatoryFieldIsRefused() {
        EditUserProfile editor = openEditor(new ShadowActivity.IntentForResult[1]);
        ((EditText) field(editor, 0).findViewById(R.id.value)).setText("");
        shadowOf(editor).clickMenuItem(R.id.option_1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // An empty mandatory field gives a toast naming it; the editor stays open and no update
        // request is sent.
        assertEquals("Name is mandatory.", ShadowToast.getTextOfLatestToast());
        assertTrue(!editor.isFinishing());
        assertNull(stub.last("/v2/profiles/users/details/update"));
    }

    private RecyclerView parents() {
        // The parents card is section 2; its rows are the parents followed by an add row, so with
        // one parent the add row is at position 1.
        return sections().getChildAt(2).findViewById(R.id.recyclerView);
    }

    /** Fills and saves the parent screen the info tab started, and hands its result back. */
    private void saveParent(String name, String number) {
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        co.valmera.app.ui.common.userprofile.editparent.AddEditParentActivity parent = Robolectric.buildActivity(
                co.valmera.app.ui.common.userprofile.editparent.AddEditParentActivity.class, started.intent).setup().get();
        ((EditText) parent.findViewById(R.id.etName)).setText(name);
        // A null number leaves etNumber as the screen filled it, so on edit the existing number is
        // kept.
        if (number != null) ((EditText) parent.findViewById(R.id.etNumber)).setText(number);
        parent.findViewById(R.id.btnSave).performClick();
        await(parent::isFinishing);
        // Only the result code goes back, with null data, and that is enough for the profile to
        // reload the parents.
        shadowOf(profile).receiveResult(started.intent, shadowOf(parent).getResultCode(), null);
    }

    @Test
    public void parentIsAddedThenEditedAndShown() {
        // the add row after the parents
        parents().getChildAt(1).performClick();
        // After the add there are three rows: the existing parent, the new one at position 1, and
        // the add row.
        saveParent("Mohan Kumar", "9898012345");
        await(() -> parents().getChildCount() == 3);
        assertEquals("Mohan Kumar", text(parents().getChildAt(1), R.id.tvFieldName));
        assertEquals("9898012345", text(parents().getChildAt(1), R.id.tvFieldValue));
        // The add request carries countryCode 91 in its JSON body although the test never enters
        // one.
        assertEquals("91", stub.last("/tutors/students/7/parents").json().get("countryCode").getAsString());

        // Tapping a parent row, not the add row, opens the same screen for editing.
        parents().getChildAt(1).performClick();
        saveParent("Mohan Lal Kumar", null);
        await(() -> text(parents().getChildAt(1), R.id.tvFieldName).equals("Mohan Lal Kumar"));
        assertEquals("9898012345", text(parents().getChildAt(1), R.id.tvFieldValue));
        JsonObject edit = stub.last("/profiles").json();
        // The edit is sent to /profiles with type set to the PARENT role value.
        assertEquals(AppConstants.UserRole.PARENT.getValue(), edit.get("type").getAsInt());
    }

    @Test
    public void parentNumberMustHaveTenDigits() {
        parents().getChildAt(1).performClick();
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        co.valmera.app.ui.common.userprofile.editparent.AddEditParentActivity parent = Robolectric.buildActivity(
                co.valmera.app.ui.common.userprofile.editparent.AddEditParentActivity.class, started.intent).setup().get();
        ((EditText) parent.findViewById(R.id.etName)).setText("Mohan Kumar");
        ((EditText) parent.findViewById(R.id.etNumber)).setText("98980");
        // Five digits fail the ten-digit check synchronously, so the toast is already shown and no
        // add request is made.
        parent.findViewById(R.id.btnSave).performClick();
        assertEquals("Mobile should be 10 digits!", ShadowToast.getTextOfLatestToast());
        assertNull(stub.last("/tutors/students/7/parents"));
    }
}

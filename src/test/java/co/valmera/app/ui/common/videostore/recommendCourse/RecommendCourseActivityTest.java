/*
 * Follows recommending course 501 from the tutor's home. The toolbar button opens
 * RecommendCourseActivity, whose add-recipient button starts RecommendReceiptActivity for a
 * result. There the test narrows four students to three with a batch filter and to two with a
 * search, checks one, and hands the result back. It then sends with SMS checked and reads the
 * stub's stored recommendation to check the course, texts, SMS flag, student ids, and the batch id
 * the users were queried with.
 */
package co.valmera.app.ui.common.videostore.recommendCourse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.testing.HomeButtons;
import co.valmera.app.ui.common.videostore.StoreTest;
import co.valmera.app.ui.common.videostore.genericfilters.GenericFiltersSheet;
import co.valmera.app.ui.common.videostore.recommendCourse.selectReceipt.RecommendReceiptActivity;
import co.valmera.edut.R;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecommendCourseActivityTest extends StoreTest {

    @Test
    public void recommendsTheCourseToRecipientsPickedBySearchAndFilterWithSms() {
        // the tutor's home: the org's button to recommend the course
        Intent recommend = HomeButtons.tutorToolbar(app(), stub, "SCREEN_RECOMMEND_COURSE");
        assertEquals(RecommendCourseActivity.class.getName(), recommend.getComponent().getClassName());
        RecommendCourseActivity activity = Robolectric.buildActivity(RecommendCourseActivity.class, recommend).setup().get();
        activity.findViewById(R.id.iv_add_recipient).performClick();
        // peek keeps the started intent recorded, and it is reused as the request when the result
        // is delivered.
        Intent pick = shadowOf(activity).peekNextStartedActivityForResult().intent;
        Parcel parcel = Parcel.obtain();
        pick.writeToParcel(parcel, 0);
        // The intent is written to a parcel and read back so the receipt screen gets its own copy
        // of the extras; rewinding to 0 lets it be read from the start.
        parcel.setDataPosition(0);
        RecommendReceiptActivity receipt = Robolectric.buildActivity(RecommendReceiptActivity.class,
                Intent.CREATOR.createFromParcel(parcel)).setup().get();
        RecyclerView students = receipt.findViewById(R.id.rv_data);
        await(() -> students.getAdapter().getItemCount() == 4);

        // the batch filter: Physics XI A
        await(() -> {
            GenericFiltersSheet sheet = receipt.getFilterSheet();
            if (sheet.isAdded()) {
                RecyclerView rows = sheet.requireView().findViewById(R.id.rv_generic_filters);
                if (rows.getAdapter().getItemCount() == 3) return true;
                sheet.dismiss();
            }
            receipt.findViewById(R.id.tvFilter).performClick();
            return false;
        });
        GenericFiltersSheet sheet = receipt.getFilterSheet();
        RecyclerView filters = sheet.requireView().findViewById(R.id.rv_generic_filters);
        layout(filters);
        ((RecyclerView) filters.getChildAt(1).findViewById(R.id.rv_filters)).getChildAt(0).performClick();
        sheet.requireView().findViewById(R.id.btn_apply_filters).performClick();
        await(() -> students.getAdapter().getItemCount() == 3);

        ((EditText) receipt.findViewById(R.id.et_search)).setText("ra");
        // The search "ra" narrows the filtered three to two; the second of them is checked and is
        // sent as student 302.
        await(() -> students.getAdapter().getItemCount() == 2);
        layout(students);
        ((CheckBox) students.getChildAt(1).findViewById(R.id.cb_select)).performClick();
        receipt.findViewById(R.id.btn_done).performClick();
        // The receipt screen's result is handed back by hand against the original pick intent.
        shadowOf(activity).receiveResult(pick, shadowOf(receipt).getResultCode(), shadowOf(receipt).getResultIntent());

        ((CheckBox) activity.findViewById(R.id.cb_send_sms)).setChecked(true);
        activity.findViewById(R.id.b_done).performClick();
        await(activity::isFinishing);

        JsonObject sent = stub.data.getAsJsonArray("storeRecommendations").get(0).getAsJsonObject();
        assertEquals(501, sent.get("courseId").getAsInt());
        assertEquals("Physics Crash Course", sent.get("title").getAsString());
        assertEquals("Mechanics and waves in 30 days", sent.get("message").getAsString());
        assertEquals(1, sent.get("sendSMS").getAsInt());
        // studentIds is compared as JSON text, so it must be an array holding only 302. The users
        // query sent batchId as the array text [41].
        assertEquals("[302]", sent.get("studentIds").toString());
        assertEquals("[41]", stub.last("/v2/course/recommend/users").query("batchId"));
    }
}

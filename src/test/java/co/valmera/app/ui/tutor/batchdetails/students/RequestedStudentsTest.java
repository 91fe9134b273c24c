package co.valmera.app.ui.tutor.batchdetails.students;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.data.DataManager;
import co.valmera.app.testing.AppTest;
import co.valmera.app.utils.AppConstants;
import co.valmera.edut.R;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RequestedStudentsTest extends AppTest {

    @Test
    public void listsPendingRequestsAndAcceptsAll() {
        DataManager dataManager = app().getAppComponent().dataManager();
        dataManager.setAccessToken("tok-asha");
        dataManager.setUserType(AppConstants.UserRole.TUTOR.getValue());
        Intent intent = new Intent().putExtra("PARAM_BATCH_CODE", "PHY11").putExtra("PARAM_BATCH_ID", 501)
                .putExtra("PARAM_BATCH_OWNER_ID", 11);
        RequestedStudentsActivity activity = Robolectric.buildActivity(RequestedStudentsActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_students);
        TextView count = activity.findViewById(R.id.tv_join_request);

        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Join Requests (2)", count.getText().toString());
        assertEquals("requested", stub.last("/v2/batches/PHY11/students").query("type"));

        activity.findViewById(R.id.tv_accept_all).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();

        await(() -> list.getAdapter().getItemCount() == 0 && "Join Requests".contentEquals(count.getText()));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_accept_all).getVisibility());
        for (JsonElement s : stub.data.getAsJsonObject("batchStudents").getAsJsonArray("PHY11")) {
            assertEquals("current", s.getAsJsonObject().get("status").getAsString());
        }
    }
}

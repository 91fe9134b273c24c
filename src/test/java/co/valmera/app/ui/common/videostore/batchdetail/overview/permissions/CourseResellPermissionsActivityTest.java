/*
 * Builds CourseResellPermissionsActivity through its createIntent with two permissions, both off,
 * and toggles the second switch inside open. Type 1 lets the toggle stand, and btn_done returns
 * RESULT_OK with the updated list. Type 0 leaves the switch unchecked. Each test therefore asserts
 * only the outcome of the shared toggle.
 */
package co.valmera.app.ui.common.videostore.batchdetail.overview.permissions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.data.model.videostore.overview.ResellPermissionModel;
import co.valmera.app.ui.common.videostore.StoreTest;
import co.valmera.edut.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CourseResellPermissionsActivityTest extends StoreTest {

    /**
     * Each model's label equals its key, and its status is 0. Any status of 1 in a result must
     * therefore come from the toggle.
     */
    private static ArrayList<ResellPermissionModel> permissions() {
        ArrayList<ResellPermissionModel> list = new ArrayList<>();
        for (String key : new String[]{"price_permission", "content_permission"}) {
            ResellPermissionModel permission = new ResellPermissionModel();
            permission.setKey(key);
            permission.setLabel(key);
            permission.setStatus(0);
            list.add(permission);
        }
        return list;
    }

    private CourseResellPermissionsActivity open(int type) {
        // The last argument is the type: 1 gives the editable screen and 0 the read-only one.
        Intent intent = CourseResellPermissionsActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), 501,
                "Physics Crash Course", "Resell permissions", permissions(), type);
        CourseResellPermissionsActivity activity = Robolectric.buildActivity(CourseResellPermissionsActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_course_permissions);
        // Laying out binds both rows; row 1 is content_permission, whose switch is clicked.
        layout(list);
        ((Switch) list.getChildAt(1).findViewById(R.id.permission_switch)).performClick();
        return activity;
    }

    @Test
    public void anEditableToggleGoesBackToTheCaller() {
        CourseResellPermissionsActivity activity = open(1);
        activity.findViewById(R.id.btn_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<ResellPermissionModel> result = shadowOf(activity).getResultIntent()
                .getParcelableArrayListExtra("PARAM_PERMISSIONS_LIST");
        // The untouched first permission stays at 0, and the toggled second one comes back as 1.
        assertEquals(0, result.get(0).getStatus());
        assertEquals(1, result.get(1).getStatus());
    }

    @Test
    public void aReadOnlySwitchSnapsBack() {
        CourseResellPermissionsActivity activity = open(0);
        RecyclerView list = activity.findViewById(R.id.rv_course_permissions);
        // With type 0, the click does not hold, so the switch reads unchecked.
        assertEquals(false, ((Switch) list.getChildAt(1).findViewById(R.id.permission_switch)).isChecked());
    }
}

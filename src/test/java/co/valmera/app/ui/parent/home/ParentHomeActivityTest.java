package co.valmera.app.ui.parent.home;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.login_signup_otp.ParentLoginDetails;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.base.BaseViewModel;
import co.valmera.edut.R;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A parent's home after the login saved the parent and their children.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentHomeActivityTest extends AppTest {

    @Test
    public void theLinkedStudentsAreListedAndATapSelectsOne() {
        BaseViewModel base = app().getAppComponent().viewModelFactory().create(BaseViewModel.class);
        ParentLoginDetails parent = new Gson().fromJson("{\"user\":{\"id\":3,\"name\":\"Meena Kumar\",\"type\":2},"
                + "\"parentId\":31,\"children\":[{\"studentId\":21,\"name\":\"Ravi Kumar\"},{\"studentId\":22,\"name\":\"Anu Kumar\"}]}",
                ParentLoginDetails.class);
        base.saveUserLoginDetails(parent);
        base.saveParentLoginDetails(parent);
        DataManager dataManager = app().getAppComponent().dataManager();

        ParentHomeActivity activity = Robolectric.buildActivity(ParentHomeActivity.class).setup().get();
        ListView children = activity.findViewById(R.id.lvChildren);

        assertEquals(2, children.getAdapter().getCount());
        assertEquals("Ravi Kumar", children.getAdapter().getItem(0));
        assertEquals(0, children.getCheckedItemPosition());
        children.performItemClick(null, 1, 1);
        assertEquals(22, dataManager.getSelectedChildId());
    }
}

/*
 * Robolectric tests of two device checks. The first runs the integrity check on a device without
 * Play services. It waits until a verdict is posted to the attestation data, then reads the report
 * the stub stored. The second installs fake packages through the package manager shadow. It then
 * runs SecureLayer.isSecure from Java as a coroutine on the IO dispatcher and checks that it
 * returns the labels of the listed apps that are installed, in list order.
 */
package co.valmera.app.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import co.valmera.app.testing.AppTest;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceChecksTest extends AppTest {

    @Test
    public void deviceWithoutPlayServicesIsReportedAndTheVerdictPosted() {
        // Robolectric provides no Play services, so the check takes the missing-services path and
        // posts an error report.
        SafetyNetUtil.INSTANCE.checkForDeviceIntegrity(app().getAppComponent().dataManager(), "key", "nonce");

        // Once the value is posted, the stub's first stored report holds the error code and the
        // device id.
        await(() -> SafetyNetUtil.INSTANCE.getAttestationData().getValue() != null);
        JsonObject report = stub.data.getAsJsonArray("deviceReports").get(0).getAsJsonObject();
        assertEquals(AppConstants.SafetynetErrorCode.PLAY_SERVICES_MISSING.getValue(), report.getAsJsonObject("error").get("code").getAsInt());
        assertEquals("a1b2c3d4e5f60718", report.get("deviceId").getAsString());
    }

    private void install(String packageName, String label) {
        // Both name and nonLocalizedLabel carry the label, so the package manager can return it
        // for the package.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    @Test
    public void scanReportsTheListedAppsThatAreInstalled() {
        install("com.example.mirrorcast", "Mirror Cast");
        install("com.example.screenrecorder", "Screen Recorder");
        List<String> found = new ArrayList<>();
        SecureLayer layer = new SecureLayer(app());
        // One listed package is never installed and must be left out. The expected result follows
        // the list's order, not the install order.
        ArrayList<String> listed = new ArrayList<>(Arrays.asList("com.example.screenrecorder", "com.example.absent", "com.example.mirrorcast"));

        // isSecure is a suspend function, so Java reaches it through BuildersKt.launch and passes
        // the coroutine's continuation as the last argument. The callback adds the found labels to
        // the list.
        BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT,
                (scope, continuation) -> layer.isSecure(listed, result -> found.addAll(result), continuation));

        // Waits until the callback has added at least one label.
        await(() -> !found.isEmpty());
        assertEquals(Arrays.asList("Screen Recorder", "Mirror Cast"), found);
    }
}

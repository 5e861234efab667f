/*
 * Tests PermissionUtil: allPermissionsGranted needs a non-empty array with every result granted.
 * somePermissionForeverDenied holds while any requested permission is still not granted.
 */
package priveza.co.firmwareupdatepearl.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import priveza.co.firmwareupdatepearl.Ui.guide.ConnectAppActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {

    @Test
    public void allPermissionsGrantedNeedsEveryResultGranted() {
        // An empty result array counts as not granted.
        assertFalse(PermissionUtil.allPermissionsGranted(new int[0]));
        assertTrue(PermissionUtil.allPermissionsGranted(new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}));
        assertFalse(PermissionUtil.allPermissionsGranted(new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}));
    }

    @Test
    public void somePermissionForeverDeniedWhenAnyIsNeitherGrantedNorExplained() {
        // ConnectAppActivity only supplies a real Activity for the permission checks.
        ActivityController<ConnectAppActivity> controller = Robolectric.buildActivity(ConnectAppActivity.class).setup();
        Activity activity = controller.get();
        String[] permissions = {Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN};
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // BLUETOOTH_SCAN is still not granted here, so the check is true.
        assertTrue(PermissionUtil.somePermissionForeverDenied(activity, permissions));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        assertFalse(PermissionUtil.somePermissionForeverDenied(activity, permissions));
        // With no permissions asked for, none can be denied.
        assertFalse(PermissionUtil.somePermissionForeverDenied(activity, new String[0]));
        controller.destroy();
    }
}

/*
 * Interprets runtime-permission state. One check reads the grant array from a request result, and
 * the other two ask whether a permission is both not held and no longer eligible for a rationale.
 */
package priveza.co.firmwareupdatepearl.common;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

/**
 * @Classname PermissionUtil
 * @Description      // PermissionUtil
  **/
public class PermissionUtil {

    /**
     * An empty array returns false, so nothing counts as granted; otherwise any entry other than
     * PERMISSION_GRANTED gives false.
     */
    public static boolean allPermissionsGranted(int[] grantResults) {
        if (grantResults.length > 0) {
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * ORs over every permission without stopping early, so the result is true if any one is
     * forever denied, and false for an empty array.
     */
    public static boolean somePermissionForeverDenied(final Activity activity, String[] permissions) {
        boolean result = false;
        for (int i = 0, size = permissions.length; i < size; i++) {
            result |= isPermissionForeverDenied(activity, permissions[i]);
        }
        return result;
    }

    /**
     * True only when no rationale should be shown and the permission is still not held.
     */
    public static boolean isPermissionForeverDenied(Activity activity, String permission) {
        return !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
                && ActivityCompat.checkSelfPermission(activity, permission)
                != PackageManager.PERMISSION_GRANTED;
    }

}

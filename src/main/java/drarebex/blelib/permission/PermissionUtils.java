/*
 * Checks Android runtime permissions against the running application and answers a callback; no
 * request dialog is ever shown. The constructor expands the location group into fine and coarse
 * location. callback stores the receiver. request sorts each permission into granted or denied and
 * then calls one callback method. A request made without a callback only checks.
 */
package drarebex.blelib.permission;

import android.Manifest;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Checks runtime permissions and reports them to a callback; a permission group stands for its
 * permissions.
 */
public class PermissionUtils {

    public interface FullCallback {
        void onGranted(List<String> permissionsGranted);

        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }

    private final List<String> permissions = new ArrayList<>();
    private FullCallback callback;

    private PermissionUtils(String... permissions) {
        for (String p : permissions) {
            // Only the location group is expanded; any other string, including other group names,
            // is checked as one permission exactly as given.
            if ("android.permission-group.LOCATION".equals(p)) {
                this.permissions.addAll(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION));
            } else {
                this.permissions.add(p);
            }
        }
    }

    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(permissions);
    }

    public static boolean isGranted(String... permissions) {
        for (String p : permissions) {
            // Stops at the first permission not granted. With an empty argument list the loop
            // never runs, so the answer is true.
            if (Utils.getApp().checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public PermissionUtils callback(FullCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Answers at once: granted when every permission is, else denied with those missing.
     */
    public void request() {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            (isGranted(p) ? granted : denied).add(p);
        }
        if (callback == null) {
            return;
        }
        // With an empty permission list, denied stays empty and onGranted receives an empty list.
        if (denied.isEmpty()) {
            callback.onGranted(granted);
        } else {
            // The denied-forever list is always empty here, because only the current grant state
            // is checked.
            callback.onDenied(new ArrayList<String>(), denied);
        }
    }
}

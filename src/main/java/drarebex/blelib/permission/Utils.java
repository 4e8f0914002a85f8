package drarebex.blelib.permission;

import android.app.Application;

/**
 * Gives the library the running application without being handed it.
 */
public class Utils {

    public static Application getApp() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
    }
}

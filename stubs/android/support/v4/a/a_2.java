// Stand-in for the support library's ContextCompat (android.support.v4.a.a_2).
package android.support.v4.a;

import android.content.Context;

public class a_2 {

    /** Checks a permission: PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static int b(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}

// Plain stand-in for the Pushe push notification service: the service can't be had here, so it starts nothing.
package co.ronash.pushe;

import android.content.Context;

public class Pushe {

    public static void initialize(Context context, boolean showDialog) {
    }
}

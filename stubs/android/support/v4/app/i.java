// Stand-in for the support library's FragmentActivity (android.support.v4.app.i), built on android.app.Activity.
package android.support.v4.app;

import android.app.Activity;

public class i extends Activity {

    /** Its fragment manager. */
    public m f() {
        return new m(getFragmentManager());
    }
}

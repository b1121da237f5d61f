// Stand-in for the appcompat library's AppCompatActivity, on the framework's activity and action bar.
package android.support.v7.app;

import android.support.v4.app.i;

public class AppCompatActivity extends i {

    /** Its action bar. */
    public a g() {
        return new a(getActionBar());
    }
}

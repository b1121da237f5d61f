// Stand-in for the appcompat library's AppCompatActivity, on the framework's activity and action bar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

    public ActionBar getSupportActionBar() {
        return new ActionBar(getActionBar());
    }
}

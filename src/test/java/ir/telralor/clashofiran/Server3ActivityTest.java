/*
 * Checks the server-3 screen: it loads an info page into its WebView, and its install button
 * either runs a countdown that ends with an OK result or installs an apk that is already
 * downloaded. The countdown is driven by advancing the main looper's clock.
 */
package ir.telralor.clashofiran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Server3ActivityTest extends Harness {

    @Test
    public void pageAndCountdownThenTheOkResult() {
        Server3Activity activity = Robolectric.buildActivity(Server3Activity.class).setup().get();
        assertEquals("http://content.example/server3pro.htm", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        Button button = activity.findViewById(R.id.button_install3);
        // Without the apk, the first click starts the countdown instead of finishing the activity.
        click(button);
        assertFalse(activity.isFinishing());
        // After one second of looper time the label shows 20, and twenty more seconds reach the
        // done label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(text(R.string.run_timer, 20), button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(text(R.string.run_timer_done), button.getText().toString());
        // A click after the countdown finishes the activity with RESULT_OK and "ok" under the
        // "result" extra.
        click(button);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("ok", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void downloadedApkIsInstalled() throws Exception {
        // Because the apk is in appDir before the activity is built, the button shows the install
        // label and starts an intent whose data path is that file.
        assertTrue(new File(ClashUtils.appDir, "ClashOfIran3.apk").createNewFile());
        Server3Activity activity = Robolectric.buildActivity(Server3Activity.class).setup().get();
        Button button = activity.findViewById(R.id.button_install3);
        assertEquals(text(R.string.install_string3), button.getText().toString());
        click(button);
        assertEquals(new File(ClashUtils.appDir, "ClashOfIran3.apk").getPath(), started().getData().getPath());
    }
}

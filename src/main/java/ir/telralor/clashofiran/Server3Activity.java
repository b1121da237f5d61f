/*
 * Shows a web page and an install button, with one branch for when ClashOfIran3.apk already exists
 * in ClashUtils.appDir and one for when it does not. If the file exists, the button is labelled
 * for installing and a tap installs it. If not, a Handler runs a per-second countdown on the
 * button label. Once the countdown ends, a tap returns "ok" to the caller and closes the screen.
 */
package ir.telralor.clashofiran;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dd.CircularProgressButton;

import java.io.File;

public class Server3Activity extends AppCompatActivity {

    CircularProgressButton installButton;
    /**
     * Value shown on the first tick; it drops by one per tick and is also read by the click
     * listener's caller path through countdownDone.
     */
    int countdown = 20;
    /**
     * Only the countdown runnable sets this, so taps before it finishes do nothing while the file
     * is absent.
     */
    boolean countdownDone = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_server3);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl("http://content.example/server3pro.htm");
        this.installButton = (CircularProgressButton) findViewById(R.id.button_install3);
        this.installButton.setActivated(false);
        this.installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file is checked again on each tap, so a file that appears later is installed
                // instead of returning a result.
                if (new File(ClashUtils.appDir, "ClashOfIran3.apk").exists()) {
                    ClashUtils.installApk(Server3Activity.this.getBaseContext(), "ClashOfIran3.apk");
                } else if (Server3Activity.this.countdownDone) {
                    Intent intent = new Intent();
                    intent.putExtra("result", "ok");
                    // -1 is Activity.RESULT_OK.
                    Server3Activity.this.setResult(-1, intent);
                    Server3Activity.this.finish();
                }
            }
        });
        // With the file present the countdown is never scheduled, so countdownDone stays false.
        if (new File(ClashUtils.appDir, "ClashOfIran3.apk").exists()) {
            this.installButton.setText(getString(R.string.install_string3));
            return;
        }
        // Count down once per second before the button may be used
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Server3Activity.this.installButton.setText(String.format(Server3Activity.this.getString(R.string.run_timer), Integer.valueOf(Server3Activity.this.countdown)));
                Server3Activity.this.countdown = Server3Activity.this.countdown - 1;
                // Ticks show 20 down to 0, then the counter hits -1 on the 21st tick, about 21
                // seconds in, and the label switches to the done text.
                if (Server3Activity.this.countdown == -1) {
                    Server3Activity.this.countdownDone = true;
                    Server3Activity.this.installButton.setActivated(true);
                    Server3Activity.this.installButton.setText(Server3Activity.this.getString(R.string.run_timer_done));
                    return;
                }
                // Reposts itself only while the counter has not reached -1.
                handler.postDelayed(this, 1000);
            }
        }, 1000);
    }
}

/*
 * Inflates the FAQ layout and loads a bundled HTML page from the app's assets into its WebView,
 * which is kept in the public webView field.
 */
package ir.telralor.clashofiran.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import ir.telralor.clashofiran.R;

public class FaqFragment extends Fragment {

    View rootView;
    public WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_faq, container, false);
        // Any exception from finding the view or loading the page is swallowed, so the fragment
        // still returns its view, just without the page loaded.
        try {
            webView = (WebView) rootView.findViewById(R.id.wv);

            webView.loadUrl("file:///android_asset/tutorial/faq.html");
        }
        catch (Exception e) {

        }
        return rootView;
    }
}

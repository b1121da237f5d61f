/*
 * Last intro slide, holding the terms checkbox. Ticking or unticking it writes straight into
 * AppState.termsAccepted, which Intro stores when done is pressed.
 */
package ir.telralor.clashofiran;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class TermsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.intro7, container, false);
        CheckBox checkBox = (CheckBox)rootView.findViewById(R.id.checkBox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppState.termsAccepted = isChecked;
            }
        });
        // Called after the listener is attached, so presetting the box from the value SplashScreen
        // loaded just writes the same flag back.
        checkBox.setChecked(AppState.termsAccepted);
        return rootView;
    }
}

/*
 * Shows a static about screen by inflating `fragment_about` and keeping the root view in a field.
 */
package ir.telralor.clashofiran.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.telralor.clashofiran.R;

public class AboutFragment extends Fragment {

    View view;

    // Creates the fragment's view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_about, container, false);
        return view;
    }
}

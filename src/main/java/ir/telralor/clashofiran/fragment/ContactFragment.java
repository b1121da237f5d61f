/*
 * Inflates the contact layout and returns it without binding any views or listeners. The inflated
 * view is kept in rootView.
 */
package ir.telralor.clashofiran.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.telralor.clashofiran.R;

public class ContactFragment extends Fragment {

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contact, container, false);

        return rootView;
    }
}

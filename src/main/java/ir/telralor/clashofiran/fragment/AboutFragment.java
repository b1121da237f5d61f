package ir.telralor.clashofiran.fragment;

import android.os.Bundle;
import android.support.v4.app.h;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.telralor.clashofiran.R;

public class AboutFragment extends h {

    View view;

    // Creates the fragment's view
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_about, container, false);
        return view;
    }
}

// Stand-in for the support library's Fragment (android.support.v4.app.Fragment under its shortened name),
// built on the framework's android.app.Fragment.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class h extends android.app.Fragment {

    /** Makes the fragment's view (onCreateView). */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** The fragment's creation step (onCreate). */
    public void a(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public void g(Bundle arguments) {
        setArguments(arguments);
    }

    public Bundle j() {
        return getArguments();
    }

    public Context n() {
        return getContext();
    }

    public i o() {
        return (i) getActivity();
    }

    public Resources p() {
        return getResources();
    }

    public m q() {
        return new m(getFragmentManager());
    }

    public void a(Intent intent) {
        startActivity(intent);
    }

    public String a(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }
}

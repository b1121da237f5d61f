// Stand-in for the support library's Fragment, built on the framework's android.app.Fragment: onCreate,
// onCreateView, getContext, getActivity, getResources, getString and startActivity are the framework's own.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {

    /** The manager of the activity's fragments (getFragmentManager() is final in the framework's Fragment). */
    public FragmentManager requireFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}

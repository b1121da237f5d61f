/*
 * Generic intro slide that inflates the layout resource given to newInstance. The resource id
 * travels in the fragment's arguments bundle so that it survives re-creation by the framework.
 * onCreate copies it into layoutResId before onCreateView uses it.
 */
package ir.telralor.clashofiran;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class IntroLayoutFragment extends Fragment {

    private int layoutResId;

    /**
     * Public no-argument constructor that the framework needs to re-create the fragment; the
     * layout is supplied only through the arguments that newInstance sets.
     */
    public IntroLayoutFragment() {
    }
    public static IntroLayoutFragment newInstance(int layoutResId) {
        IntroLayoutFragment slide = new IntroLayoutFragment();
        Bundle args = new Bundle();
        args.putInt("layoutResId", layoutResId);
        slide.setArguments(args);
        return slide;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(layoutResId, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the key, layoutResId keeps its default of 0.
        if ((getArguments() != null) && getArguments().containsKey("layoutResId")) {
            layoutResId = getArguments().getInt("layoutResId");
        }
        // Requires the host activity to be an AppCompatActivity with a support action bar. Every
        // slide sets the same title.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setTitle(getResources().getString(R.string.intro_title));


    }
}

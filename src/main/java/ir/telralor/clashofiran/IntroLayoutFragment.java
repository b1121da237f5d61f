package ir.telralor.clashofiran;

import android.os.Bundle;
import android.support.v4.app.h;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class IntroLayoutFragment extends h {

    private int layoutResId;

    public IntroLayoutFragment() {
    }
    public static IntroLayoutFragment newInstance(int layoutResId) {
        IntroLayoutFragment slide = new IntroLayoutFragment();
        Bundle args = new Bundle();
        args.putInt("layoutResId", layoutResId);
        slide.g(args);
        return slide;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(layoutResId, container, false);
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        if ((j() != null) && j().containsKey("layoutResId")) {
            layoutResId = j().getInt("layoutResId");
        }
        android.support.v7.app.AppCompatActivity activity = (android.support.v7.app.AppCompatActivity) o();
        activity.g().a(p().getString(R.string.intro_title));


    }
}

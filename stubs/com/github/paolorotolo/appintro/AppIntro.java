// Stand-in for the AppIntro library's slider activity:
// one slide at a time above a bar with skip, next and, on the last slide, done, and a row of indicator dots.
package com.github.paolorotolo.appintro;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro extends AppCompatActivity {
    private final List<Fragment> slides = new ArrayList<>();
    private int current = -1;
    private int selectedColor = Color.WHITE;
    private int unselectedColor = Color.GRAY;
    private FrameLayout pager;
    private LinearLayout bar;
    private View separator;
    private LinearLayout indicator;
    private Button skipButton;
    private Button nextButton;
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // The library shows slides in a swipeable ViewPager, but in this stub the frame holds one
        // slide and only the next button moves on.
        pager = new FrameLayout(this);
        pager.setId(View.generateViewId());
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        separator = new View(this);
        root.addView(separator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
        bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        skipButton = addButton("Skip");
        indicator = new LinearLayout(this);
        indicator.setGravity(Gravity.CENTER);
        bar.addView(indicator, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        nextButton = addButton("بعدی");
        doneButton = addButton("Done");
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        skipButton.setOnClickListener(v -> onSkipPressed());
        nextButton.setOnClickListener(v -> {
            onNextPressed();
            show(current + 1);
        });
        doneButton.setOnClickListener(v -> onDonePressed());
        init(savedInstanceState);
        show(0);
    }

    private Button addButton(String text) {
        Button button = new Button(this);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.TRANSPARENT);
        bar.addView(button);
        return button;
    }

    private void show(int index) {
        if (index < 0 || index >= slides.size()) {
            return;
        }
        current = index;
        getFragmentManager().beginTransaction().replace(pager.getId(), slides.get(index)).commit();
        boolean last = index == slides.size() - 1;
        skipButton.setVisibility(last ? View.INVISIBLE : View.VISIBLE);
        nextButton.setVisibility(last ? View.GONE : View.VISIBLE);
        doneButton.setVisibility(last ? View.VISIBLE : View.GONE);
        indicator.removeAllViews();
        for (int dot = 0; dot < slides.size(); dot++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(dot == index ? selectedColor : unselectedColor);
            shape.setStroke(2, Color.WHITE);
            View view = new View(this);
            view.setBackground(shape);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(14, 14);
            params.setMargins(4, 0, 4, 0);
            indicator.addView(view, params);
        }
        onSlideChanged();
    }

    /** Adds the slides: called from onCreate. */
    public abstract void init(Bundle savedInstanceState);

    /** Adds a slide. */
    public void c(Fragment slide) {
        slides.add(slide);
    }

    /** The skip button's text. */
    public void a(String text) {
        skipButton.setText(text);
    }

    /** The done button's text. */
    public void b(String text) {
        doneButton.setText(text);
    }

    /** The indicator's colours: the current slide's dot and the others. */
    public void a(int selected, int unselected) {
        selectedColor = selected;
        unselectedColor = unselected;
    }

    /** The bar's colour. */
    public void c(int color) {
        bar.setBackgroundColor(color);
    }

    /** The separator's colour. */
    public void d(int color) {
        separator.setBackgroundColor(color);
    }

    /** The slides' background colour. */
    public void e(int color) {
        pager.setBackgroundColor(color);
    }

    public abstract void onNextPressed();

    public abstract void onDonePressed();

    public abstract void onSkipPressed();

    public abstract void onSlideChanged();
}

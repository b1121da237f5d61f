// Stand-in for the DialogPlus library's dialog (com.orhanobut.dialogplus.DialogPlus, shortened to a): a dialog at
// the bottom of the screen whose content comes from a layout; a click on any view of it goes to the click listener.
package com.orhanobut.dialogplus;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class a extends Dialog {
    private final View content;

    a(b builder) {
        super(builder.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        content = LayoutInflater.from(builder.context).inflate(builder.holder.layoutId, null);
        if (builder.backgroundResId != 0) {
            content.setBackgroundResource(builder.backgroundResId);
        }
        setContentView(content);
        setCancelable(builder.cancelable);
        getWindow().setGravity(builder.gravity);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, builder.contentHeight);
        if (builder.clickListener != null) {
            listenToClicks(content, builder.clickListener);
        }
        if (builder.dismissListener != null) {
            setOnDismissListener(dialog -> builder.dismissListener.a(this));
        }
    }

    private void listenToClicks(View view, j listener) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int index = 0; index < group.getChildCount(); index++) {
                listenToClicks(group.getChildAt(index), listener);
            }
        } else {
            view.setOnClickListener(clicked -> listener.a(this, clicked));
        }
    }

    /** Begins a builder. */
    public static b a(Context context) {
        return new b(context);
    }

    /** Shows the dialog. */
    public void a() {
        show();
    }

    /** Finds a view in the content. */
    public View a(int viewId) {
        return content.findViewById(viewId);
    }

    /** Dismisses the dialog. */
    public void c() {
        dismiss();
    }
}

// Stand-in for the DialogPlus library's builder (com.orhanobut.dialogplus.DialogPlusBuilder, shortened to b).
package com.orhanobut.dialogplus;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

public class b {
    final Context context;
    p holder;
    boolean cancelable = true;
    int gravity = Gravity.BOTTOM;
    int contentHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    int backgroundResId;
    j clickListener;
    k dismissListener;

    b(Context context) {
        this.context = context;
    }

    /** The content holder. */
    public b a(p contentHolder) {
        holder = contentHolder;
        return this;
    }

    public b a(boolean isCancelable) {
        cancelable = isCancelable;
        return this;
    }

    /** Whether the content expands: it always takes the height that c(int) gives. */
    public b b(boolean isExpanded) {
        return this;
    }

    public b b(int contentGravity) {
        gravity = contentGravity;
        return this;
    }

    public b c(int height) {
        contentHeight = height;
        return this;
    }

    /** The content's background resource. */
    public b a(int resourceId) {
        backgroundResId = resourceId;
        return this;
    }

    public b a(j listener) {
        clickListener = listener;
        return this;
    }

    public b a(k listener) {
        dismissListener = listener;
        return this;
    }

    /** Creates the dialog. */
    public a a() {
        return new a(this);
    }
}

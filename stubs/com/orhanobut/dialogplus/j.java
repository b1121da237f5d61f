// Stand-in for the DialogPlus library's OnClickListener (shortened to j): a click on a view of the content.
package com.orhanobut.dialogplus;

import android.view.View;

public interface j {
    void a(a dialog, View view);
}
